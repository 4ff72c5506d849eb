package com.telvolio.webapp.views;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * Tab host for support fragments. A tab's fragment is built once; leaving the tab detaches it
 * and coming back attaches the same fragment, which keeps its root view and page.
 */
public class MyFragmentTabHost extends FragmentTabHost {

    /**
     * Only the XML constructor exists, so this view can be inflated but not created with new from
     * a Context alone.
     */
    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
