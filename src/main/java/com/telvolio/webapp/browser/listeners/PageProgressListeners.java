package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

/**
 * Listeners run when the load progress (0 to 100) changes.
 */
public class PageProgressListeners extends ArrayList<PageProgressListeners.PageProgressListener> {

    public interface PageProgressListener {
        void run(Context context, Browser browser, int progress);
    }

    /**
     * Runs every listener in the order they were added.
     */
    public void run(Context context, Browser browser, int progress) {
        // Called on every progress step, so each listener should return quickly.
        for (PageProgressListener listener : this) {
            listener.run(context, browser, progress);
        }
    }
}
