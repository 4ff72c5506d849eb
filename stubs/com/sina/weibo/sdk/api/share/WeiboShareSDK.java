// Stand-in for the Sina Weibo SDK 3.x WeiboShareSDK (com.sina.weibo.sdk.api.share), which no
// registry serves. The Weibo app is never installed here and Weibo can't be reached: nothing
// registers, the app path sends nothing, the web path reports onWeiboException on the main
// thread, and no answer ever comes back in an intent.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, final WeiboAuthListener listener) {
                // Unlike the SDK, this opens no web sign-in; it only posts onWeiboException, which
                // runs after this returns false.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onWeiboException(new WeiboException(WeiboException.NOT_INSTALLED));
                    }
                });
                return false;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }
        };
    }
}
