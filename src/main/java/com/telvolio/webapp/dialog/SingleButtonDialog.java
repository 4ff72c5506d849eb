/*
 * Shows a notice in a custom layout with one button, sized to four fifths of the screen width each
 * time show is called with its texts. The constructor sets only the message and hides the other
 * lines. show fills or hides each line through setLine, so an empty text leaves no blank row. A
 * click goes to the listener, which must then dismiss the dialog itself; with no listener, the
 * click closes the dialog.
 */
package com.telvolio.webapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.utils.Utils;

/**
 * A notice with one button: title, message, site and signature lines (empty ones are hidden).
 * A null listener makes the button just close the dialog.
 */
public class SingleButtonDialog extends Dialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mMsg;
    private TextView mSite;
    private TextView mSign;
    private Button mButton;
    private View.OnClickListener mListener;

    public SingleButtonDialog(Context context, String msg, View.OnClickListener listener) {
        super(context);
        // This must come before setContentView; it removes the window's title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_single_button);
        // Clears the default window background so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mTitle = (TextView) findViewById(R.id.dialog_single_title);
        mMsg = (TextView) findViewById(R.id.dialog_single_msg);
        mSite = (TextView) findViewById(R.id.dialog_single_site);
        mSign = (TextView) findViewById(R.id.dialog_single_sign);
        mButton = (Button) findViewById(R.id.dialog_single_button);
        mListener = listener;
        mButton.setOnClickListener(this);
        // The message is set first, and the other three lines start hidden until show gives them
        // text.
        setLine(mMsg, msg);
        setLine(mTitle, null);
        setLine(mSite, null);
        setLine(mSign, null);
    }

    public void show(String title, String msg, String site, String sign, String buttonText) {
        setLine(mTitle, title);
        setLine(mMsg, msg);
        setLine(mSite, site);
        setLine(mSign, sign);
        mButton.setText(buttonText);
        // A screen 1080 pixels wide gives 864 pixels; the width is set before each showing, so it
        // follows the current screen width.
        getWindow().setLayout(Utils.screenWidth(getContext()) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        show();
    }

    private static void setLine(TextView view, String text) {
        view.setText(text);
        // A null or empty text hides the line, so it takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        } else {
            dismiss();
        }
    }
}
