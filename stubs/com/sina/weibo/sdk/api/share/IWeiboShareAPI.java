// Stand-in for the Sina Weibo SDK 3.x IWeiboShareAPI (com.sina.weibo.sdk.api.share), which no
// registry serves: sharing to Weibo through its app, or through web sign-in without it.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    /** Sends the request to the Weibo app. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Sends the request after signing in on the web with the stored token or a new one. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                        String token, WeiboAuthListener listener);

    /** Hands a Weibo app answer carried by the intent to the handler. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
