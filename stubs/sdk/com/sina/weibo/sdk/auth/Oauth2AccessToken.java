// Stand-in for the Weibo SDK: the uid and access token of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String mUid;
    private String mToken;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.mUid = bundle.getString("uid");
        token.mToken = bundle.getString("access_token");
        return token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }
}
