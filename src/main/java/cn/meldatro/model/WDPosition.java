/*
 * A plain holder for latitude, longitude and address. The coordinates start at 0.0 until set and
 * carry no range check.
 */
package cn.meldatro.model;

/**
 * The device's last known position; address is "" when the fix carries none.
 */
public class WDPosition {
	private double mLat;
	private double mLon;
	private String mAddress = "";

	public double getLat() {
		return mLat;
	}

	public void setLat(double lat) {
		this.mLat = lat;
	}

	public double getLon() {
		return mLon;
	}

	public void setLon(double lon) {
		this.mLon = lon;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}
}
