package com.telvolio.webapp.utils;

import android.util.Log;

/**
 * Debug log with one tag for the app.
 */
public class L {

    private static final String TAG = "webapp";

    public static void d(String msg) {
        // One fixed tag, so filtering logcat by "webapp" shows every message from the app.
        Log.d(TAG, msg);
    }
}
