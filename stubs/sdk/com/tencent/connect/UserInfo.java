// Stand-in for the QQ SDK: the profile of the stand-in QQ account.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject o = new JSONObject();
        try {
            o.put("ret", 0).put("nickname", "QQ用户").put("gender", "男").put("figureurl_2", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onComplete(o);
    }
}
