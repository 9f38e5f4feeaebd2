// Stand-in for the WeChat SDK: the share API, made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    void registerApp(String appId);

    void sendReq(SendMessageToWX.Req req);
}
