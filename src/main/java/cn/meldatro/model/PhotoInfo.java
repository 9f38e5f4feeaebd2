/*
 * Holds one photo's ID, full URL and title, built from one JSON object of a photo list.
 */
package cn.meldatro.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo of an album list. The url is stored whole, with the site prefix.
 */
public class PhotoInfo extends BaseInfo {
	private String mUrl = "";
	private String mTitle = "";

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Reads ID, Url and Title of one element of the photo list; a missing key stops there and
	 * the rest keep their defaults.
	 */
	public static PhotoInfo ParsePhotoInfo(String json) {
		PhotoInfo pi = new PhotoInfo();
		try {
			JSONObject jo = new JSONObject(json);
			pi.setID(jo.getInt("ID"));
			// The relative path is appended to the site prefix as it stands, so it must start with
			// a slash, for example /u/s/3.jpg.
			pi.mUrl = "http://www.wedding-service.example" + jo.getString("Url");
			pi.mTitle = jo.getString("Title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pi;
	}
}
