/*
 * Builds wedding requests (create, join, update, and look up by code, serial number or member) and
 * sends them through the inherited asynGetUrl with the caller's messageWhat. Text values are
 * URL-encoded before they fill each template. The static PraseArrayWedInfo turns a JSON array
 * reply into WedInfo objects via WedInfo.Parse. GetWedListHashMap then flattens those into maps
 * for a list, including an HTML summary of guest, album and photo counts.
 */
package cn.meldatro.biz;

import android.content.Context;

import cn.meldatro.config.WebUrlInterface;
import cn.meldatro.model.MemberInfo;
import cn.meldatro.model.WedInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WedUC extends BaseUC {


    public WedUC(Context context, AsynListener listener) {
        super(context, listener);
    }

    public void UpdateWedInfoByWedCode(WedInfo wi, final int messageWhat) {
        try {
            // All five values are encoded, so a null from any of these getters throws
            // NullPointerException before any request is made.
            String url = String.format(Locale.getDefault(),
                    "http://www.photoshare.example/s/m.aspx?action=update_wed_info_by_wed_code&wed_code=%1$s&groom=%2$s&bride=%3$s&sacrament=%4$s&time=%5$s",
                    URLEncoder.encode(wi.getWedCode(), "UTF-8"),
                    URLEncoder.encode(wi.getGroomName(), "UTF-8"),
                    URLEncoder.encode(wi.getBrideName(), "UTF-8"),
                    URLEncoder.encode(wi.getSacrament(), "UTF-8"),
                    URLEncoder.encode(wi.getDateString(), "UTF-8"));
            asynGetUrl(url, messageWhat);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void JoinWed(int memberID, String wedCode, int messageWhat) {
        try {
            String wedCodeTxt = URLEncoder.encode(wedCode, "UTF-8");
            // Only the wedding code needs encoding, since memberID fills an integer slot.
            String url = String.format(Locale.getDefault(),
                    "http://www.photoshare.example/s/m.aspx?action=join_wedding&member_id=%1$d&wed_code=%2$s",
                    memberID, wedCodeTxt
            );
            super.asynGetUrl(url, messageWhat);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void AddWed(WedInfo wi, MemberInfo mi, int messageWhat) {
        String url = null;

        try {
            // Eleven positional arguments fill %1$ to %11$ in order. sex and member_id come from
            // the MemberInfo rather than the WedInfo. tele and the value of getDate are inserted
            // without encoding.
            url = String.format(Locale.getDefault(),
                    "http://www.photoshare.example/s/m.aspx?action=add_wedding&groom=%1$s&groom_phone=%2$s&bride=%3$s&bride_phone=%4$s&sex=%5$d&member_id=%6$d&tele=%7$s&description=%8$s&address=%9$s&sacrament=%10$s&time=%11$s",
                    URLEncoder.encode(wi.getGroomName(), "UTF-8"),//groom
                    URLEncoder.encode(wi.getGroomPhone(), "UTF-8"),//groom_phone
                    URLEncoder.encode(wi.getBrideName(), "UTF-8"),//bride
                    URLEncoder.encode(wi.getBridePhone(), "UTF-8"),//bride_phone
                    mi.getSex(),//sex
                    mi.getID(),//[member_id]
                    wi.getTele(),//tele
                    URLEncoder.encode(wi.getDescrition(), "UTF-8"),//description
                    URLEncoder.encode(wi.getAddress(), "UTF-8"),//address
                    URLEncoder.encode(wi.getSacrament(), "UTF-8"),//sacrament
                    wi.getDate());//time
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        super.asynGetUrl(url, messageWhat);
    }

    //查询新郎及新娘信息
    public void GetWedInfoBySerial(String serialNumber, int type, int messageWhat) {
        try {
            String serialCodeTxt = URLEncoder.encode(serialNumber, "UTF-8");
            // The serial is encoded first, and type is formatted as an integer into the who
            // parameter.
            String url = String.format(Locale.getDefault(),
                    "http://www.photoshare.example/s/m.aspx?action=get_wed_info_by_serial&serial_number=%1$s&who=%2$d",
                    serialCodeTxt,
                    type);
            super.asynGetUrl(url, messageWhat);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public void GetAppSettingByWedcode(String wedCode, int messageWhat) {

        // Unlike the other wedding-code lookups, wedCode goes into get_appsetting without
        // encoding.
        String url = String.format(Locale.getDefault(),
                WebUrlInterface.UrlSet.get_appsetting,
                wedCode);

        super.asynGetUrl(url, messageWhat);
    }

    public void GetWedInfoByWedCode(String wedCode, int messageWhat) {
        String url = null;
        try {
            // The wedding code is encoded, since it is the only value sent.
            url = String.format(Locale.getDefault(),
                    "http://www.photoshare.example/s/m.aspx?action=get_wed_info_by_wed_code&wed_code=%1$s",
                    URLEncoder.encode(wedCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        super.asynGetUrl(url, messageWhat);
    }

    public void GetGiverInfo(String wedCode, int messageWhat) {
        String url = null;

        try {
            // Same shape as GetWedInfoByWedCode, but fills the get_giverinfo template.
            url = String.format(Locale.getDefault(),
                    WebUrlInterface.UrlSet.get_giverinfo,
                    URLEncoder.encode(wedCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        super.asynGetUrl(url, messageWhat);
    }

    /**
     * Map keys are written exactly as given, including Descriptin, so any reader must use the same
     * spelling. WedName joins bride and groom with '&', and a date string d becomes (d).
     */
    public static ArrayList<HashMap<String, Object>> GetWedListHashMap(String dataJson) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        ArrayList<WedInfo> wis = PraseArrayWedInfo(dataJson);

        String html;

        for (WedInfo wi : wis) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // %1$d to %3$d need integer getters. For example, 5 guests, 2 albums and 40 photos
            // give an HTML line showing 5, 2 and 40 in red, with &nbsp; pairs spacing the parts.
            html = String.format("<font color='red'>%1$d</font> 人祝福团队&nbsp;&nbsp;创建 <font color='#ff0000'>%2$d</font> 个相册&nbsp;&nbsp;上传 <font color='#ff0000'>%3$d</font> 张相片",
                    wi.getGuestCount(),
                    wi.getAlbumCount(),
                    wi.getPhotoCount());
            map.put("WedName", wi.getBrideName() + "&" + wi.getGroomName());
            map.put("WedCode", wi.getWedCode());
            map.put("ProductUrl", wi.getProductUrl());
            map.put("WedDate", String.format("(%1$s)", wi.getDateString()));
            map.put("ImageURL", wi.getImageUlr());
            map.put("Descriptin", html);
            map.put("Sacrament", wi.getSacrament());

            data.add(map);
        }
        return data;
    }

    public static ArrayList<WedInfo> PraseArrayWedInfo(String data) {

        // A reply that is not a JSON array gives an empty list instead of null.
        ArrayList<WedInfo> wis = new ArrayList<WedInfo>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.opt(i);
                // Each element is turned back into text so that WedInfo.Parse can read it from a
                // string.
                wis.add(WedInfo.Parse(json.toString()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wis;
    }

    public void GetWedListByMemberID(int memberID, final int messageWhat) {
        // memberID is the only argument to get_wed_list_by_member_id.
        String url = String.format(Locale.getDefault(),
                WebUrlInterface.UrlSet.get_wed_list_by_member_id, memberID);

        super.asynGetUrl(url, messageWhat);
    }

    public void UpdateWedMemberIDBySerial(String serialNumber, String wedCode, int memberID, int type, final int messageWhat) {

        try {
            // type is sent as the sex parameter. wedCode and serialNumber are encoded, and
            // memberID is not, since it fills an integer slot.
            String url = String.format(Locale.getDefault(),
                    "http://www.photoshare.example/s/m.aspx?action=update_wed_member_id&wed_code=%1$s&member_id=%2$d&sex=%3$d&serial_number=%4$s",
                    URLEncoder.encode(wedCode, "UTF-8"),
                    memberID,
                    type,
                    URLEncoder.encode(serialNumber, "UTF-8"));
            super.asynGetUrl(url, messageWhat);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }
}
