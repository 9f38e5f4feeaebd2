// Stand-in for the QQ SDK: signs in one stand-in QQ account and accepts every share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String OPEN_ID = "STANDIN0QQ0OPENID";
    private static final String ACCESS_TOKEN = "standin-qq-access-token";
    private static final String EXPIRES_IN = "7776000";

    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        setOpenId(OPEN_ID);
        setAccessToken(ACCESS_TOKEN, EXPIRES_IN);
        listener.onComplete(json("openid", OPEN_ID, "access_token", ACCESS_TOKEN, "expires_in", EXPIRES_IN));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onComplete(json());
    }

    private static JSONObject json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            o.put("ret", 0);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }
}
