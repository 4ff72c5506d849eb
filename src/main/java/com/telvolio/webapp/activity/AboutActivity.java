/*
 * Shows the about screen: an optional navigation bar with a back icon, and a line giving the app
 * version. BaseActivity.onCreate calls initView after it has set isNavLayout, mNavColor and
 * mcontext, and this code reads all three.
 */
package com.telvolio.webapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

public class AboutActivity extends BaseActivity {
    private Bundle mBundle;
    private String mStrTitle = "关于";
    private TextView mTitle;
    private RelativeLayout mNavLayout;
    private ImageView mBackAction;//返回事件

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_about);
        mTitle = (TextView) findViewById(R.id.navTitle);
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        // When the is_nav resource is false the bar is hidden and no click listener is set, so
        // onClick never receives the back icon.
        if (!isNavLayout) {
            mNavLayout.setVisibility(View.GONE);
        } else {
            mTitle = (TextView) findViewById(R.id.navTitle);
            mNavLayout.setBackgroundColor(mNavColor);
            mTitle.setText(mStrTitle);
            mBackAction = (ImageView) findViewById(R.id.ivBack);
            mBackAction.setImageResource(ResourcesUtil.getMipmapId(this, getString(R.string.nav_back_icon)));
            mBackAction.setVisibility(View.VISIBLE);
            mBackAction.setOnClickListener(this);
        }

        TextView tv_code = (TextView) findViewById(R.id.tv_code);
        String versionName = Utils.longVersionName(mcontext);
        String inside_version_code = getResources().getString(R.string.inside_version_code);
        // The text is a leading space, then V, then the long version name, then the suffix
        // resource; for example, name 1.2.3 and suffix _b give " V1.2.3_b".
        String about = " V" + versionName + inside_version_code;
        tv_code.setText(about);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }
}
