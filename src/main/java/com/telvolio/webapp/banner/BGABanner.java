/*
 * A ViewPager that shows a fixed list of views, with a choice of page transition and settle
 * duration, and that detects a leftward swipe on the last page. On ACTION_DOWN, dispatchTouchEvent
 * notes where the finger landed and whether the last page is showing. On ACTION_UP it runs the
 * OnLastItemTouch when the finger has moved left by more than the touch slop. Every event then
 * goes on to the pager as usual. setPageChangeDuration swaps in a scroller through reflection.
 */
package com.telvolio.webapp.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.telvolio.webapp.banner.transformer.DefaultPageTransformer;
import com.telvolio.webapp.banner.transformer.RotatePageTransformer;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Pager of the given views. Pushing on past the last page runs the OnLastItemTouch.
 */
public class BGABanner extends ViewPager {

    public enum TransitionEffect {
        Default, Rotate
    }

    public interface OnLastItemTouch {
        void onLastTouch();
    }

    /**
     * The smallest distance, in pixels, that a finger must travel to count as a drag, taken from
     * the system configuration.
     */
    private final int touchSlop;
    private OnLastItemTouch onLastItemTouch;
    private float downX;
    /**
     * Set on ACTION_DOWN and read on ACTION_UP, so a page change during the drag does not change
     * the outcome.
     */
    private boolean downOnLast;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLastItemTouch(OnLastItemTouch onLastItemTouch) {
        this.onLastItemTouch = onLastItemTouch;
    }

    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.Rotate) {
            setPageTransformer(new RotatePageTransformer());
        } else {
            setPageTransformer(new DefaultPageTransformer());
        }
    }

    public void setPageTransformer(PageTransformer transformer) {
        // Passing true makes the pager draw its pages in reverse order.
        setPageTransformer(true, transformer);
    }

    /**
     * Sets how long, in milliseconds, the pager takes to settle on a page.
     */
    public void setPageChangeDuration(final int duration) {
        try {
            // mScroller is ViewPager's private field for animating page changes. If it cannot be
            // found or set, the exception is printed and the default timing stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The given views themselves are added to and removed from the pager, so a view must not
     * already have another parent.
     */
    public void setViews(final List<View> views) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the view itself, because instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onLastItemTouch != null && getAdapter() != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    // With 3 pages the last index is 3 - 1 = 2.
                    downOnLast = getCurrentItem() == getAdapter().getCount() - 1;
                    break;
                case MotionEvent.ACTION_UP:
                    // A drag to the left on the last page: there is no next page to go to.
                    if (downOnLast && downX - ev.getX() > touchSlop) {
                        // A drag from x 600 to x 500 gives 100 pixels; if that exceeds touchSlop,
                        // the callback runs. A rightward drag gives a negative value and never
                        // triggers it.
                        onLastItemTouch.onLastTouch();
                    }
                    break;
            }
        }
        // The pager still receives every event, so swiping keeps working around the callback.
        return super.dispatchTouchEvent(ev);
    }
}
