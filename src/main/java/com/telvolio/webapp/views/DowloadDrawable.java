/*
 * Draws a download indicator as a thin full circle, a thicker arc whose length shows progress, and
 * a status icon centred inside. onBoundsChange must run before draw, because it builds the square
 * mBounds and the inset arc rectangle that drawing and icon centring use. Progress comes in as a
 * percentage through setProgress or as an angle through setProgressAngle. The state methods pause,
 * waiting, ok and fail swap the icon, and all but pause also reset the arc. Draw decodes the icon
 * from the current state when it needs one, unless setStatuBitmap has supplied a bitmap since the
 * last state change.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.telvolio.knhmkii.R;

//定制的Drawable
public class DowloadDrawable extends Drawable {

    /**
     * These states select the icon in getCurrentBitmap; any other value leaves the resource id at
     * 0, so no icon is drawn.
     */
    public static final int downloading_state = 1;
    public static final int pause_state = 2;
    public static final int finish_state = 3;
    public static final int waiting_state = 4;
    public static final int failure_state = 5;
    //DEF
    private final float DEF_PROGRESS_WIDTH = 4f;
    private final float DEF_CIRCLE_WIDTH = 1.f;
    private float mProgressWidth = DEF_PROGRESS_WIDTH;
    private Paint mCirclePaint;
    private Paint mArcPaint;

    private RectF mArcRectF;//绘制圆 的矩形区域


    /**
     * Canvas angles start at 3 o'clock and run clockwise, so 270 starts the arc at 12 o'clock;
     * sweepAngle also starts at 270, drawing three quarters of the ring until progress is set.
     */
    private float startAngle = 270f;
    private float sweepAngle = startAngle;
    private int maxValues = 100;//最多的进度 100份因为百分比显示后是整数   最多的角度数为 100*3.6=360
    private float angleStep;//每一进度对应的角度
    /**
     * Cached icon; null tells draw to decode the icon for currentState.
     */
    private Bitmap mStatuBitmap;

    private int statuStartX;
    private int statuStartY;
    private int downloadId = R.mipmap.downloading;
    private int pause = R.mipmap.download_pause;
    private int finish = R.mipmap.finish;
    private int waiting = R.mipmap.waiting;
    private int failure = R.mipmap.failure;
    private int currentState = downloading_state;

    private Rect mBounds;

    private Context context;

    public DowloadDrawable(Context context) {
        this.context=context;
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(ContextCompat.getColor(context, R.color.circle_color));//圆颜色
        mCirclePaint.setStrokeCap(Paint.Cap.ROUND);//圆角
        mCirclePaint.setStrokeWidth(DEF_CIRCLE_WIDTH);

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(ContextCompat.getColor(context, R.color.progress_color));//圆弧颜色
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);//圆角
        mArcPaint.setStrokeWidth(mProgressWidth);//圆弧宽度
        // 360 / 100 = 3.6 degrees per step, so 100% gives a full circle.
        angleStep = (360f / maxValues);
    }

    public void setProgress(int progressValue) {//根据progress的值
        // Example: progress 25 gives 25 * 3.6 = 90 degrees.
        sweepAngle = (angleStep * progressValue);
        // Progress 101 gives 363.6, which setProgressAngle clamps to 360.
        setProgressAngle(sweepAngle);
    }

    public void setStatuBitmap(@NonNull Resources resources, int resourcesID) {
        // If decoding returns null the field is cleared and the overload below does nothing, so
        // draw falls back to the state icon at the next redraw.
        mStatuBitmap = BitmapFactory.decodeResource(resources, resourcesID);
        setStatuBitmap(mStatuBitmap);
    }

    public void setStatuBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mStatuBitmap = bitmap;
            calcBitmapCenter();
            invalidateSelf();
        }
    }

    private void calcBitmapCenter() {
        if (mStatuBitmap != null) {
            int bitmapWidth = mStatuBitmap.getWidth();
            int bitmapHeight = mStatuBitmap.getHeight();
            if (mArcRectF != null) {
                // Centres on half the arc rectangle's right and bottom edges. With side 100, right
                // is 97, and a 40px bitmap gives 48.5 - 20 = 28.5, truncated to 28. Until bounds
                // are set, mArcRectF is null and both offsets stay 0.
                statuStartX = (int) (mArcRectF.right / 2.f - bitmapWidth / 2);
                statuStartY = (int) (mArcRectF.bottom / 2.f - bitmapHeight / 2);
            }
        }
    }

    /**
     * Any angle above 361 is clamped to angleStep * maxValues, which is 360.
     */
    public void setProgressAngle(float angle) {
        // The limit is 361, not 360, so an angle such as 360.5 is kept as it is.
        if (angle > 361) {
            sweepAngle = (angleStep * maxValues);
            invalidateSelf();
        } else {
            sweepAngle = angle;
            invalidateSelf();
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {//坐标位置
        super.onBoundsChange(bounds);
        int side = 0;
        if (bounds != null) {
            int bRight = bounds.right;//在这个里面获取 右下 底部
            int bBottom = bounds.bottom;
            // The drawing stays square: bounds (0,0,120,80) give side 80.
            side = Math.min(bRight, bBottom);
        }
        mBounds = new Rect(bounds.left, bounds.top, side, side);
        // An inset of 3 keeps the 4px arc stroke, which reaches 2px past the path, inside the
        // square.
        int inset = 3;
        mArcRectF = new RectF(inset, inset, side - inset, side - inset);
    }

    @Override
    public void draw(Canvas canvas) {
        //圆
        canvas.drawCircle(mBounds.centerX(), mBounds.centerY(), (mBounds.width() / 2) - (DEF_CIRCLE_WIDTH / 2), mCirclePaint);
        //圆弧
        canvas.drawArc(mArcRectF, startAngle, sweepAngle, false, mArcPaint);
        //状态图标: the icon of the current state, unless setStatuBitmap gave one after it was set
        if (mStatuBitmap == null) mStatuBitmap = getCurrentBitmap(currentState);
        // Runs on every draw because the bounds may have changed since the bitmap was set.
        calcBitmapCenter();
        if (mStatuBitmap != null) {
            canvas.drawBitmap(mStatuBitmap, statuStartX, statuStartY, null);
        }
    }

    private Bitmap getCurrentBitmap(int currentState) {
        int id = 0;
        switch (currentState) {
            case downloading_state:
                id = downloadId;
                break;
            case pause_state:
                id = pause;
                break;
            case finish_state:
                id = finish;
                break;
            case waiting_state:
                id = waiting;
                break;
            case failure_state:
                id = failure;
                break;
        }
        if (id <= 0) {
            return null;
        }
        // Decodes a new bitmap on each call; draw keeps the result in mStatuBitmap, so decoding
        // happens once per state change.
        return BitmapFactory.decodeResource(context.getResources(), id);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Clearing the bitmap makes the next draw load the new state's icon. This does not redraw, so
     * the state methods below call invalidateSelf themselves.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        mStatuBitmap = null;
    }

    public void ok() {
        // Resetting sweepAngle to 0 leaves only the circle and the finish icon.
        setCurrentState(finish_state);
        sweepAngle = 0;
        invalidateSelf();
    }

    public void pause() {
        // Leaves sweepAngle unchanged, so the arc stays at the paused progress.
        setCurrentState(pause_state);
        invalidateSelf();
    }

    public void cancle() {

    }

    public void waiting() {
        setCurrentState(waiting_state);
        sweepAngle = 0;
        invalidateSelf();
    }

    public void fail() {
        setCurrentState(failure_state);
        sweepAngle = 0;
        invalidateSelf();
    }
}
