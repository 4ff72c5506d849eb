package com.telvolio.webapp.browser.listeners;

import android.content.Context;
import android.graphics.Bitmap;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

/**
 * Listeners run when a page starts loading.
 */
public class PageStartedListeners extends ArrayList<PageStartedListeners.PageStartedListener> {

    public interface PageStartedListener {
        void run(Context context, Browser browser, String url, Bitmap favicon);
    }

    /**
     * Runs every listener in the order they were added.
     */
    public void run(Context context, Browser browser, String url, Bitmap favicon) {
        // A listener that throws stops those after it; favicon may be null and is passed on as it
        // came.
        for (PageStartedListener listener : this) {
            listener.run(context, browser, url, favicon);
        }
    }
}
