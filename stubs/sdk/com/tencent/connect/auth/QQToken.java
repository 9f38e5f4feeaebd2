// Stand-in for the QQ SDK: the open id and access token of a QQ sign-in.
package com.tencent.connect.auth;

public class QQToken {
    private String mOpenId;
    private String mAccessToken;
    private long mExpireTime;

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    /** Seconds left before the token expires. */
    public long getExpireTimeInSecond() {
        return (mExpireTime - System.currentTimeMillis()) / 1000;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mOpenId != null && getExpireTimeInSecond() > 0;
    }
}
