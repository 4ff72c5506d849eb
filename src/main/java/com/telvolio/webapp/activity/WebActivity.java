/*
 * Shows a Browser page for the URL in the launching intent, with an optional title bar but no
 * history toolbar. initView loads the page and registers start, error and ready listeners. These
 * switch between the loading view and a lazily inflated error overlay, and fill in the title. Both
 * the back icon and the system back key go through onBackPressed, which uses ScreenManager's
 * activity count to decide whether to open MainActivityFixup before finishing.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

public class WebActivity extends BaseActivity {

    private Browser mBrower;
    private ViewStub mErrorLayout;
    /**
     * Null until networkErrorLayout first runs; the ready listener skips it while it is null.
     */
    private View mErrorView;
    private ImageView mErrorImage;
    private RelativeLayout mNavLayout;
    private ImageView mBackAction;
    private TextView mTitle;
    private String mStrTitle;
    private Bundle mBundle;
    private String mUrl;


    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_web);
        mBrower = (Browser) findViewById(R.id.browser);
        mBrower.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        mErrorLayout = (ViewStub) findViewById(R.id.vsErrorLayout);

        // Without extras, mUrl stays null when loadUrl is called.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUrl = extras.getString(Constants.URL_PARAM);
        }

        if (!isNavLayout)
            mNavLayout.setVisibility(View.GONE);
        else {
            mTitle = (TextView) findViewById(R.id.navTitle);
            mNavLayout.setBackgroundColor(mNavColor);    //设置导航栏背景颜色

            // The title is set even when the extra is missing. The ready listener then replaces it
            // with the page title, because mStrTitle is empty.
            if (extras != null) mStrTitle = extras.getString(Constants.TITLE_PARAM);
            mTitle.setText(mStrTitle);

            mBackAction = (ImageView) findViewById(R.id.ivBack);
            mBackAction.setImageResource(ResourcesUtil.
                    getMipmapId(this, getString(R.string.nav_back_icon)));  //设置左侧返回图标

            mBackAction.setVisibility(View.VISIBLE);
            mBackAction.setOnClickListener(this);
        }

        mBrower.loadUrl(mUrl);
        mBrower.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                // A result of 0 from isNetworkAvailable means offline: a toast and the error
                // overlay take the place of the loading view.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    networkErrorLayout();
                } else if (loadingView != null) loadingView.show();
            }
        });
        mBrower.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                if (loadingView != null) loadingView.dismiss();
                networkErrorLayout();
            }
        });
        mBrower.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                if (loadingView != null) loadingView.dismiss();
                // The overlay is hidden only while the browser is on screen, and only after it has
                // been inflated at least once.
                if (browser.isShown() && mErrorView != null) mErrorView.setVisibility(View.GONE);
                if (TextUtils.isEmpty(mStrTitle)) {
                    String title = browser.getTitle();
                    if (mTitle != null) mTitle.setText(title);
                }
            }
        });
    }

    /**
     * ViewStub.inflate may run only once because the stub replaces itself. mErrorView caches the
     * inflated view, so later calls show it again.
     */
    private void networkErrorLayout() {
        if (mErrorView == null) {
            mErrorView = mErrorLayout.inflate();
            mErrorImage = (ImageView) mErrorView.findViewById(R.id.imgReload);
            mErrorImage.setOnClickListener(this);
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the Browser's handler unfiltered.
        mBrower.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                // Routed through onBackPressed so the icon gets the same activity-count handling
                // as the system back key.
                onBackPressed();
                break;
            case R.id.imgReload:
                // Makes the browser visible and reloads the current page; the ready listener hides
                // the overlay once the page is ready.
                mBrower.setVisibility(View.VISIBLE);
                mBrower.reload();
                break;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed in both pause and destroy, so the loading view is not left showing.
        if (loadingView != null) loadingView.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) loadingView.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The count is read after super.onBackPressed. When it is 1, MainActivityFixup is started
        // and this activity then finishes; with 0, or 2 and more, it only finishes; a negative
        // count takes neither branch.
        int num = ScreenManager.getScreenManager().getActivityListSize();
        if (num == 1) {
            Intent intent = new Intent(this, MainActivityFixup.class);
            startActivity(intent);
            finish();

        } else if (num > 1 || num == 0) {
            finish();
        }
    }
}
