/*
 * Shows the text of a push message, with an optional navigation bar whose title comes from the
 * intent extras. Pressing back finishes the screen, and when ScreenManager reports exactly one
 * activity it also opens MainActivityFixup.
 */
package com.telvolio.webapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.ResourcesUtil;

public class MessageActivity extends BaseActivity{
    private TextView mTitle;
    private ImageView mBackAction;
    private String mStrTitle;
    private RelativeLayout mNavLayout;
    private Bundle mBundle;
    private TextView tv_msg;
    private String pushMessage;

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_message);
        mTitle      = (TextView) findViewById(R.id.navTitle);
        tv_msg      = (TextView)findViewById(R.id.msg);
        mNavLayout  = (RelativeLayout) findViewById(R.id.navLayout);
        Bundle bundle = getIntent().getExtras();
        // Without extras, the title and message stay null and the message view shows nothing.
        if (bundle != null) {
            mStrTitle = bundle.getString(Constants.TITLE_PARAM);
            pushMessage = bundle.getString(Constants.PUSH_MESSAGE);
        }
        // isNavLayout and mNavColor are inherited fields, and mNavColor colors the bar only when
        // it is shown.
        if (!isNavLayout){
            mNavLayout.setVisibility(View.GONE);
        }else{
            mTitle = (TextView)findViewById(R.id.navTitle);
            mNavLayout.setBackgroundColor(mNavColor);
            if (bundle != null) {
                mStrTitle = bundle.getString(Constants.TITLE_PARAM);
            }
            mTitle.setText(mStrTitle);
            mBackAction = (ImageView) findViewById(R.id.ivBack);
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            // The back icon routes through onClick to onBackPressed, so the arrow and the hardware
            // key behave the same.
            mBackAction.setOnClickListener(this);
        }
        tv_msg.setText(pushMessage);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ivBack:
                onBackPressed();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The count is read after super.onBackPressed. When it is exactly one, the main screen is
        // started before finishing, so leaving a message opened on its own lands on
        // MainActivityFixup.
        int num = ScreenManager.getScreenManager().getActivityListSize();
        if (num == 1){
            Intent intentMain = new Intent(this,MainActivityFixup.class);
            startActivity(intentMain);
            finish();
        }else if (num > 1 || num == 0){
            finish();
        }
    }
}
