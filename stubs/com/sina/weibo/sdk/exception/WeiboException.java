// Stand-in for the Sina Weibo SDK 3.x WeiboException (com.sina.weibo.sdk.exception), which no
// registry serves: the error a Weibo sign-in or share reports.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    /** The reason every web sign-in reports here. */
    public static final String NOT_INSTALLED = "未安装微博客户端，无法连接微博";

    public WeiboException(String message) {
        super(message);
    }
}
