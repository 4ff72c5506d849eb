// Stand-in for the Sina Weibo SDK 3.x WeiboAuthListener (com.sina.weibo.sdk.auth), which no
// registry serves: the listener a Weibo sign-in answers.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
