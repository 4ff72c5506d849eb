/*
 * Stand-in for the QR code scanner activity of the zxing scanner library
 * (com.momo.zxing.activity.CaptureActivity). Scanning needs a camera, which is a device; this
 * activity only keeps the "callback" extra it was started with and hands a scan result back to
 * its caller. The result comes from deliverResult, called by a run or a test, or typed into the
 * field and confirmed with the button.
 */
package com.momo.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

    private String callback;
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = getIntent().getStringExtra("callback");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        content = new EditText(this);
        content.setHint("扫描结果");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverResult(content.getText().toString());
            }
        });
        layout.addView(content);
        layout.addView(ok);
        setContentView(layout);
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
