// Stand-in for the Sina Weibo SDK 3.x media object base (com.sina.weibo.sdk.api), which no
// registry serves: the fields shared by the text, image and web page objects of a message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    /** Keeps the thumbnail as JPEG bytes in thumbData. */
    public void setThumbImage(Bitmap bitmap) {
        thumbData = toJpeg(bitmap);
    }

    static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
