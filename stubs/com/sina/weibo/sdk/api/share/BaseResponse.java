// Stand-in for the Sina Weibo SDK 3.x BaseResponse (com.sina.weibo.sdk.api.share), which no
// registry serves: the Weibo app's answer to a share (errCode 0 success, 1 cancel, 2 failure).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
