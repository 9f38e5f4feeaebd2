/*
 * Handles invitation cards and templates for a wedding. The instance methods format request URLs
 * from WebUrlInterface.UrlSet templates and send them through the base class; their replies reach
 * the AsynListener tagged with the flag. The static methods turn JSON reply text into
 * InvitationInfo, InvitationCardInfo or InvitationTemplateInfo objects, or into row maps for
 * display. The private Parse methods do the field mapping, and the public list and single-object
 * methods wrap them. Each parse step swallows its own errors, so callers always get a result
 * object or list, possibly partly filled or empty, and never an exception.
 */
package cn.meldatro.biz;

import android.content.Context;

import cn.meldatro.config.WebUrlInterface;
import cn.meldatro.model.InvitationCardInfo;
import cn.meldatro.model.InvitationInfo;
import cn.meldatro.model.InvitationTemplateInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationUC extends BaseUC {

	public InvitationUC(Context context, AsynListener callback) {
		super(context, callback);

	}

	/**
	 * Text that is not a JSON array gives an empty list. A failure partway returns the entries
	 * already added.
	 */
	public static ArrayList<InvitationInfo> GetInvitationInfos(String json) {

		ArrayList<InvitationInfo> invitationInfos = new ArrayList<InvitationInfo>();

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = (JSONObject) array.opt(i);
				invitationInfos.add(ParseInvitationInfo(jsonObject));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return invitationInfos;
	}

	public static InvitationInfo GetInvitationInfo(String json) {

		InvitationInfo invitationInfo = new InvitationInfo();

		try {
			JSONObject jsonObject = new JSONObject(json);
			invitationInfo = ParseInvitationInfo(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return invitationInfo;
	}

	private static InvitationInfo ParseInvitationInfo(JSONObject jsonObject) {

		InvitationInfo invitationInfo = new InvitationInfo();

		try {

			invitationInfo.setUpdateTime(jsonObject.getString(""));
			invitationInfo.setmStatus(jsonObject.getInt(""));
			invitationInfo.setID(jsonObject.getInt(""));
			invitationInfo.setmFlag(jsonObject.getInt(""));
			invitationInfo.setmInviteCardID(jsonObject.getString(""));
			invitationInfo.setmInviterID(jsonObject.getInt(""));
			invitationInfo.setmIsDown(jsonObject.getInt(""));
			invitationInfo.setmIsSend(jsonObject.getInt(""));
			invitationInfo.setmLevel(jsonObject.getInt(""));
			invitationInfo.setmMemberID(jsonObject.getInt(""));
			invitationInfo.setmTitle(jsonObject.getString(""));
			invitationInfo.setmWeddingID(jsonObject.getInt(""));

			invitationInfo.setCreateTime(jsonObject.getString(""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return invitationInfo;

	}

	/**
	 * Each array element goes through ParesInvitationCardInfo; on a failure in the array itself,
	 * the cards parsed so far are returned.
	 */
	public static ArrayList<InvitationCardInfo> GetInvitationCardInfos(
			String json) {

		ArrayList<InvitationCardInfo> invitationCards = new ArrayList<InvitationCardInfo>();

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = (JSONObject) array.opt(i);
				invitationCards.add(ParesInvitationCardInfo(jsonObject));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return invitationCards;

	}

	public static InvitationCardInfo GetInvitationCardInfo(String json) {

		InvitationCardInfo invitation = new InvitationCardInfo();

		try {
			JSONObject jsonObject = new JSONObject(json);
			invitation = ParesInvitationCardInfo(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return invitation;
	}

	/**
	 * Fields are read in the order below, and the first missing or mistyped key ends the read, so
	 * later fields keep their defaults. The id comes from Id, not ID. ImageUrl is stored as given,
	 * and callers such as GetInvitationCardHashMap add the host.
	 */
	private static InvitationCardInfo ParesInvitationCardInfo(
			JSONObject jsonObject) {
		InvitationCardInfo invitation = new InvitationCardInfo();

		try {
			invitation.setContent(jsonObject.getString("Content"));
			invitation.setInscribe(jsonObject.getString("Inscrible"));
			invitation.setTemplateID(jsonObject.getInt("Template"));
			invitation.setTitle(jsonObject.getString("Title"));
			invitation.setUrl(jsonObject.getString("ImageUrl"));
			invitation.setWedCode(jsonObject.getString("WedCode"));
			invitation.setPostCount(jsonObject.getInt("PostCount"));

			invitation.setCreateTime(jsonObject.getString("CreateTime"));
			invitation.setmFlag(jsonObject.getInt("Flag"));
			invitation.setID(jsonObject.getInt("Id"));
			invitation.setmStatus(jsonObject.getInt("Status"));
			invitation.setUpdateTime(jsonObject.getString("UpdateTime"));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return invitation;

	}

	public void SaveInvitationCard(InvitationCardInfo invitation, int flag) {

		try {

			String url = WebUrlInterface.UrlSet.save_invitation_card;
			// The arguments must match the placeholders in the template in this order: encoded
			// wedding code, an empty string, member id, encoded title, content and inscription,
			// then template id. The text values are UTF-8 URL-encoded.
			url = String.format(Locale.getDefault(), url,

			URLEncoder.encode(invitation.getWedCode(), "UTF-8"), "",

			invitation.getMemberID(),

			URLEncoder.encode(invitation.getTitle(), "UTF-8"),

			URLEncoder.encode(invitation.getContent(), "UTF-8"),

			URLEncoder.encode(invitation.getInscribe(), "UTF-8"),

			invitation.getTemplateID());
			asynGetUrl(url, flag);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
	}

	public void GetInvitationCardByWedCode(String code, int memberID, int page,
			int pageSize, int flag) {

		try {
			String url = WebUrlInterface.UrlSet.get_invitationcard_list_by_wedcode;

			// The arguments go in the order code, page, pageSize, memberID, so memberID fills the
			// last placeholder even though it is the second parameter. Only the code is
			// URL-encoded.
			url = String.format(Locale.getDefault(), url,
					URLEncoder.encode(code, "UTF-8"), page, pageSize, memberID);
			asynGetUrl(url, flag);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Each template becomes a row with image_url, made by prefixing the host to the template's
	 * BasePath value, and template_name. A JSON failure returns the rows built so far.
	 */
	public static ArrayList<HashMap<String, Object>> GetTemplateHaspList(
			String json) {

		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

		try {
			JSONArray array = new JSONArray(json);

			for (int i = 0; i < array.length(); i++) {
				HashMap<String, Object> hash = new HashMap<String, Object>();

				InvitationTemplateInfo ii = ParseInvitationTemplate((JSONObject) array
						.opt(i));

				hash.put("image_url", "http://www.wedding-service.example"
						+ ii.getBackgroundImageUrl());

				hash.put("template_name", ii.getName());

				arrayList.add(hash);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	/**
	 * Same as GetTemplateHaspList, but keeps the whole InvitationTemplateInfo objects instead of
	 * maps.
	 */
	public static ArrayList<InvitationTemplateInfo> GetTemplateList(
			String jsonString) {

		ArrayList<InvitationTemplateInfo> arrayList = new ArrayList<InvitationTemplateInfo>();

		try {

			JSONArray array = new JSONArray(jsonString);

			for (int i = 0; i < array.length(); i++) {

				InvitationTemplateInfo ii = ParseInvitationTemplate((JSONObject) array
						.opt(i));

				arrayList.add(ii);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	public static InvitationTemplateInfo GetInvitationTemplateInfo(
			String jsonString) {
		InvitationTemplateInfo ii = new InvitationTemplateInfo();
		try {
			JSONObject json = new JSONObject(jsonString);
			ii = ParseInvitationTemplate(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ii;
	}

	/**
	 * BasePath is stored as the background image and MusicPath as the background music. As with
	 * the other parsers, reading stops at the first bad key and later fields keep their defaults.
	 */
	private static InvitationTemplateInfo ParseInvitationTemplate(
			JSONObject json) {

		InvitationTemplateInfo ii = new InvitationTemplateInfo();

		try {

			ii.setmStatus(json.getInt("Status"));
			ii.setUpdateTime(json.getString("UpdateTime"));
			ii.setBackgroundImageUrl(json.getString("BasePath"));
			ii.setBackgroundMusicUrl(json.getString("MusicPath"));
			ii.setCount(json.getInt("Count"));
			ii.setName(json.getString("Name"));
			ii.setCreateTime(json.getString("CreateTime"));
			ii.setmFlag(json.getInt("Flag"));
			ii.setID(json.getInt("Id"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ii;

	}

	public void GetAllInvitationTemplate(int id, int pageIndex, int pageSize,
			int flag) {

		String url = WebUrlInterface.UrlSet.get_invitation_template;

		// id, pageIndex and pageSize fill the placeholders in that order; nothing needs encoding
		// because all three are integers.
		url = String.format(Locale.getDefault(), url, id, pageIndex, pageSize);
		asynGetUrl(url, flag);
	}

	/**
	 * Each row holds card_img, made by prefixing the host to the card's stored Url, along with
	 * card_title and the integer id. A card whose fields failed partway still yields a row.
	 */
	public static ArrayList<HashMap<String, Object>> GetInvitationCardHashMap(
			String result) {

		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

		try {

			JSONArray array = new JSONArray(result);

			for (int i = 0; i < array.length(); i++) {

				HashMap<String, Object> hashMap = new HashMap<String, Object>();

				InvitationCardInfo ici = ParesInvitationCardInfo((JSONObject) array
						.opt(i));
				hashMap.put("card_img", "http://www.wedding-service.example" + ici.getUrl());

				hashMap.put("card_title", ici.getTitle());
				hashMap.put("id", ici.getID());
				arrayList.add(hashMap);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arrayList;
	}

	public void InvitationGuestsLog(String wed_code, int memberID,
			String device, 
			int invitation_id, String addFriends, String lat,
			String lng, int flag) {

		String url = WebUrlInterface.UrlSet.log_invitated_or_share;

		// The strings wed_code, device, addFriends, lat and lng go into the URL as given, without
		// URL encoding. They fill the placeholders in this argument order, with memberID second
		// and invitation_id fourth.
		url = String.format(Locale.getDefault(), url, wed_code, memberID,
				device, invitation_id, addFriends, lat, lng);

		asynGetUrl(url, flag);

	}
}
