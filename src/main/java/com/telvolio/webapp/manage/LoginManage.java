/*
 * Signs users in with QQ, WeChat or Sina Weibo through one singleton: each platform is set up
 * first by its add method, then login picks the SDK by name and answers through onLoginListener
 * with the user's id and a map of string values. QQ and Weibo report through their SDK callbacks.
 * WeChat sends a request to the WeChat app, then waits for the code that arrives as an EventBus
 * String event, exchanges it over HTTP on a worker thread, and posts the outcome back to the main
 * thread through mHandler.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 联合登录统一类（QQ、微信、新浪微博）
 */
public class LoginManage {
    /** The status loginSuccess gets: the platform granted the sign-in. */
    private static final int STATUS_OK = 200;
    /**
     * Base of the WeChat OAuth endpoints; the token and user-info requests append their paths and
     * query strings to it.
     */
    private static final String WX_API = "https://api.weixin.qq.com/sns/";
    private static final String SINA_REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
    /**
     * Comma-separated Weibo permissions handed to AuthInfo together with the app key and the
     * redirect address when the Weibo platform is added.
     */
    private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,"
            + "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

    private static LoginManage mInstance = null;
    // MainActivityFixup.onActivityResult hands Weibo sign-in results to this handler.
    public static SsoHandler mSsoHandler;

    private final Context mContext;
    /**
     * Bound to the main looper so results built on the worker thread reach the listener on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Tencent mTencent;
    private IWXAPI mIWXAPI;
    /**
     * The WeChat app id and secret are kept because the code exchange in onEventMainThread needs
     * both long after addWXPlatform returns.
     */
    private String WX_APP_ID;
    private String WX_AppSecret;
    // The listener waiting for the WeChat code from WXEntryActivity.
    private onLoginListener mWXListener;

    public interface onLoginListener {
        /**
         * status is always STATUS_OK here; uid is the openid for QQ and WeChat and the Weibo uid
         * for Sina, and every value in info is a String.
         */
        void loginSuccess(int status, SHARE_MEDIA platform, String uid, Map<String, Object> info);

        /**
         * Receives the SDK's own message or a fixed text; a cancelled sign-in also ends here, not
         * in loginSuccess.
         */
        void loginError(String errorMsg);
    }

    private LoginManage(Context context) {
        mContext = context;
    }

    /**
     * Only the first caller's context is kept; login casts it to Activity.
     */
    public static LoginManage getInstance(Context context) {
        // Later calls get the same instance and their context is ignored.
        if (mInstance == null) {
            mInstance = new LoginManage(context);
        }
        return mInstance;
    }

    //配置QQ的APP_ID，QQ SDK 建不出实例时返回 null
    public LoginManage addQQPlatform(String QQ_APP_ID, String QQ_AppSecret) {
        // Uses the application context; when the SDK returns no instance this method returns null,
        // so a caller chaining further add calls must check the result first.
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
        return mTencent == null ? null : mInstance;
    }

    //配置微信的APP_ID，AppSecret 用于用 code 换取 access_token
    public LoginManage addWXPlatform(String WX_APP_ID, String WX_AppSecret) {
        this.WX_APP_ID = WX_APP_ID;
        this.WX_AppSecret = WX_AppSecret;
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        // Registering fails while WeChat is not installed; login then reports that sendReq fails.
        mIWXAPI.registerApp(WX_APP_ID);
        return mInstance;
    }

