// Stand-in for the Weibo SDK: the share API, made by WeiboShareSDK.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    void registerApp();

    void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);
}
