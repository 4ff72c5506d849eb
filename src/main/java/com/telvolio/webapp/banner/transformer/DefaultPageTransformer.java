/*
 * Resets alpha, rotation, scale and horizontal shift on each page, undoing anything another
 * transformer such as the rotating one left behind.
 */
package com.telvolio.webapp.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The plain slide: every page is drawn untransformed.
 */
public class DefaultPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setTranslationX(0);
    }
}
