// Stand-in for the Weibo SDK: the profile of the stand-in Weibo account.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {
    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    public void show(long uid, RequestListener listener) {
        listener.onComplete("{\"id\":" + uid + ",\"idstr\":\"" + uid
                + "\",\"name\":\"微博用户\",\"gender\":\"男\",\"profile_image_url\":\"\"}");
    }
}
