// Stand-in for the Sina Weibo SDK 3.x Utility (com.sina.weibo.sdk.utils), which no registry
// serves: the id given to each part of a Weibo message.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    /** A new unique id on every call. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
