package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

/**
 * Listeners run for an address before the browser starts to load it.
 */
public class PageBeforeStartListeners extends ArrayList<PageBeforeStartListeners.PageBeforeStartListener> {

    public interface PageBeforeStartListener {
        void run(Context context, Browser browser, String url);
    }

    /**
     * Runs every listener in the order they were added.
     */
    public void run(Context context, Browser browser, String url) {
        // A listener that throws stops those after it, and the exception reaches the browser
        // client.
        for (PageBeforeStartListener listener : this) {
            listener.run(context, browser, url);
        }
    }
}
