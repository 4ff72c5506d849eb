// Stand-in for the Sina Weibo SDK 3.x WeiboMultiMessage (com.sina.weibo.sdk.api), which no
// registry serves: a Weibo message made of text, picture and media parts.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
