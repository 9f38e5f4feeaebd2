// Stand-in for the Baidu location SDK: one fix taken from Android's LocationManager.
package com.baidu.location;

import android.location.Location;
import android.text.format.DateFormat;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final Location mLocation;
    private final int mLocType;
    private final String mAddrStr;

    BDLocation(Location location, int locType, String addrStr) {
        mLocation = location;
        mLocType = locType;
        mAddrStr = addrStr;
    }

    public double getLatitude() {
        return mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation.getLongitude();
    }

    public int getLocType() {
        return mLocType;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public String getTime() {
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", mLocation.getTime()).toString();
    }

    public float getRadius() {
        return mLocation.getAccuracy();
    }

    public float getSpeed() {
        return mLocation.getSpeed();
    }

    public int getSatelliteNumber() {
        return mLocation.getExtras() == null ? 0 : mLocation.getExtras().getInt("satellites");
    }
}
