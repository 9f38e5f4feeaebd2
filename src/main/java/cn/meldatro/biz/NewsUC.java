/*
 * Requests news lists, channel page information and single articles through the inherited
 * asynGetUrl, and offers static parsers that turn the JSON replies into NewsInfo objects or into
 * key-value maps for display. The parsers never throw on bad JSON. They print the error and return
 * what was built so far, so callers always get a list or object rather than null. Both parsers
 * build image paths by placing the server's ImagePath between a fixed base address and the suffix
 * "_s.jpg".
 */
package cn.meldatro.biz;

import android.content.Context;
import android.text.Html;

import cn.meldatro.config.WebUrlInterface;
import cn.meldatro.model.NewsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsUC extends BaseUC {

    public NewsUC(Context context, AsynListener listener) {
        super(context, listener);
    }

    //=====================static function=======================================
    public static ArrayList<NewsInfo> GetNewsInfos(String data) {
        ArrayList<NewsInfo> newsArray = new ArrayList<NewsInfo>();
        try {
            // ParseNews catches its own JSONException, so a record with a missing key still adds a
            // partly filled NewsInfo instead of ending the loop. Only a reply that is not a JSON
            // array gives an empty list.
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = (JSONObject) jsonArray.opt(i);
                newsArray.add(ParseNews(json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newsArray;
    }

    public static NewsInfo GetNewsInfo(String data) {
        // When data is not a JSON object, a blank NewsInfo is returned instead of null.
        NewsInfo ni = new NewsInfo();

        try {
            JSONObject jsonObject = new JSONObject(data);
            ni = ParseNews(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ni;
    }

    /**
     * Unlike ParseNews, a single missing key ends the whole parse and keeps only the maps already
     * completed. Content stays raw HTML, VisitCount is read as a string under the key Count, and
     * Id becomes an Integer under ID.
     */
    public static List<HashMap<String, Object>> ParseMaps(String josnData) {

        List<HashMap<String, Object>> newsArray = new ArrayList<HashMap<String, Object>>();
        JSONObject jsonObject;
        try {
            JSONArray jsonArray = new JSONArray(josnData);

            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is re-parsed from its string form. A non-object element therefore
                // throws JSONException and stops the loop.
                jsonObject = new JSONObject(jsonArray.opt(i).toString());
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                // For example, an ImagePath of a/b becomes the base address followed by a/b_s.jpg.
                String logo = "http://www.photoshare.example/back/" + jsonObject.getString("ImagePath") + "_s.jpg";
                hashMap.put("Desc", jsonObject.getString("Description"));
                hashMap.put("Title", jsonObject.getString("Title"));
                hashMap.put("ImagePath", logo);
                hashMap.put("ID", jsonObject.getInt("Id"));
                hashMap.put("Author", jsonObject.getString("Author"));
                hashMap.put("Count", jsonObject.getString("VisitCount"));
                hashMap.put("Content", jsonObject.getString("Content"));
                hashMap.put("CreateTime", jsonObject.getString("CreateTime"));
                newsArray.add(hashMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return newsArray;
    }

    /**
     * Sets fields in order and stops at the first missing or mistyped key, returning the object
     * partly filled. Only Content goes through Html.fromHtml, which turns the markup into plain
     * text.
     */
    private static NewsInfo ParseNews(JSONObject json) {
        NewsInfo ni = new NewsInfo();

        try {
            ni.setmDescription(json.getString("Description"));
            ni.setmTitle(json.getString("Title"));
            ni.setmImagePath("http://www.photoshare.example/back/" + json.getString("ImagePath") + "_s.jpg");
            ni.setID(json.getInt("Id"));
            ni.setmAuthor(json.getString("Author"));
            ni.setmContent(Html.fromHtml(json.getString("Content")).toString());
            ni.setmDate(json.getString("CreateTime"));
            ni.setmCommentCount(json.getInt("CommentCount"));
            ni.setmVisitCount(json.getInt("VisitCount"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return ni;
    }

    public void GetNewsListByChannelID(int mChannelID, int pageIndex, int pageSize, int messageWhat) {

        // The three ints fill get_knowledge in this order: channel, page index, page size.
        String url = String.format(Locale.getDefault(),
                WebUrlInterface.UrlSet.get_knowledge,
                mChannelID, pageIndex, pageSize);
        asynGetUrl(url, messageWhat);
    }

    public void GetPagerInfoByChannelID(int mChannelID, int messageWhat) {
        // Takes only the channel ID; the page details come back in the reply under messageWhat.
        String url = String.format(Locale.getDefault(),
                WebUrlInterface.UrlSet.get_pages_info,
                mChannelID);
        asynGetUrl(url, messageWhat);
    }

    public void GetNewsInfo(int newsID, int messageWhat) {
        // Fetches a single article; GetNewsInfo(String) can parse the reply.
        String url = String.format(Locale.getDefault(),
                WebUrlInterface.UrlSet.get_newsdetail,
                newsID);
        asynGetUrl(url, messageWhat);
    }
}
