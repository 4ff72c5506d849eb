package com.telvolio.webapp.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class ImageUtils {

    /**
     * Returns the drawable wrapped and tinted with the given colours.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate keeps the tint from reaching other drawables that share this resource's state.
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }
}
