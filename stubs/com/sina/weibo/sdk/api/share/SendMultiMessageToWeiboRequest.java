// Stand-in for the Sina Weibo SDK 3.x SendMultiMessageToWeiboRequest (com.sina.weibo.sdk.api.share),
// which no registry serves: a request to post a message to Weibo.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
