// Stand-in for the Sina Weibo SDK 3.x WebpageObject (com.sina.weibo.sdk.api), which no registry
// serves: the web page part of a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
