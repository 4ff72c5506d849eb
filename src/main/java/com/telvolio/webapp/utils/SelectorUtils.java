package com.telvolio.webapp.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Builds selectors in code. A tab in a TabWidget is "selected" while it is the current one, so the
 * pressed look is used for the pressed and for the selected state.
 */
public class SelectorUtils {

    private static final int[] STATE_PRESSED = new int[]{android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED = new int[]{android.R.attr.state_selected};
    private static final int[] STATE_NORMAL = new int[]{};

    /**
     * Background colours: press colour when pressed or selected, normal colour otherwise.
     */
    public static StateListDrawable generatorDrawableState(int normalColor, int pressColor) {
        return generatorDrawableState(new ColorDrawable(normalColor), new ColorDrawable(pressColor),
                new ColorDrawable(pressColor));
    }

    /**
     * Icons from two mipmaps named in the menu json.
     */
    public static StateListDrawable generatorDrawableState(Context context, String normalMipmapName, String pressMipmapName) {
        int normalId = ResourcesUtil.getMipmapId(context, normalMipmapName);
        int pressId = ResourcesUtil.getMipmapId(context, pressMipmapName);
        // Both names must exist as mipmaps. An id of 0 makes getDrawable throw
        // Resources.NotFoundException.
        return generatorDrawableState(ContextCompat.getDrawable(context, normalId),
                ContextCompat.getDrawable(context, pressId), ContextCompat.getDrawable(context, pressId));
    }

    private static StateListDrawable generatorDrawableState(Drawable normal, Drawable pressed, Drawable selected) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first entry that matches. The empty state set must stay last;
        // placed first, it would always match and hide the pressed and selected looks.
        drawable.addState(STATE_PRESSED, pressed);
        drawable.addState(STATE_SELECTED, selected);
        drawable.addState(STATE_NORMAL, normal);
        return drawable;
    }

    /**
     * Text colours: pressed colour when pressed or selected, normal colour otherwise.
     */
    public static ColorStateList createColorStateList(int normal, int pressed) {
        // The same first-match order applies here, so the empty state set stays last and catches
        // every other state.
        int[][] states = new int[][]{STATE_PRESSED, STATE_SELECTED, STATE_NORMAL};
        int[] colors = new int[]{pressed, pressed, normal};
        return new ColorStateList(states, colors);
    }
}
