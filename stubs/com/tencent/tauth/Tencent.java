// Stand-in for the QQ SDK's Tencent entry class (com.tencent.tauth), which no registry serves.
// QQ can't be reached from here: every sign-in or share request answers its listener with
// onError on the main thread, and no QQ result ever comes back to onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
    /** The code every request here reports: the QQ service is not reachable. */
    private static final int ERROR_NOT_REACHABLE = -1;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Shares the bundle to QQ; may be called from any thread. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notReachable(listener);
    }

    /** Signs in with QQ. */
    public void login(Activity activity, String scope, IUiListener listener) {
        notReachable(listener);
    }

    /** Hands a QQ result on to the listener; QQ never started here, so there is none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void notReachable(final IUiListener listener) {
        // The SDK would open QQ or a web page; here onError is the only answer.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_REACHABLE, "无法连接QQ", "QQ is not installed or reachable"));
            }
        });
    }
}
