/*
 * Wraps an SDK WebView that every constructor configures through initBrowser, installing the page,
 * download and chrome clients and a native bridge that page scripts reach as local_telvolio_obj.
 * Bridge methods take JSON or plain strings from the page and check resource flags and required
 * fields. They then hand the work to OverrideUrlUtils, Utils or the host's
 * WebViewJavaScripteCallback, or show a toast when a check fails. Answers go back to the page as
 * "javascript:" URLs, which the overridden loadUrl turns into evaluateJavascript calls so the
 * recorded page address stays unchanged. Location requests keep the page's callback name in a
 * field until the shared listener receives a fix.
 */
package com.telvolio.webapp.browser;

import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.listeners.PageBeforeStartListeners;
import com.telvolio.webapp.browser.listeners.PageErrorListeners;
import com.telvolio.webapp.browser.listeners.PageProgressListeners;
import com.telvolio.webapp.browser.listeners.PageReadyListeners;
import com.telvolio.webapp.browser.listeners.PageStartedListeners;
import com.telvolio.webapp.browser.listeners.ReceivedTitleListeners;
import com.telvolio.webapp.ke.R;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.utils.L;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.ResourcesUtil;
import com.telvolio.webapp.utils.Utils;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Browser extends WebView {

    public final ActivityResult activityResult = new ActivityResult(this);

    public Context context;

    public MainApplication application = null;

    /**
     * Listener groups are public, final and created once per browser, so code holding a Browser
     * can add to them without null checks.
     */
    public final PageBeforeStartListeners pageBeforeStartListeners = new PageBeforeStartListeners();
    public final PageStartedListeners pageStartedListeners = new PageStartedListeners();
    public final PageReadyListeners pageReadyListeners = new PageReadyListeners();
    public final PageErrorListeners pageErrorListeners = new PageErrorListeners();
    public final ReceivedTitleListeners receivedTitleListeners = new ReceivedTitleListeners();
    public final PageProgressListeners pageProgressListeners = new PageProgressListeners();

    public ValueCallback<Uri> mUploadMessage;

    public ValueCallback<Uri[]> mUploadCallback;
    public static int FILECHOOSER_RESULTCODE = 1001;
    public final static String errorUrl = "file:///android_asset/error.html";
    /**
     * Set by the page through getDescription and overwritten on each call; empty until a script
     * calls it.
     */
    public String description = "";
    /**
     * Defaults to utf-8 and is rewritten by getCharset, which also falls back to utf-8 on empty
     * input.
     */
    public String charset = "utf-8";
    /**
     * Last vertical scroll offset in pixels, kept current by onScrollChanged.
     */
    public int top;
    /**
     * Last address given to loadUrl that was not a script; loadBaseUrl and script calls leave it
     * unchanged.
     */
    private String mOriginalUrl;
    /**
     * Still null while initBrowser runs, so the chrome client first gets null and receives the
     * real container only through setVideoFullView.
     */
    private FrameLayout mVideo_fullView;
    public boolean isQRCodeJSCallback;
    public BrowserChromeClient browserChromeClient;
    /**
     * Name of the page function that receives the next location fix; getLocation sets it and the
     * fix reads it, so a later request replaces an earlier pending one.
     */
    private String callbackLocation;
    /**
     * Host hook for layout and orientation requests; when unset, the bridge methods that use it do
     * nothing after their flag checks pass.
     */
    private WebViewJavaScripteCallback jsCallback;
    /**
     * Created on the first location request and used by the listener to unregister itself.
     */
    private LocationManager mLocationManager;

    public String getmOriginalUrl() {
        return mOriginalUrl;
    }

    public void setmOriginalUrl(String mOriginalUrl) {
        this.mOriginalUrl = mOriginalUrl;
    }

    /**
     * Each constructor keeps the context and runs initBrowser, passing attrs so XML attributes can
     * be read; this code-only form passes null.
     */
    public Browser(Context context) {
        super(context);
        this.context = context;
        initBrowser(context, null);
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initBrowser(context, attrs);
    }

    public Browser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initBrowser(context, attrs);
    }

    /**
     * privateBrowsing goes only to the SDK constructor; initBrowser treats this form like the
     * others.
     */
    public Browser(Context context, AttributeSet attributeSet, int defStyle, boolean privateBrowsing) {
        super(context, attributeSet, defStyle, privateBrowsing);
        this.context = context;
        initBrowser(context, attributeSet);
    }

    /**
     * 记录当前的纵向滚动位置
     *
     * @param l
     * @param t
     * @param oldl
     * @param oldt
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        top = t;
    }

    @Override
    public void loadUrl(String url) {
        // A null url skips this branch and goes straight to the superclass. Example:
        // "javascript:f(1)" runs "f(1)".
        if (url != null && url.startsWith("javascript:")) {
            // A script call runs in the page and leaves the page address the original one.
            evaluateJavascript(url.substring("javascript:".length()), null);
            return;
        }
        super.loadUrl(url);
        // Recorded after the load starts, so getmOriginalUrl reflects the newest page request.
        mOriginalUrl = url;
    }

    public void loadBaseUrl(String baseUrl) {
        // Loads without updating mOriginalUrl and without stripping a javascript: prefix.
        super.loadUrl(baseUrl);
    }

    /**
     * 初始化webView 浏览器
     */
    public void initBrowser(Context context, AttributeSet attrs) {
        // The cast requires the application object to be MainApplication; any other type throws
        // ClassCastException during construction.
        application = (MainApplication) context.getApplicationContext();
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //允许媒体无需用户手势自动播放
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        //添加js调用Native接口
        addJavascriptInterface(new InJavaScriptLocalObj(), "local_telvolio_obj");
        // Stays true when there are no XML attributes or the isCache attribute is absent.
        boolean isCache = true;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.my_brower);
            isCache = typedArray.getBoolean(R.styleable.my_brower_isCache, true);
            typedArray.recycle();
        }
        cacheControl(isCache);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(getContext().getDir("database", Context.MODE_PRIVATE).getPath());
        // Limit of 20 MB, that is 1024 * 1024 * 20 = 20971520 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        // Geolocation data shares the same private database directory as the DOM database.
        webSettings.setGeolocationDatabasePath(getContext().getDir("database",
                Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        String oldUA = webSettings.getUserAgentString();
        // Swaps one product token in the agent string for MyBrowser; if the token is absent the
        // agent stays unchanged.
        String newUA = oldUA.replace("QQBrowser", "MyBrowser");
        webSettings.setUserAgentString(newUA);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The clients are set after every setting, and the chrome client is kept in a field so
        // setVideoFullView can reach it later.
        setWebViewClient(new BrowserClient(this));
        setDownloadListener(new BrowserDownLoadListener(context));
        browserChromeClient = new BrowserChromeClient(this, mVideo_fullView);
        this.setWebChromeClient(browserChromeClient);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // With history, back goes one page back; inside MainActivityFixup the key also reaches the
        // superclass and its result is returned, elsewhere the event is consumed with true. Any
        // other key, or back with no history, goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && canGoBack()) {
            Log.d("TAG", getUrl());
            goBack();
            if (context instanceof MainActivityFixup) {
                flag = super.onKeyDown(keyCode, event);
            } else {
                flag = true;
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Call only after construction, since browserChromeClient is created in initBrowser; updates
     * both the field and the chrome client.
     */
    public void setVideoFullView(FrameLayout video_fullView){
        this.mVideo_fullView = video_fullView;
        browserChromeClient.setVideoFullView(mVideo_fullView);
    }

    /**
     * 清除缓存
     * @param context  上下文
     * @param folder  缓存目录
     * @param numDays   早于该时间修改的文件将被删除
     * @return 删除的文件数
     */
    public static int clearCacheFolder(Context context, File folder, long numDays) {
        // The two database names are removed on every call, including each recursive call made for
        // a subfolder.
        try {
            //清除数据库缓存
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int deletedFiles = 0;
        // A null or non-directory folder yields 0 after the database step.
        if (folder != null && folder.isDirectory()) {
            try {
                // If listFiles returns null the loop throws inside the try, so the error is
                // printed and the count so far is returned.
                for (File child : folder.listFiles()) {
                    if (child.isDirectory()) {
                        // Subfolders are emptied first so the folder itself can then be deleted,
                        // since File.delete fails on a non-empty directory.
                        deletedFiles += clearCacheFolder(context, child, numDays);
                    }
                    // lastModified is milliseconds since the epoch, so numDays acts as a cutoff
                    // time: with numDays 1000, a file modified at 999 is deleted and one at 1000
                    // is kept.
                    if (child.lastModified() < numDays) {
                        if (child.delete()) {
                            // Only successful deletes count; a subfolder adds the files deleted
                            // below it, plus one if the folder itself goes.
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    /**
     * 设置缓存模式（缓存始终开启，参数未被使用）
     *
     * @param iscache
     */
    public void cacheControl(boolean iscache) {
        WebSettings webSettings = getSettings();
        boolean useCache = true;
        if (useCache) {
            // A nonzero result from Utils.isNetworkAvailable selects LOAD_NO_CACHE, and zero
            // selects LOAD_CACHE_ONLY so stored copies are shown offline; the mode is chosen at
            // call time and does not follow later connectivity changes.
            if (Utils.isNetworkAvailable(getContext()) != 0) {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            } else {
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            }
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // App cache and database storage both follow useCache, which is true here.
        webSettings.setAppCacheEnabled(useCache);
        webSettings.setDatabaseEnabled(useCache);
    }

    public void setJsCallback(WebViewJavaScripteCallback jsCallback) {
        this.jsCallback = jsCallback;
    }

    /**
     * Implemented by the host screen; each method receives the raw string the page passed, once
     * the bridge's feature flags allow the call.
     */
    public interface WebViewJavaScripteCallback {
        void onScreenOrientation(String orientation);

        void onAwakeOtherBrowser(String url);

        void controlNavigatorLayout(String msg);

        void controlBottomTabLayout(String msg);

        void controlLeftMenuLayout(String s);
    }

    /**
     * Only methods marked JavascriptInterface can be called by scripts; they run off the UI
     * thread, which is why view work here goes through post.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void getDescription(String content) {
            L.d("====>html=" + content);
            description = content;
        }

        @JavascriptInterface
        public void getCharset(String content) {
            L.d("====>html=" + content);
            if (TextUtils.isEmpty(content)) {
                charset = "utf-8";
            } else {
                // Example: "text/html; charset=gbk" has the key at index 11, so substring(11 + 8)
                // gives "gbk"; a plain "gbk" has no key and is used whole.
                String key = "charset=";
                if (!content.contains(key)) {
                    charset = content;
                } else {
                    int index = content.indexOf(key);
                    charset = content.substring(index + key.length());
                }
            }
        }

        /**
         * 分享接口
         */
        @JavascriptInterface
        public void share(String shareJson) {
            final Gson gson = new Gson();
            Log.d("browserlog", "share: " + shareJson);
            try {
                // JSON that parses to null makes the field access throw, which lands in the catch
                // and shows the format toast.
                final ShareItem shareItem = gson.fromJson(shareJson, ShareItem.class);
                // Content is checked before title, so a request missing both reports only the
                // content.
                if (shareItem.content == null || shareItem.content.equals("")) {
                    Utils.showToast(context, "分享内容不能为空！");
                    return;
                }
                if (shareItem.title == null || shareItem.title.equals("")) {
                    Utils.showToast(context, "分享标题不能为空！");
                } else {
                    // Sharing runs on the view's thread through post once both fields are present.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            OverrideUrlUtils.share(context, shareItem);
                        }
                    });
                }
            } catch (Exception ex) {
                Utils.showToast(context, "分享数据格式错误！");
            }
        }

        /**
         * 支付
         */
        @JavascriptInterface
        public void payType(final String order, String jsonString) {
            try {
                // The order string is checked before the JSON is parsed, then stored as the
                // model's forwardurl for OverrideUrlUtils.pay.
                if (order == null || order.equals("")) {
                    Utils.showToast(context, "支付所用串不能为空（具体生成方式请参考相关平台的技术文档！");
                    return;
                }
                Gson gson = new Gson();
                final PayModel payModel = gson.fromJson(jsonString, PayModel.class);
                // Pay type and callback method are both required; the first missing one stops with
                // its own toast.
                if (payModel.getPaytype() == null || payModel.getPaytype().equals("")) {
                    Utils.showToast(context, "支付类型不能为空！");
                    return;
                }
                if (payModel.getCallbackMethod() == null || payModel.getCallbackMethod().equals("")) {
                    Utils.showToast(context, "支付完成之后回调方法不能为空！");
                    return;
                }
                payModel.setForwardurl(order);
                // Unlike share and login, this call is made directly on the bridge thread, without
                // post.
                OverrideUrlUtils.pay(context, Browser.this, payModel);
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showToast(context, "支付数据格式错误！");
            }
        }


        /**
         * 登录
         */
        @JavascriptInterface
        public void login(final String loginStr) {
            Gson gson = new Gson();
            try {
                final LoginItem loginItem = gson.fromJson(loginStr, LoginItem.class);
                // Needs a platform plus at least one of forwardurl or callbackMethod; for example,
                // a platform with an empty forwardurl and callbackMethod "done" passes.
                if (loginItem.platform == null || loginItem.platform.equals("")) {
                    Utils.showToast(context, "登录平台不能为空！");
                    return;
                }
                if ((loginItem.forwardurl == null || loginItem.forwardurl.equals(""))
                        && (loginItem.callbackMethod == null || loginItem.callbackMethod.equals(""))) {
                    Utils.showToast(context, "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！");
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        OverrideUrlUtils.login(context, Browser.this, loginItem);
                    }
                });
            } catch (Exception ex) {
                Utils.showToast(context, "登录数据格式错误！");
            }
        }

        @JavascriptInterface
        public void qrcoderWithCallback() {
            // The scanner opens only when Utils.getUserPermission returns false for the camera
            // permission.
            if (!Utils.getUserPermission(context, Manifest.permission.CAMERA)) {
                OverrideUrlUtils.qrcoderWithCallback(context);
            }
        }

        /**
         * 清除缓存
         */
        @JavascriptInterface
        public void cleanCache(){
            OverrideUrlUtils.cleanCache(context,Browser.this);
        }

        /**
         * 打开本地下载文件列表
         */
        @JavascriptInterface
        public void openDownLoadFile() {
            try {
                // ResourcesUtil looks up the flag by name; an id of 0 or less means it is not
                // defined, and the activity opens only when the flag is true.
                int id = ResourcesUtil.getBooleanId(context, "download_file");
                if (id > 0 && context.getResources().getBoolean(id)) {
                    DownLoadManageActivity.openDownLoadManageActivity(context);
                }
            } catch (Resources.NotFoundException ex) {
                Utils.showToast(context, "未找到下载文件！");
                ex.printStackTrace();
            }
        }

        /**
         * 调用本地下载方式
         *
         * @param url
         */
        @JavascriptInterface
        public void downloadFile(String url) {
            // Each call creates a new listener to pass the url to downLoadFileByJS; the listener
            // set in initBrowser is not reused.
            BrowserDownLoadListener listener = new BrowserDownLoadListener(context);
            listener.downLoadFileByJS(url);
        }


        @JavascriptInterface
        public void hasQRCodeCallback() {
            // Sets the public flag that other code can read; nothing in this class clears it.
            isQRCodeJSCallback = true;
            if (isQRCodeJSCallback) {
                L.d("callback");
            }
        }

        /**
         * 版本号
         */
        @JavascriptInterface
        public String getBuild() {
            // Reads the inside_version_code string resource and returns it to the script
            // unchanged.
            return context.getResources().getString(com.telvolio.knhmkii.R.string.inside_version_code);
        }

        /**
         * 设置屏幕展示方向
         *
         * @param orientation
         */
        @JavascriptInterface
        public void setScreenOrientation(String orientation) {
            // The is_js_screen flag gates the call; when it is false a toast shows, otherwise an
            // empty orientation returns silently and a missing jsCallback drops the request.
            boolean isJsScreen = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_js_screen);
            if (isJsScreen) {
                if (TextUtils.isEmpty(orientation)) {
                    return;
                }
                if (jsCallback != null) {
                    jsCallback.onScreenOrientation(orientation);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }

        }

        /**
         * 唤醒其它浏览器
         *
         * @param intentUrl
         */
        @JavascriptInterface
        public void awakeOtherWebview(String intentUrl) {
            // Unlike setScreenOrientation, the url is forwarded even when empty, as long as
            // is_browser is true and a callback is set.
            boolean isBrowser = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_browser);
            if (!isBrowser) {
                Utils.showToast(context, "您没有开通此功能哦");
                return;
            }
            if (jsCallback != null) {
                jsCallback.onAwakeOtherBrowser(intentUrl);
            }
        }

        /**
         * 导航栏控制接口
         *
         * @param flag
         */
        @JavascriptInterface
        public void controlNavigatorLayout(String flag) {
            // Both is_nav and is_js_navigator must be true; if either is false the toast shows.
            boolean isNav = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_nav);
            boolean isJS = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_js_navigator);
            if (isNav && isJS) {
                if (jsCallback != null) {
                    jsCallback.controlNavigatorLayout(flag);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 底部tab控制接口
         *
         * @param textJson
         */
        @JavascriptInterface
        public void controlBottomTabLayout(String textJson) {
            // A single flag gates this call, and a missing jsCallback drops the request silently.
            boolean isJS = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_js_BottomTab);
            if (isJS) {
                if (jsCallback != null) {
                    jsCallback.controlBottomTabLayout(textJson);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 侧边栏控制接口
         *
         * @param state
         */
        @JavascriptInterface
        public void controlLeftMenuLayout(String state) {
            // Both is_left_menu and is_js_LeftMenu must be true, as in controlNavigatorLayout.
            boolean isLeftMenu = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_left_menu);
            boolean isJS = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_js_LeftMenu);
            if (isLeftMenu && isJS) {
                if (jsCallback != null) {
                    jsCallback.controlLeftMenuLayout(state);
                }
            } else {
                Utils.showToast(context, "您没有开通此功能哦");
            }
        }

        /**
         * 复制当前页面链接
         */
        @JavascriptInterface
        public void clipboardManager() {
            // getUrl is read inside the posted runnable, so the copied link is the page current
            // when the runnable runs.
            post(new Runnable() {
                @Override
                public void run() {
                    Utils.clipboardManager(getContext(), getUrl());
                }
            });
        }

        /**
         * 获取IMEI（设备唯一标示
         *
         * @param callback callback
         */
        @JavascriptInterface
        public void getDeviceIndentify(final String callback) {
            boolean isIMEI = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_imei);
            if (!isIMEI) {
                Utils.showToast(context, "您没有开通此功能哦");
                return;
            }
            // An empty IMEI means it could not be read; the page then gets no callback.
            final String imei = Utils.getIMEI(context);
            if (TextUtils.isEmpty(imei)) {
                Utils.showToast(context, "请打开允许读取设备信息权限");
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    // Example: callback "onId" and imei "123" give "javascript:onId('123')", which
                    // loadUrl strips and evaluates as onId('123').
                    String url = "javascript:" + callback + "('" + imei + "')";
                    loadUrl(url);
                }
            });
        }

        /**
         * 极光推送注册
         *
         * @param userId
         */
        @JavascriptInterface
        public void registerPush(String userId) {
            // An empty user id is ignored without a toast.
            if (TextUtils.isEmpty(userId)) {
                return;
            }
            try {
                // The user id becomes the push alias; the result callback only logs the returned
                // code and alias.
                JPushInterface.setAlias(context, userId, new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String s, Set<String> set) {
                        Log.d("browser", "gotResult: " + code + "-----" + s + "----");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /***
         * 注册tag
         * @param json
         */
        @JavascriptInterface
        public void registerPushTag(String json) {
            // Reads the flag through the view's own getResources rather than the context's, unlike
            // the other flag checks.
            boolean isTagPush = getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_tag_push);
            if (!isTagPush) {
                Utils.showToast(context, "您没有开通此功能！");
                return;
            }
            Gson gson = new Gson();
            try {
                TagPushModel tagPushModel = gson.fromJson(json, TagPushModel.class);
                // A null or empty tag list, then an empty callback method, each stop with a toast
                // before OverrideUrlUtils.setTag is reached.
                if (tagPushModel.getTag() == null || tagPushModel.getTag().size() == 0) {
                    Utils.showToast(context, "至少添加一个Tag");
                    return;
                }
                if (TextUtils.isEmpty(tagPushModel.getCallbackMethod())) {
                    Utils.showToast(context, "请添加回调方法");
                    return;
                }
                OverrideUrlUtils.setTag(context, Browser.this, tagPushModel);
            } catch (Exception ex) {
                Utils.showToast(context, "数据格式错误");
            }
        }

        /**
         * 获取地理位置信息
         *
         * @param callback
         */
        @JavascriptInterface
        public void getLocation(String callback) {

            boolean isLocation = context.getResources().getBoolean(com.telvolio.knhmkii.R.bool.is_location);
            if (!isLocation) {
                Utils.showToast(context, "您没有开通此功能哦");
                return;
            }
            // Stored before the permission check, so the name is kept even when no request
            // follows.
            callbackLocation = callback;
            // The request starts only when Utils.getUserPermission returns false for fine
            // location.
            if (!Utils.getUserPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
                getLocationResult();
            }

        }
    }

    /**
     * One listener serves every request; it unregisters on the first fix, so each request gets at
     * most one answer.
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // One answer per request from the page.
            mLocationManager.removeUpdates(this);
            upDateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Disabling the provider only shows a toast; the listener stays registered and the
            // page callback is not called.
            Utils.showToast(context, "获取位置信息失败");
        }
    };

    private void getLocationResult() {
        //获取地理位置管理器
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Uses the network provider with at least 1000 ms and 1000 m between updates, delivered to
        // the shared locationListener.
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1000, locationListener);

    }

    private void upDateLocation(Location location) {
        // A null location produces no callback.
        if (location != null) {
            Map<String, String> map = new HashMap<>();
            // String concatenation turns the coordinates into text, so the JSON holds string
            // values rather than numbers.
            map.put("Latitude", location.getLatitude() + "");
            map.put("Longitude", location.getLongitude() + "");
            Gson gson = new Gson();
            final String json = gson.toJson(map);
            post(new Runnable() {
                @Override
                public void run() {
                    // Example: callbackLocation "onLoc" with latitude 30.5 and longitude 114.3
                    // gives javascript:onLoc('{"Latitude":"30.5","Longitude":"114.3"}'), with key
                    // order following the HashMap, and loadUrl then evaluates it.
                    String url = "javascript:" + callbackLocation + "('" + json + "')";
                    loadUrl(url);
                }
            });
        }
    }
}
