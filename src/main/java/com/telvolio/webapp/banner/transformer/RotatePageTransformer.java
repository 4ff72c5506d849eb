package com.telvolio.webapp.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages swing about their bottom centre as they slide, up to 15 degrees at the edge.
 */
public class RotatePageTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 15f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight());
        // Visible pages have positions from -1 to 1; e.g. 0.5 gives 7.5 degrees, and off-screen
        // pages stay upright.
        page.setRotation(position < -1 || position > 1 ? 0 : position * MAX_ROTATION);
    }
}
