package com.telvolio.webapp.browser.listeners;

import android.content.Context;

import com.telvolio.webapp.browser.Browser;

import java.util.ArrayList;

/**
 * Listeners run when the page title arrives.
 */
public class ReceivedTitleListeners extends ArrayList<ReceivedTitleListeners.ReceivedTitleListener> {

    public interface ReceivedTitleListener {
        void run(Context context, Browser browser, String title);
    }

    /**
     * Runs every listener in the order they were added.
     */
    public void run(Context context, Browser browser, String title) {
        // A listener that throws stops those after it; the title is passed on exactly as received.
        for (ReceivedTitleListener listener : this) {
            listener.run(context, browser, title);
        }
    }
}
