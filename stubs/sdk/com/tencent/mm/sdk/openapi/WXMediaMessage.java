// Stand-in for the WeChat SDK: the message a share request carries.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXTextObject mediaObject;
    public String description;
}
