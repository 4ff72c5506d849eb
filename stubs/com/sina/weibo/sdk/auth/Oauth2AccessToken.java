// Stand-in for the Sina Weibo SDK 3.x Oauth2AccessToken (com.sina.weibo.sdk.auth), which no
// registry serves: the user id and OAuth 2 token a Weibo sign-in hands back.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mUid = "";
    private String mToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime;

    /** Reads uid, access_token, refresh_token and expires_in (seconds from now) from the bundle. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(bundle.getString("uid", ""));
        token.setToken(bundle.getString("access_token", ""));
        token.setRefreshToken(bundle.getString("refresh_token", ""));
        String expiresIn = bundle.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            token.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return token;
    }

    /** True when there is a token that has not expired. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