    //配置微博的APP_KEY
    public LoginManage addSinaPlatform(String SINA_APP_KEY) {
        AuthInfo authInfo = new AuthInfo(mContext, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
        // The static SsoHandler needs an Activity, so the context first given to getInstance must
        // be one or this cast throws ClassCastException.
        mSsoHandler = new SsoHandler((Activity) mContext, authInfo);
        return mInstance;
    }

    /**
     * 登录，平台需先用对应的 add 方法配置
     *
     * @param platform "QQ" or "WEIXIN" (any case); any other name signs in with Sina Weibo, as
     *                 OverrideUrlUtils sets up Weibo for it
     */
    public void login(String platform, final onLoginListener listener) {
        // QQ branch: the "all" scope asks for every permission the QQ SDK offers.
        if ("QQ".equalsIgnoreCase(platform)) {
            mTencent.login((Activity) mContext, "all", new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        // A response without "openid" throws JSONException and is reported as a
                        // data error instead of a success.
                        JSONObject json = new JSONObject(response.toString());
                        // For example, a response holding openid "A1" gives uid "A1", and every
                        // field of the response, openid included, is copied into info as a String.
                        listener.loginSuccess(STATUS_OK, SHARE_MEDIA.QQ, json.getString("openid"), toMap(json));
                    } catch (JSONException e) {
                        listener.loginError("QQ登录数据错误");
                    }
                }

                @Override
                public void onError(UiError error) {
                    listener.loginError(error.errorMessage);
                }

                @Override
                public void onCancel() {
                    listener.loginError("取消登录");
                }
            });
        } else if ("WEIXIN".equalsIgnoreCase(platform)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = String.valueOf(System.currentTimeMillis());
            // Registering the same subscriber twice makes EventBus throw, so a second WeChat login
            // before the first answer arrives skips registration.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            // Set before sendReq so the code event finds it; a new WeChat login before the earlier
            // answer replaces the listener, and only the newest one hears back.
            mWXListener = listener;
            // When sendReq fails the subscription and listener are dropped again, so no later
            // event can call the listener a second time.
            if (!mIWXAPI.sendReq(req)) {
                // WeChat is not installed or refused the request; no code will come back.
                EventBus.getDefault().unregister(this);
                mWXListener = null;
                listener.loginError("微信登录失败，请确认已安装微信");
            }
        } else {
            // Any other name, null included since equalsIgnoreCase(null) is false, reaches Weibo,
            // which needs addSinaPlatform to have run first.
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle values) {
                    // Only a parsed, still-valid token counts as success and is saved through
                    // AccessTokenKeeper before the listener hears of it.
                    Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                    if (token != null && token.isSessionValid()) {
                        AccessTokenKeeper.writeAccessToken(mContext, token);
                        Map<String, Object> info = new HashMap<>();
                        // Each Bundle entry becomes a String, so a numeric entry 7200 is stored as
                        // "7200".
                        for (String key : values.keySet()) {
                            info.put(key, String.valueOf(values.get(key)));
                        }
                        listener.loginSuccess(STATUS_OK, SHARE_MEDIA.SINA, token.getUid(), info);
                    } else {
                        listener.loginError("微博授权失败");
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    listener.loginError(e.getMessage());
                }

                @Override
                public void onCancel() {
                    listener.loginError("取消登录");
                }
            });
        }
    }

    /**
     * WXEntryActivity posts the code of the WeChat sign-in answer; "" when there is none
     * (cancelled or denied).
     */
    public void onEventMainThread(final String code) {
        // The listener is taken and cleared and the subscription dropped before anything else, so
        // each login gets at most one answer and an event with no login waiting is ignored.
        final onLoginListener listener = mWXListener;
        EventBus.getDefault().unregister(this);
        mWXListener = null;
        if (listener == null) {
            return;
        }
        // An empty code means the user did not grant access.
        if (code.isEmpty()) {
            listener.loginError("微信登录未授权");
            return;
        }
        // Exchanges the code for the openid and token, then reads the user info, off the main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // First request: trades the code for an access token and openid; every value
                    // is URL-encoded so reserved characters cannot break the query.
                    JSONObject token = getJson(WX_API + "oauth2/access_token?appid=" + enc(WX_APP_ID)
                            + "&secret=" + enc(WX_AppSecret) + "&code=" + enc(code) + "&grant_type=authorization_code");
                    // An answer carrying "errcode" is treated as failure and its "errmsg" is
                    // passed on.
                    if (token.has("errcode")) {
                        postError(listener, token.optString("errmsg"));
                        return;
                    }
                    final String openid = token.getString("openid");
                    // Second request: reads the user's profile with the new access token and
                    // openid.
                    JSONObject user = getJson(WX_API + "userinfo?access_token=" + enc(token.getString("access_token"))
                            + "&openid=" + enc(openid));
                    if (user.has("errcode")) {
                        postError(listener, user.optString("errmsg"));
                        return;
                    }
                    // The map is built on the worker thread; only the listener call runs on the
                    // main thread.
                    final Map<String, Object> info = toMap(user);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.loginSuccess(STATUS_OK, SHARE_MEDIA.WEIXIN, openid, info);
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Network and parsing failures alike end as one error message carrying the
                    // exception text.
                    postError(listener, "微信登录失败：" + e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Delivers a failure on the main thread, the same thread that receives success.
     */
    private void postError(final onLoginListener listener, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.loginError(msg);
            }
        });
    }

    /**
     * UnsupportedEncodingException is a subclass of IOException, so the declared IOException
     * covers it.
     */
    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    /**
     * Each of connecting and reading may take up to 10 seconds; an HTTP error status makes
     * getInputStream throw IOException, and disconnect runs in every case.
     */
    private static JSONObject getJson(String url) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int read;
            // Reads 1024-byte chunks until -1 and decodes only the whole body, so a multi-byte
            // UTF-8 character split across two chunks stays intact.
            while ((read = in.read(b)) != -1) {
                out.write(b, 0, read);
            }
            in.close();
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Every value passes through String.valueOf, so a number 1 becomes "1", a nested object
     * becomes its JSON text and a JSON null becomes "null".
     */
    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, String.valueOf(json.opt(key)));
        }
        return map;
    }
}
