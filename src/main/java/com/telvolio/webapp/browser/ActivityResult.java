package com.telvolio.webapp.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.telvolio.webapp.commons.Constants;

/**
 * Hands the file chosen for a page's upload field, or a scan result, back to the Browser that
 * asked for it.
 */
public class ActivityResult {

    private final Browser browser;

    public ActivityResult(Browser browser) {
        this.browser = browser;
    }

    /**
     * Calls the page's callback with a scan result (QRCODE_REQUEST_CODE). Otherwise answers the waiting
     * upload callback with the chosen file, or null when the choice was cancelled, then clears it.
     */
    public void run(int requestCode, int resultCode, Intent data) {
        // A scan result with no data is dropped; "callback" names the page's JS function.
        if (requestCode == Constants.QRCODE_REQUEST_CODE && data != null) {
            final String jsCallback = data.getStringExtra("callback");
            final String content = data.getStringExtra("data");
            // Posted, so the script loads on the view's thread after this method returns.
            browser.post(new Runnable() {
                @Override
                public void run() {
                    // E.g. callback onScan and content it's give javascript:onScan('it\'s'); null
                    // content passes the text 'null'.
                    String url = "javascript:" + jsCallback + "('" + escapeJsString(content) + "')";
                    browser.loadUrl(url);
                }
            });
            return;
        }
        if (requestCode != Browser.FILECHOOSER_RESULTCODE) {
            return;
        }
        // A cancelled choice still answers the waiting callback, with null.
        Uri result = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        if (browser.mUploadMessage != null) {
            browser.mUploadMessage.onReceiveValue(result);
            browser.mUploadMessage = null;
        }
        if (browser.mUploadCallback != null) {
            // No file gives null, not an empty array.
            browser.mUploadCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            browser.mUploadCallback = null;
        }
    }

    /**
     * 转义后放入 JS 单引号字符串
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
