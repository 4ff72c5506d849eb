/*
 * Hosts a Browser web view in a fragment, with an optional navigation bar, pull-to-refresh and an
 * error overlay. onCreate reads the URL, the fixed title and the first-load flag from the
 * arguments. onCreateView inflates the layout once, and initView wires the views and page
 * listeners and starts loading the URL. The page start, ready, error, title and progress listeners
 * share the flags isFirstLoad, isPullRefreshAction and isBack. Through those flags they drive the
 * loading dialog, the refresh header, the error layout, the title and the left button, which
 * switches between menu and back. The fragment is also passed to the Browser through setJsCallback
 * and answers the orientation, navigation bar, bottom tab, left menu and other-browser requests,
 * plus string events from EventBus.
 */
package com.telvolio.webapp.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.dialog.BrowserListDialog;
import com.telvolio.webapp.modes.CheckUpdate;
import com.telvolio.webapp.modes.NavMenuConfig;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.views.ActionMenuPopuWindow;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class WebFragmentFixup extends BaseFragment implements AdapterView.OnItemClickListener, OnTabReselectListener, PtrHandler, View.OnLongClickListener {
    private static final String TAG = "webfragmentfixup";
    /**
     * 是否为首次加载
     */
    private boolean isFirstLoad = true;
    /**
     * Set to true each time a page starts loading.
     */
    private boolean showDialogFlag;
    public Browser browser;
    private PtrClassicFrameLayout mSwipeLayout;
    /**
     * 是否为下拉刷新动作
     */
    private boolean isPullRefreshAction;
    /**
     * 传递过来的URL
     */
    private String url;
    /**
     * 网络错误
     */
    private View layoutError;
    private ImageView imgReload;
    private MainActivityFixup mMainActivity;

    /**
     * 传递过来的标题
     */
    private String titleText = "";

    /**
     * 是否传入了固定标题
     */
    private boolean isTitle = true;
    private RelativeLayout mNavigateLayout;
    private ImageView share;
    /**
     * Read from a resource flag in initView; it decides whether the swipe layout is enabled at
     * all.
     */
    private boolean is_Refresh;
    private ActionMenuPopuWindow popuWindow;
    /**
     * 是否返回
     */
    private boolean isBack = false;
    private ImageView mLeftMenu;
    /**
     * Resource flag that decides whether the left button stays visible with the menu icon when
     * there is no history to go back to.
     */
    private boolean isLeftMenu;

    public static WebFragmentFixup newInstance() {
        return new WebFragmentFixup();
    }

    /**
     * Does nothing until initView has assigned browser.
     */
    public void setBrowserLayerType(int layerType) {
        if (browser != null) {
            browser.setLayerType(layerType, null);
        }
    }

    public WebFragmentFixup() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only attach to a MainActivityFixup; any other host
        // throws ClassCastException here.
        mMainActivity = (MainActivityFixup) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so string events keep arriving while the
        // view is destroyed and recreated.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The popup menu is built only when arguments exist and the nav menu is enabled; this
            // fragment is handed to it as its callback.
            if (isNav && isNavMenu && mNavMenuConfig != null) {
                popuWindow = new ActionMenuPopuWindow(getContext(), mNavMenuConfig.getNavigtionMenu());
                popuWindow.onEventCallback(this);
            }
            // An absent key yields false, which overrides the field's initial true.
            isFirstLoad = bundle.getBoolean(Constants.IS_FIRST_LOAD);
            titleText = bundle.getString(Constants.TITLE_PARAM);
            //只有标题为空才默认显示为动态的标题
            if (TextUtils.isEmpty(titleText))
                isTitle = false;
            // The URL is only stored here; initView loads it, and hideChangeLeft and onTabReselect
            // compare against it.
            url = bundle.getString(Constants.URL_PARAM);

        }
    }

    /**
     * On back key down, this steps back in web history when possible and then refreshes the left
     * button. Returning false leaves the key event unconsumed, so other handlers still see it.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (canGoback()) {
                    browser.goBack();
                }
                hideChangeLeft();
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (mRootView != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeView(mRootView);
            }
        } else {
            Log.d("tag", "fragment oncreate()()()()---------------------------------------");
            mRootView = inflater.inflate(R.layout.fragment_web, container, false);
            initView(mRootView);
        }
        return mRootView;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        // getView() is non-null only after onCreateView has returned, so this must not run
        // earlier.
        title = (TextView) getView().findViewById(R.id.navTitle);
        title.setText(titleText);

    }

    @Override
    protected void initView() {

    }


    @Override
    protected void initView(View v) {
        // With the bar off, mNavigateLayout, mLeftMenu and share stay null; hideChangeLeft and
        // controlNavigatorLayout check isNav before touching them.
        if (!isNav) {
            v.findViewById(R.id.navLayout).setVisibility(View.GONE);
        } else {
            mNavigateLayout = (RelativeLayout) v.findViewById(R.id.navLayout);
            mNavigateLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.nav_color));
            // The share button appears only when the menu config has at least one entry.
            if (isNavMenu && mNavMenuConfig != null && !mNavMenuConfig.getNavigtionMenu().isEmpty()) {
                share = (ImageView) v.findViewById(R.id.share);
                share.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.nav_right_icon)));
                share.setOnClickListener(this);
                share.setVisibility(View.VISIBLE);
            }
            isLeftMenu = getResources().getBoolean(R.bool.is_left_menu);
            mLeftMenu = (ImageView) v.findViewById(R.id.ivOpenLeft);
            mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.nav_left_icon)));
            if (isLeftMenu) {
                mLeftMenu.setVisibility(View.VISIBLE);
            } else {
                mLeftMenu.setVisibility(View.GONE);
            }
            mLeftMenu.setOnClickListener(this);
        }
        browser = (Browser) v.findViewById(R.id.browser);
        // 隐藏右侧滚动条
        browser.getView().setVerticalScrollBarEnabled(false);

        browser.setJsCallback(this);
        // The container for full-screen video comes from the activity's layout, not from this
        // fragment's layout.
        browser.setVideoFullView((FrameLayout) getActivity().findViewById(R.id.frameLayout));

        layoutError = v.findViewById(R.id.layoutError);
        imgReload = (ImageView) v.findViewById(R.id.imgReload);
        imgReload.setOnClickListener(this);
        browser.loadUrl(url);
        browser.getView().setOnKeyListener(backlistener);//监听返回事件，如果有上一条url记录则goBack

        mSwipeLayout = (PtrClassicFrameLayout) v.findViewById(R.id.id_swipe_ly);
        is_Refresh = getResources().getBoolean(R.bool.is_Refresh);
        // The resource flag switches pull-to-refresh on or off; checkCanDoRefresh then decides per
        // gesture whether a pull may start.
        mSwipeLayout.setEnabled(is_Refresh);
        mSwipeLayout.setPtrHandler(this);
        mSwipeLayout.setBackgroundColor(Color.WHITE);


        // When a page finishes, this resets the refresh state. Only the first finished load posts
        // CheckUpdate(1), and the page-error listener does the same, so the check fires once
        // whether the first load succeeds or fails. The loading dialog is dismissed only while
        // resumed, the error layout is hidden only if the browser is shown, and the page's
        // appFinishiLoad script is then run in a posted task.
        browser.pageReadyListeners.add(new PageReadyListeners.PageReadyListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                }
                Log.d(TAG, "browser.pageReadyListeners------" + url);
                isFirstLoad = false;
                mSwipeLayout.refreshComplete();
                isPullRefreshAction = false;
                if (loadingView != null && isResumed()) {
                    loadingView.dismiss();
                }
                if (browser.isShown()) {
                    layoutError.setVisibility(View.GONE);
                }
                browser.post(new Runnable() {
                    @Override
                    public void run() {
                        browser.loadUrl("javascript:appFinishiLoad()");
                    }
                });

            }
        });


        browser.pageStartedListeners.add(new PageStartedListeners.PageStartedListener() {
            @Override
            public void run(Context context, Browser browser, String url, Bitmap favicon) {
                Log.d(TAG, "browser.pageStartedListeners------" + url);
                // A result of 0 is treated as no network. Otherwise the loading dialog is skipped
                // during a pull refresh, because the header already shows progress, and on the
                // first load.
                if (Utils.isNetworkAvailable(context) == 0) {
                    Utils.showToast(context, "暂无网络");
                    mSwipeLayout.refreshComplete();
                } else {
                    if (loadingView != null && !isPullRefreshAction && !isFirstLoad) {
                        Log.d(TAG, "run: loadingView.show()------------");
                        loadingView.show();
                    }
                }
                showDialogFlag = true;
            }
        });


        browser.pageErrorListeners.add(new PageErrorListeners.PageErrorListener() {
            @Override
            public void run(Context context, Browser browser, String url) {
                Log.d(TAG, "browser.pageErrorListeners------" + url);
                if (isFirstLoad) {
                    EventBus.getDefault().post(new CheckUpdate(1));
                }
                isFirstLoad = false;
                if (loadingView != null) {
                    loadingView.dismiss();
                }
                mSwipeLayout.refreshComplete();
                if (!layoutError.isShown()) {
                    layoutError.setVisibility(View.VISIBLE);
                }

            }
        });

        // Page titles replace the header text only when no fixed title was passed in the
        // arguments.
        browser.receivedTitleListeners.add(new ReceivedTitleListeners.ReceivedTitleListener() {
            @Override
            public void run(Context context, Browser browser, String titleStr) {
                if (!isTitle) {
                    titleText = titleStr;
                    title.setText(titleText);
                }
            }
        });

        browser.pageProgressListeners.add(new PageProgressListeners.PageProgressListener() {
            @Override
            public void run(Context context, Browser browser, int progress) {
                Log.d(TAG, "onProgressChanged: ----------" + progress);
                // History can change during a load, so each progress update recomputes the back or
                // menu icon.
                hideChangeLeft();
            }
        });
        browser.setOnLongClickListener(this);
    }

    /**
     * Shows the back icon when history exists and the current URL differs from the starting url.
     * Otherwise it shows the menu icon if the left menu is configured, or hides the button.
     * Example: start at A and open B; canGoBack is true and B differs from A, so the back icon
     * shows and isBack is true. Back at A the URLs match, so the menu icon returns.
     */
    private void hideChangeLeft() {
        if (isNav) {
            if (canGoback() && !url.equals(browser.getUrl())) {
                mLeftMenu.setVisibility(View.VISIBLE);
                mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.nav_back_icon)));
                isBack = true;
            } else {
                if (isLeftMenu) {
                    isBack = false;
                    mLeftMenu.setImageResource(ResourcesUtil.getMipmapId(getContext(), getString(R.string.nav_left_icon)));
                } else {
                    mLeftMenu.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initData() {

    }

    public Browser getBrowser() {
        return browser;
    }

    public void setBrowser(Browser browser) {
        this.browser = browser;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded to the browser's activityResult handler; a result arriving
        // before initView would hit a null browser.
        browser.activityResult.run(requestCode, resultCode, data);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull may start only while browser.top is zero or less.
        return browser.top <= 0;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "暂无网络");
            mSwipeLayout.refreshComplete();
        } else {
            isPullRefreshAction = true;
            // When the current URL equals Browser.errorUrl, the browser goes back rather than
            // reloading that URL.
            if (browser != null && Browser.errorUrl.equals(browser.getUrl())) {
                browser.goBack();
            } else if (browser != null) {
                Log.d(TAG, "onRefreshBegin: browser.reload()--------------");
                browser.reload();
            }
        }
    }


    /**
     * Reselecting the tab reloads the fragment's starting url only when the current URL differs
     * from getmOriginalUrl(). Setting the pull flag keeps the loading dialog from showing for this
     * load.
     */
    @Override
    public void onTabReselect() {
        if (browser != null) {
            String currentUrl = browser.getUrl();
            if (!TextUtils.isEmpty(currentUrl)) {
                if (!browser.getmOriginalUrl().equals(currentUrl)) {
                    isPullRefreshAction = true;
                    Log.d(TAG, "onTabReselect: mSwipeLayout.autoRefresh------------");
                    browser.loadUrl(url);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgReload:
                // The browser is shown and re-initialised before reloading, so the reload starts
                // from a fresh setup.
                browser.setVisibility(View.VISIBLE);
                browser.initBrowser(context, null);
                browser.reload();
                break;
            case R.id.ivOpenLeft:
                if (isBack) {
                    browser.goBack();
                    hideChangeLeft();
                } else {
                    mMainActivity.openLeftMenu();
                }
                break;
            // The popup exists only if it was built in onCreate; the -5 y offset pulls it slightly
            // up over the bar.
            case R.id.share:
                if (popuWindow != null) {
                    popuWindow.showAsDropDown(share, 0, -5);
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the config list directly, so the popup must list items in the same
        // order as the config.
        NavMenuConfig.NavigtionMenu itemData = mNavMenuConfig.getNavigtionMenu().get(position);
        switch (itemData.getId()) {
            // Share uses the page description, or the page title when the description is empty,
            // and passes the launcher icon's resource id as a string.
            case 100:
                String browserTitle = browser.getTitle();
                String content = browser.description;
                if (TextUtils.isEmpty(content)) content = browserTitle;
                L.d(content);
                String targetUrl = browser.getUrl();
                ShareItem shareItem = new ShareItem(browserTitle, content, String.valueOf(R.mipmap.ic_launcher), targetUrl);
                OverrideUrlUtils.share(context, shareItem);

                break;
            case 200:
                OverrideUrlUtils.qrcoderWithCallback(getContext());
                break;
        }
        // The popup is dismissed after every item, including ids that match no case.
        popuWindow.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog left open from a load while paused is dismissed when the fragment comes back.
        if (loadingView != null) {
            loadingView.dismiss();
        }

        if (browser != null) browser.onResume();
    }

    @Override
    public void onPause() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        if (browser != null)
            browser.onPause();
        super.onPause();
    }

    public boolean canGoback() {
        // Returns false until a browser exists.
        return browser != null ? browser.canGoBack() : false;
    }


    @Override
    public void onDestroyView() {
        if (loadingView != null) {
            loadingView.dismiss();
        }
        super.onDestroyView();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onScreenOrientation(String orientation) {
        // "2" sets landscape and "1" portrait; any other value changes nothing but is still saved
        // under js_orientation.
        if ("2".equals(orientation))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
        if ("1".equals(orientation))
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
        SPUtils.put(context, "js_orientation", orientation);
    }

    @Override
    public void onAwakeOtherBrowser(final String url) {
        final BrowserListDialog browserListDialog = new BrowserListDialog();
        // The URL is set in a task posted to the browser's thread; an empty argument falls back to
        // the browser's current URL.
        browser.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    browserListDialog.setUrl(browser.getUrl());
                } else {
                    browserListDialog.setUrl(url);
                }
            }
        });
        browserListDialog.show(getFragmentManager(), "browserListDialog");
    }

    @Override
    public void controlNavigatorLayout(final String flag) {
        if (isNav && mNavigateLayout != null) {
            mNavigateLayout.post(new Runnable() {
                @Override
                public void run() {
                    // "0" hides the bar, any other non-empty flag shows it, and an empty flag
                    // toggles it; the change is posted to the view's thread.
                    if (!TextUtils.isEmpty(flag)) {
                        if (flag.equals("0")) {
                            mNavigateLayout.setVisibility(View.GONE);
                        } else {
                            mNavigateLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (mNavigateLayout.getVisibility() == View.GONE) {
                            mNavigateLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNavigateLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void controlBottomTabLayout(String flag) {
        // Forwarded to the activity only when the bottom menu resource flag is true.
        if (getResources().getBoolean(R.bool.is_bottom_menu)) {
            mMainActivity.controlBottomTabLayout(flag);
        }
    }

    @Override
    public void controlLeftMenuLayout(String state) {
        if (getResources().getBoolean(R.bool.is_left_menu)) {
            // "1" opens and "0" closes the left menu; other states do nothing.
            if ("1".equals(state)) {
                mMainActivity.openLeftMenu();
            }
            if ("0".equals(state)) {
                mMainActivity.closeLeftMenu();
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so default handling still runs.
        return false;
    }

    @MainThread
    public void onEventMainThread(String str) {
        // "clearCache" is checked on its own, outside the if-else chain below. "splashOk1" and
        // "guideOk1" show the loading dialog only while the first load is still pending, and
        // "splashOk2" does nothing.
        if (str.equals("clearCache")) {
            OverrideUrlUtils.cleanCache(context, browser);
        }
        if (str.equals("splashOk1")) {
            if (isFirstLoad) {
                if (loadingView != null)
                    loadingView.show();
            }
        } else if (str.equals("splashOk2")) {
        } else if (str.equals("guideOk1")) {
            if (isFirstLoad && loadingView != null) {
                loadingView.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
