/*
 * Hosts a Browser view that loads the URL passed in the launching intent, with an optional
 * navigation bar and a toolbar for back, forward, refresh and close. initView sets up the views,
 * loads the page, then registers three page listeners. On page start it shows the loading view, or
 * the error overlay when there is no network; on page error it shows the overlay; on page ready it
 * hides both, enables the back and forward buttons from the browser history and fills in the
 * title. The error overlay is inflated lazily from a ViewStub and cached in mErrorView, which the
 * listeners and onClick share.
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
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;

public class ThirdpartyActivity extends BaseActivity {

    /**
     * Set in initView; the toolbar buttons, page listeners and lifecycle callbacks all act on this
     * one Browser.
     */
    private Browser mBrower;
    private ViewStub mErrorLayout;
    /**
     * Null until the first error; networkErrorLayout inflates and caches it, and the ready
     * listener hides it only once it exists.
     */
    private View mErrorView;
    private ImageView mErrorImage;
    private RelativeLayout mNavLayout;
    private ImageView mBackAction;
    private TextView mTitle;
    /**
     * Title from the intent extras; when it is empty, the ready listener shows the page's own
     * title instead.
     */
    private String mStrTitle;
    private Bundle mBundle;
    private String mUrl;
    private ImageView img_close;
    private ImageView img_refresh;
    private ImageView img_next;
    private ImageView img_pre;

    @Override
    public void initView() {
        super.initView();
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.thirdparty_activity_web);

        img_pre = (ImageView) findViewById(R.id.img_pre);
        img_next = (ImageView) findViewById(R.id.img_next);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_pre.setOnClickListener(this);
        img_next.setOnClickListener(this);
        img_refresh.setOnClickListener(this);
        img_close.setOnClickListener(this);

        mBrower = (Browser) findViewById(R.id.browser);
        mBrower.setVideoFullView((FrameLayout) findViewById(R.id.frameLayout));
        mNavLayout = (RelativeLayout) findViewById(R.id.navLayout);
        mErrorLayout = (ViewStub) findViewById(R.id.vsErrorLayout);

        // Without extras, mUrl stays null when it is passed to loadBaseUrl.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mUrl = extras.getString(Constants.URL_PARAM);
        }

        // isNavLayout and mNavColor come from BaseActivity. When the bar is hidden, mTitle and
        // mBackAction stay null, which is why the ready listener checks mTitle.
        if (!isNavLayout)
            mNavLayout.setVisibility(View.GONE);
        else {
            mTitle = (TextView) findViewById(R.id.navTitle);
            mNavLayout.setBackgroundColor(mNavColor);    //设置导航栏背景颜色

            if (extras != null) {
                mStrTitle = extras.getString(Constants.TITLE_PARAM);
                // A missing or empty title extra leaves the text view as the layout defines it, so
                // the page title can fill it later.
                if(!TextUtils.isEmpty(mStrTitle)) mTitle.setText(mStrTitle);
            }
            mBackAction = (ImageView) findViewById(R.id.ivBack);
            mBackAction.setImageResource(ResourcesUtil.
                    getMipmapId(this, getString(R.string.nav_back_icon)));  //设置左侧返回图标

            mBackAction.setVisibility(View.VISIBLE);
            mBackAction.setOnClickListener(this);
        }

        mBrower.loadBaseUrl(mUrl);
        mBrower.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                // A result of 0 from isNetworkAvailable is treated as offline: the toast and the
                // error overlay replace the loading view for this page start.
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
                // The overlay is hidden only while the browser itself is on screen, and only if it
                // has been inflated at least once.
                if (browser.isShown() && mErrorView != null) mErrorView.setVisibility(View.GONE);
                // The arrows follow the history after each load. On the first page canGoBack is
                // false, so img_pre is disabled; after a link loads, canGoBack is true and img_pre
                // is enabled.
                if (mBrower.canGoBack()) {
                    img_pre.setEnabled(true);
                } else {
                    img_pre.setEnabled(false);
                }

                if (mBrower.canGoForward()) {
                    img_next.setEnabled(true);
                } else {
                    img_next.setEnabled(false);
                }
                if (TextUtils.isEmpty(mStrTitle)) {
                    String title = browser.getTitle();
                    if (mTitle != null) mTitle.setText(title);
                }
            }
        });
    }

    /**
     * ViewStub.inflate can run only once, so the first call inflates the overlay and sends
     * reload-image clicks to onClick; later calls only make the cached view visible again.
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
        // Every activity result is passed on to the Browser's handler unfiltered.
        mBrower.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            // Reload from the error overlay and the toolbar refresh button take the same path:
            // make the browser visible, then reload.
            case R.id.imgReload:
                mBrower.setVisibility(View.VISIBLE);
                mBrower.reload();
                break;
            case R.id.img_pre:
                // The history check guards the move in addition to the button's enabled state, so
                // a click with no entry in that direction does nothing.
                if (mBrower.canGoBack()) {
                    mBrower.goBack();
                    mBrower.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.img_next:
                if (mBrower.canGoForward()) {
                    mBrower.setVisibility(View.VISIBLE);
                    mBrower.goForward();
                }
                break;
            case R.id.img_refresh:
                mBrower.setVisibility(View.VISIBLE);
                mBrower.reload();
                break;
            case R.id.img_close:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    public void onPause() {
        // The browser pauses before the activity and resumes after it, a mirrored order.
        if (mBrower != null) {
            mBrower.onPause();
        }
        super.onPause();
        // The loading view is dismissed on pause, resume and destroy, so it is not left showing
        // across a pause or after the activity is gone.
        if (loadingView != null) loadingView.dismiss();

    }


    @Override
    public void onResume() {
        super.onResume();
        if (loadingView != null) loadingView.dismiss();
        if (mBrower != null) {
            mBrower.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingView != null) loadingView.dismiss();

    }
}
