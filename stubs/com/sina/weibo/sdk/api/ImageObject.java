// Stand-in for the Sina Weibo SDK 3.x ImageObject (com.sina.weibo.sdk.api), which no registry
// serves: the picture part of a Weibo message.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
    public byte[] imageData;

    /** Keeps the picture as JPEG bytes in imageData. */
    public void setImageObject(Bitmap bitmap) {
        imageData = toJpeg(bitmap);
    }
}
