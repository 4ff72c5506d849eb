// Stand-in for the Sina Weibo SDK 3.x TextObject (com.sina.weibo.sdk.api), which no registry
// serves: the text part of a Weibo message.
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
    public String text;
}
