/*
 * Stores one Weibo Oauth2AccessToken in a private SharedPreferences file and rebuilds it on read.
 * Writing and reading share the key constants below, so renaming a key leaves tokens saved under
 * the old name unreadable.
 */
package com.telvolio.webapp.manage;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博的 Oauth2AccessToken 到 SharedPreferences
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_EXPIRES_TIME = "expires_time";

    /**
     * Keeps the token, replacing the one stored before. A null token stores nothing.
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (token == null) {
            return;
        }
        // Each write overwrites the four keys in the same file, so only the latest token is kept.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_UID, token.getUid());
        editor.putString(KEY_ACCESS_TOKEN, token.getToken());
        editor.putString(KEY_REFRESH_TOKEN, token.getRefreshToken());
        editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a readAccessToken right after this already sees the new values.
        editor.apply();
    }

    /**
     * The stored token, or null when none was stored.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Only the access token key decides whether a token exists; the other fields fall back to
        // their defaults when missing.
        if (!pref.contains(KEY_ACCESS_TOKEN)) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(pref.getString(KEY_UID, ""));
        token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.setRefreshToken(pref.getString(KEY_REFRESH_TOKEN, ""));
        // The expiry long is restored exactly as written, or 0 when it was never stored.
        token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
