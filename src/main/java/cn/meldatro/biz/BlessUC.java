/*
 * Handles blessing messages tied to a wedding code. AddBless and GetBlessByWedCode send requests
 * through the base class, and their replies reach the listener. The other methods turn JSON text,
 * such as the Extra from completed, into BlessInfo objects or row maps. They keep no state between
 * calls, so parsing and requesting can be used independently.
 */
package cn.meldatro.biz;

import android.content.Context;

import cn.meldatro.model.BlessInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlessUC extends BaseUC {

	public BlessUC(Context context, AsynListener callback) {
		super(context, callback);
	}

	/**
	 * A null json gives an empty list. If an element fails mid-array, the entries parsed before it
	 * are returned; errors inside one element are handled by ParseBlessInfo and do not stop the
	 * loop.
	 */
	public ArrayList<BlessInfo> GetBlessInfos(String json) {

		ArrayList<BlessInfo> blessInfos = new ArrayList<BlessInfo>();

		try {

			if (json != null) {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					blessInfos.add(ParseBlessInfo((JSONObject) array.opt(i)));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return blessInfos;
	}

	public BlessInfo GetBlessInfo(String json) {

		// If json is not a JSON object, this empty BlessInfo is returned instead.
		BlessInfo bi = new BlessInfo();
		try {
			JSONObject jsonObject = new JSONObject(json);
			bi = ParseBlessInfo(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bi;

	}

	/**
	 * Fields are read in this order, and the first missing or mistyped key stops the reading. For
	 * example, if FatherID is absent, content and DeleteStatus are set but every later field keeps
	 * its default.
	 */
	private BlessInfo ParseBlessInfo(JSONObject jsonObject) {

		BlessInfo blessInfo = new BlessInfo();

		try {

			blessInfo.setmCotent(jsonObject.getString("Cotent"));
			blessInfo.setmDeleteStatus(jsonObject.getInt("DeleteStatus"));
			blessInfo.setmFatherID(jsonObject.getInt("FatherID"));
			blessInfo.setmReplyTime(jsonObject.getString("ReplyTime"));
			blessInfo.setmSenderID(jsonObject.getInt("SenderID"));
			blessInfo.setmThumbupStatus(jsonObject.getInt("ThumbupStatus"));
			blessInfo.setmWedCode(jsonObject.getString("WedCode"));

			blessInfo.setCreateTime(jsonObject.getString("CreateTime"));
			blessInfo.setmFlag(jsonObject.getInt("Flag"));
			blessInfo.setID(jsonObject.getInt("ID"));
			blessInfo.setmStatus(jsonObject.getInt("Status"));
			blessInfo.setUpdateTime(jsonObject.getString("UpdateTime"));
			blessInfo.setmFatherName(jsonObject.getString("FatherName"));
			blessInfo.setmSendName(jsonObject.getString("Name"));
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return blessInfo;
	}

	public void AddBless(BlessInfo bi, int flag) {

		try {
			// The wedding code and content are UTF-8 URL-encoded, while sender id, father id and
			// status are formatted as integers in the query.
			String url = "http://www.wedding-service.example/s/m.aspx?action=send_bless&sender_id=%1$d&wed_code=%2$s&father_id=%3$d&content=%4$s&status=%5$d";

			url = String.format(Locale.getDefault(), url, bi.getmSenderID(),
					URLEncoder.encode(bi.getmWedCode(), "UTF-8"),
					bi.getmFatherID(),
					URLEncoder.encode(bi.getmCotent(), "UTF-8"),
					bi.getmStatus());
			super.asynGetUrl(url, flag);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public void GetBlessByWedCode(String wedCode, int flag) {
		try {
			String url = "http://www.wedding-service.example/s/m.aspx?action=get_bless_list_by_wed_code&wed_code=%1$s";

			// The code is encoded before formatting, so a null wedCode fails in the encoder before
			// any request is made.
			url = String.format(Locale.getDefault(), url,
					URLEncoder.encode(wedCode, "UTF-8"));
			super.asynGetUrl(url, flag);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike GetBlessInfos, values are copied as raw JSON values, so ID and father_id keep
	 * whatever type the JSON holds. A missing key throws and ends the whole loop, returning only
	 * earlier rows.
	 */
	public static ArrayList<HashMap<String, Object>> GetArraylist(String str) {

		ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();

		try {
			JSONArray array = new JSONArray(str);
			for (int i = 0; i < array.length(); i++) {
				JSONObject info = (JSONObject) array.opt(i);
				HashMap<String, Object> map = new HashMap<String, Object>();

				map.put("content", info.get("Cotent"));
				map.put("name", info.get("Name"));
				map.put("father_name", info.get("FatherName"));
				map.put("ID", info.get("ID"));
				map.put("father_id", info.get("FatherID"));
				map.put("create_time", info.get("CreateTime"));
				String temp = info.get("CommentCotent").toString();
				// Drops the last six characters of CommentCotent. For example, a 10-character
				// value keeps its first 4, and six characters or fewer become empty; a JSON null
				// turns into the text "null" and so becomes empty.
				if (temp.length() > 6) {

					temp = temp.substring(0, temp.length() - 6);
				} else {
					temp = "";
				}
				map.put("reply_content", temp);

				map.put("head_url", info.get("HeadIconUrl"));

				arraylist.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arraylist;

	}
}
