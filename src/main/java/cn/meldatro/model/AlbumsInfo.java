/*
 * Turns a JSON array string into album records, either as AlbumsInfo objects through
 * parseToAlbumsInfo or as key/value maps through parse, and otherwise serves as a holder with
 * getters and setters. The two parsers read different fields. The map form also reads Count and
 * four image paths, and it puts a fixed host prefix in front of each path. Both print any
 * exception and return whatever list they had built so far.
 */
package cn.meldatro.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumsInfo {
	private int _alumsID;
	private String _name;
	private String _imageHead;
	private int _photoCount;
	private String _description;

	/**
	 * Filled only through these setters. parse puts the matching values into the map keys
	 * AlbumHead1 to AlbumHead4 instead.
	 */
	private String mAlbumsHead1;
	private String mAlbumsHead2;
	private String mAlbumsHead3;
	private String mAlbumsHead4;

	public String getmAlbumsHead1() {
		return mAlbumsHead1;
	}

	public void setmAlbumsHead1(String mAlbumsHead1) {
		this.mAlbumsHead1 = mAlbumsHead1;
	}

	public String getmAlbumsHead2() {
		return mAlbumsHead2;
	}

	public void setmAlbumsHead2(String mAlbumsHead2) {
		this.mAlbumsHead2 = mAlbumsHead2;
	}

	public String getmAlbumsHead3() {
		return mAlbumsHead3;
	}

	public void setmAlbumsHead3(String mAlbumsHead3) {
		this.mAlbumsHead3 = mAlbumsHead3;
	}

	public String getmAlbumsHead4() {
		return mAlbumsHead4;
	}

	public void setmAlbumsHead4(String mAlbumsHead4) {
		this.mAlbumsHead4 = mAlbumsHead4;
	}

	/**
	 * Each element must be a JSON object with ID, Name, Description and ImagePath. A missing key
	 * or a non-object element throws and ends the loop, so a bad third element leaves a list of
	 * the first two. Empty or unparsable input gives an empty list, and photo count stays 0.
	 */
	public static ArrayList<AlbumsInfo> parseToAlbumsInfo(String data) {
		ArrayList<AlbumsInfo> arrAlbums = new ArrayList<>();
		try {
			JSONArray jArr = new JSONArray(data);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject object = (JSONObject) jArr.opt(i);
				AlbumsInfo ai = new AlbumsInfo();
				ai.setAlumsID(object.getInt("ID"));

				ai.setName(object.getString("Name"));

				ai.setDescription(object.getString("Description"));

				ai.setImageHead(object.getString("ImagePath"));
				arrAlbums.add(ai);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrAlbums;
	}

	/**
	 * ImagePath here is taken from the Url field. The image fields use get rather than getString,
	 * so any JSON value becomes text before the prefix is added.
	 */
	public static ArrayList<HashMap<String, Object>> parse(String data) {
		ArrayList<HashMap<String, Object>> albumArr = new ArrayList<>();
		try {
			JSONArray aArray = new JSONArray(data);
			for (int i = 0; i < aArray.length(); i++) {
				JSONObject object = (JSONObject) aArray.opt(i);
				HashMap<String, Object> map = new HashMap<>();
				map.put("ID", object.getInt("ID"));
				map.put("Name", object.getString("Name"));
				map.put("Description", object.getString("Description"));
				map.put("ImagePath","http://www.photoalbum.example"+ object.getString("Url"));
				map.put("Count", object.getInt("Count"));
				map.put("AlbumHead1", "http://www.photoalbum.example"+object.get("ImageUrl1"));
				map.put("AlbumHead2", "http://www.photoalbum.example"+object.get("ImageUrl2"));
				map.put("AlbumHead3", "http://www.photoalbum.example"+object.get("ImageUrl3"));
				map.put("AlbumHead4", "http://www.photoalbum.example"+object.get("ImageUrl4"));
				albumArr.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return albumArr;
	}

	public int getAlumsID() {
		return _alumsID;
	}

	public void setAlumsID(int alumsID) {
		_alumsID = alumsID;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getImageHead() {
		return _imageHead;
	}

	public void setImageHead(String imageHead) {
		_imageHead = imageHead;
	}

	public int getPhotoCount() {
		return _photoCount;
	}

	public void setPhotoCount(int photoCount) {
		_photoCount = photoCount;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}
}
