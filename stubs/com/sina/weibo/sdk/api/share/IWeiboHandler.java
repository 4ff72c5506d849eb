// Stand-in for the Sina Weibo SDK 3.x IWeiboHandler (com.sina.weibo.sdk.api.share), which no
// registry serves: the receiver of the Weibo app's share answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse response);
    }
}
