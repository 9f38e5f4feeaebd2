/*
 * Builds album requests for the remote service and passes them to the inherited asynGetUrl. Each
 * reply arrives later through the AsynListener given to the constructor, tagged with the caller's
 * flag. ParsePhotos is a static helper that needs no instance: it turns a photo JSON array from
 * such a reply into row maps for display.
 */
package cn.meldatro.biz;

import android.content.Context;
import android.os.Handler;

import cn.meldatro.model.AlbumsInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumsUC extends BaseUC {

	public AlbumsUC(Context context, AsynListener callback) {
		super(context, callback);
	}

	/**
	 * A request is sent only when aid is positive; for zero or negative ids nothing is sent and
	 * the listener is never called. status and uid are passed through as given.
	 */
	public void DeleteAlbums(int aid, int status, int uid, int flag) {
		String url;
		if (aid > 0) {
			url = "http://www.wedding-service.example/s/m.aspx?action=set_albums_status&id=%1$d&status=%2$d&memberid=%3$d";
			url = String.format(Locale.getDefault(), url, aid, status, uid);
			super.asynGetUrl(url, flag);
		}
	}

	/**
	 * The halder argument is not used, since replies always go through the base class handler. Ids
	 * of zero or below send nothing.
	 */
	public void GetAlbumsList(int id, Handler halder, int flag) {
		String url;
		if (id > 0) {
			url = "http://www.wedding-service.example/s/m.aspx?action=get_albums_list_by_member_id&userid=%1$d";
			url = String.format(Locale.getDefault(), url, id);
			super.asynGetUrl(url, flag);
		}
	}

	public void EditAlbums(AlbumsInfo ai, String wedCode, int flag) {
		String url = null;
		try {
			url = "http://www.wedding-service.example/s/m.aspx?action=edit_albums&id=%1$d&name=%2$s&wed_code=%3$s&flag=%4$d&status=%5$d";
			// Name and wedding code are UTF-8 URL-encoded so spaces and non-ASCII text survive in
			// the query; the flag and status query values are always 0.
			url = String.format(Locale.getDefault(), url, ai.getAlumsID(),
					URLEncoder.encode(ai.getName(), "UTF-8"),
					URLEncoder.encode(wedCode, "UTF-8"), 0, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		asynGetUrl(url, flag);
	}

	/**
	 * Each relative Url is prefixed with the service host. If parsing fails, the rows built so far
	 * are returned, so a bad third element yields two rows.
	 */
	public static ArrayList<HashMap<String, String>> ParsePhotos(String res) {
		ArrayList<HashMap<String, String>> PhotoMap = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray aArray = new JSONArray(res);

			for (int i = 0; i < aArray.length(); i++) {
				JSONObject object = (JSONObject) aArray.opt(i);
				// raw map: "ID" is stored as an Integer
				HashMap map = new HashMap();
				map.put("ID", object.getInt("ID"));
				map.put("PhotoUrl",
						"http://www.wedding-service.example" + object.getString("Url"));
				map.put("Title", object.getString("Title"));
				map.put("ZanCount", object.getString("GoodCount"));
				PhotoMap.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return PhotoMap;

	}

	public void GetAlbumList(String code, int flag) {
		// code must not be null; an empty code sends nothing. The code goes into the URL without
		// URL encoding.
		if (!code.equals("")) {
			String url = "http://www.wedding-service.example/s/m.aspx?action=get_albums_list_by_wed_code&wed_code=%1$s";
			url = String.format(Locale.getDefault(), url, code);
			super.asynGetUrl(url, flag);
		}
	}
}
