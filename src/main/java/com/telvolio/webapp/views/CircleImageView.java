/*
 * Clips the image to a circle only while the flag is on. The setter invalidates so onDraw runs
 * again, and onDraw rebuilds one reused path before the normal drawing.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image inside a circle when setCircleImageView(true) is set.
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();
    private boolean circle;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleImageView(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (circle) {
            clipPath.reset();
            // The circle is centred in the view with a radius of half the shorter side: a 200x100
            // view gives centre (100, 50) and radius 50, which crops the wide sides.
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
                    Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
