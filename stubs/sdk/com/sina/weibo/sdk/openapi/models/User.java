// Stand-in for the Weibo SDK: a Weibo profile parsed from the users/show JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String id;
    public String name;
    public String gender;
    public String profile_image_url;

    public static User parse(String json) {
        try {
            JSONObject o = new JSONObject(json);
            User u = new User();
            u.id = o.optString("idstr");
            u.name = o.optString("name");
            u.gender = o.optString("gender");
            u.profile_image_url = o.optString("profile_image_url");
            return u;
        } catch (JSONException e) {
            return null;
        }
    }
}
