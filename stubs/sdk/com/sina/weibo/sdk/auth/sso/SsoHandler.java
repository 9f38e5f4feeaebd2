// Stand-in for the Weibo SDK: signs in one stand-in Weibo account.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", "1000000001");
        values.putString("access_token", "standin-weibo-access-token");
        values.putString("expires_in", "157679999");
        listener.onComplete(values);
    }

    /** The sign-in completes in authorize, so there is no result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
