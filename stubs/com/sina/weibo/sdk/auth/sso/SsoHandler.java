// Stand-in for the Sina Weibo SDK 3.x SsoHandler (com.sina.weibo.sdk.auth.sso), which no registry
// serves: Weibo sign-in through the Weibo app, or on the web without it. The Weibo app is never
// installed here and Weibo can't be reached, so authorize reports onWeiboException on the main
// thread and no sign-in result ever comes back to authorizeCallBack.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        // The SDK would open a web sign-in page instead; this only fails.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException(WeiboException.NOT_INSTALLED));
            }
        });
    }

    /** Hands the Weibo app's sign-in result on; the app never ran here, so there is none. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
