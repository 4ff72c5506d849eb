package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the file chosen for a page's upload field back to the Browser that asked for it.
 */
public class ActivityResult {

    private final Browser browser;

    public ActivityResult(Browser browser) {
        this.browser = browser;
    }

    /**
     * Answers the waiting upload callback with the chosen file, or null when the choice was
     * cancelled, then clears it.
     */
    public void run(int requestCode, int resultCode, Intent data) {
        if (requestCode != Browser.FILECHOOSER_RESULTCODE) {
            return;
        }
        Uri result = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (browser.mUploadMessage != null) {
            browser.mUploadMessage.onReceiveValue(result);
            browser.mUploadMessage = null;
        }
        if (browser.mUploadCallback != null) {
            browser.mUploadCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            browser.mUploadCallback = null;
        }
    }
}
