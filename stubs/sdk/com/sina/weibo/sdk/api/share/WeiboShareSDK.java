// Stand-in for the Weibo SDK: a share API that accepts every share request.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public void registerApp() {
            }

            @Override
            public void sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            }
        };
    }
}
