package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

/**
 * Listeners run when a page has finished loading.
 */
public class PageReadyListeners extends ArrayList<PageReadyListeners.PageReadyListener> {

    public interface PageReadyListener {
        void run(Context context, Browser browser, String url);
    }

    /**
     * Runs every listener in the order they were added.
     */
    public void run(Context context, Browser browser, String url) {
        // A listener that throws stops those after it, and the exception reaches the caller.
        for (PageReadyListener listener : this) {
            listener.run(context, browser, url);
        }
    }
}
