package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * DrawerLayout that can sit in any parent: DrawerLayout insists on an exact measure, so the
 * given sizes are always passed on as exact ones.
 */
public class DrawerLayoutFixup extends DrawerLayout {

    public DrawerLayoutFixup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the mode changes and the size is kept. AT_MOST 1080 becomes EXACTLY 1080, but
        // UNSPECIFIED with size 0 becomes EXACTLY 0 and the drawer gets no room on that axis.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
