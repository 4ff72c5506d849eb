/*
 * Common base for the app's screens: onCreate registers each activity with ScreenManager, picks
 * its orientation, reads the navigation and loading settings from resources, then calls the
 * initView, initTitle and initData hooks in that order. Subclasses override those hooks, so any
 * field they read there must be set before the hooks run, while the loading dialog is made only
 * after them. The Browser callbacks and onClick have empty defaults for subclasses to override.
 */
package com.telvolio.webapp.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.LoadDialog;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.utils.SPUtils;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        Browser.WebViewJavaScripteCallback {
    protected Context mcontext;
    protected boolean isNavLayout;
    protected boolean isNavMenu;
    protected boolean isLoading;
    protected String loadGifName;
    protected boolean isFirstLoad = true;
    protected int mNavColor;
    protected LoadDialog loadingView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().addActivity(this);
        String spOrientation = (String) SPUtils.get(this, "js_orientation", "");
        boolean is_portrait = getResources().getBoolean(R.bool.is_portrait);
        // A stored js_orientation takes precedence over the is_portrait resource: 2 gives
        // landscape, 1 gives portrait, and any other non-empty value requests nothing. The
        // is_portrait resource applies only when nothing is stored.
        if (!TextUtils.isEmpty(spOrientation)) {
            if ("2".equals(spOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if ("1".equals(spOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            if (is_portrait) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        isNavLayout = getResources().getBoolean(R.bool.is_nav);
        // When is_nav is false, mNavColor stays 0 and isNavMenu stays false.
        if (isNavLayout) {
            mNavColor = ContextCompat.getColor(this, R.color.nav_color);
            isNavMenu = getResources().getBoolean(R.bool.is_nav_menu);
        }
        // Set before initView so that subclasses can use mcontext there, as AboutActivity does.
        mcontext = this;
        initView();
        initTitle();
        initData();
        // Read after the hooks, so inside initView, initTitle and initData isLoading is still
        // false and loadingView is still null.
        isLoading = getResources().getBoolean(R.bool.is_loading);
        if (isLoading) {
            loadingView = new LoadDialog(this);
            loadGifName = getResources().getString(R.string.load_animation);
        }
    }

    public void initData() {
    }

    public void initView() {
    }

    public void initTitle() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate.
        ScreenManager.getScreenManager().finishActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog when the screen leaves the foreground; the null check covers
        // is_loading being false.
        if (loadingView != null && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    @Override
    public void onScreenOrientation(String orientation) {

    }

    @Override
    public void onAwakeOtherBrowser(String url) {

    }

    @Override
    public void controlNavigatorLayout(String flag) {

    }

    @Override
    public void controlBottomTabLayout(String flag) {

    }

    @Override
    public void controlLeftMenuLayout(String state) {

    }
}
