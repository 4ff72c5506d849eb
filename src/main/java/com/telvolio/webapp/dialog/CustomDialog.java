package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.utils.Utils;

/**
 * A message with a cancel and an OK button (show), or with the OK button only (show2, the form
 * that must be answered). A null listener makes its button just close the dialog.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView mMsg;
    private Button mCancel;
    private Button mOk;
    private View mLine;
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mOkListener;

    public CustomDialog(Context context, String msg, String cancelText, String okText,
                        View.OnClickListener cancelListener, View.OnClickListener okListener) {
        // The texts can be set only once the private constructor has found the views.
        this(context, cancelListener, okListener);
        setTexts(msg, cancelText, okText);
    }

    /**
     * The title names the window only; the message comes with show or show2.
     */
    public CustomDialog(Context context, String title,
                        View.OnClickListener cancelListener, View.OnClickListener okListener) {
        this(context, cancelListener, okListener);
        setTitle(title);
    }

    private CustomDialog(Context context, View.OnClickListener cancelListener, View.OnClickListener okListener) {
        super(context);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom);
        // The window draws no background of its own, so only the layout's shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMsg = (TextView) findViewById(R.id.dialog_custom_msg);
        mCancel = (Button) findViewById(R.id.dialog_custom_cancel);
        mOk = (Button) findViewById(R.id.dialog_custom_ok);
        mLine = findViewById(R.id.dialog_custom_line);
        mCancelListener = cancelListener;
        mOkListener = okListener;
        mCancel.setOnClickListener(this);
        mOk.setOnClickListener(this);
    }

    private void setTexts(String msg, String cancelText, String okText) {
        mMsg.setText(msg);
        mCancel.setText(cancelText);
        mOk.setText(okText);
    }

    @Override
    public void show() {
        // Sized on every show, so the width follows the current screen, e.g. after a rotation.
        resetSize();
        super.show();
    }

    public void show(String msg, String cancelText, String okText) {
        setTexts(msg, cancelText, okText);
        // Brings back the cancel button and its divider after show2 hid them.
        mCancel.setVisibility(View.VISIBLE);
        mLine.setVisibility(View.VISIBLE);
        show();
    }

    /**
     * Only the OK button: the user cannot choose "later".
     */
    public void show2(String msg) {
        mMsg.setText(msg);
        mCancel.setVisibility(View.GONE);
        mLine.setVisibility(View.GONE);
        show();
    }

    /**
     * Four fifths of the current screen width, e.g. again after a rotation.
     */
    public void resetSize() {
        // E.g. a 1080 px wide screen gives an 864 px wide dialog.
        getWindow().setLayout(Utils.screenWidth(getContext()) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Any view other than mCancel counts as OK. A given listener replaces closing, so it must
        // dismiss the dialog itself.
        View.OnClickListener listener = v == mCancel ? mCancelListener : mOkListener;
        if (listener != null) {
            listener.onClick(v);
        } else {
            dismiss();
        }
    }
}
