/*
 * Stand-in for the QR code scanner activity of the zxing scanner library
 * (com.momo.zxing.activity.CaptureActivity). Scanning needs a camera, which is a device; this
 * activity only keeps the "callback" extra it was started with and hands the scan result that a
 * run or a test gives to deliverResult back to its caller.
 */
package com.momo.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    private String callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = getIntent().getStringExtra("callback");
    }

    /**
     * Returns the scanned text to the caller: extras "callback" (as started) and "data".
     */
    public void deliverResult(String data) {
        Intent result = new Intent();
        result.putExtra("callback", callback);
        result.putExtra("data", data);
        setResult(RESULT_OK, result);
        finish();
    }
}
