// Stand-in for the Sina Weibo SDK 3.x AuthInfo (com.sina.weibo.sdk.auth), which no registry
// serves: the app key, redirect address and scope of a Weibo sign-in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * Keeps none of these, unlike the SDK's AuthInfo.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
