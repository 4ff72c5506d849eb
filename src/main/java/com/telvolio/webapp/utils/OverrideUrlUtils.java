/*
 * Turns special URLs opened in the web view into native actions: sharing, third-party login,
 * payment, dialing, SMS, cache clearing, QR scanning, QQ chat, download management, audio playback
 * and push tags. Each URL-taking method looks for its own marker in the URL and reports whether it
 * claimed it. It then parses the parameters into a model object and hands that to an overload that
 * does the work. Most features are switched on by boolean resources, and a disabled feature shows
 * a toast instead. Results go back to the page by posting a runnable that loads
 * "javascript:callback('value')" on the view. The static fields mPay, progressDialog and handler
 * are shared between calls.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.modes.AudioEventMode;
import com.telvolio.webapp.modes.LoginItem;
import com.telvolio.webapp.modes.PayModel;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.modes.TagPushModel;
import com.telvolio.webapp.pay.BasePay;
import com.telvolio.webapp.pay.PayResultListener;
import com.telvolio.webapp.pay.alipay.ALPay;
import com.telvolio.webapp.pay.wx.WXPay;
import com.telvolio.webapp.service.AudioPlayService;
import com.momo.zxing.activity.CaptureActivity;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 这个工具类判断OverrideUrl是否符合要求
 */
public class OverrideUrlUtils {
    /**
     * Holds the payment object from the latest pay call. It is reset to null at the start of each
     * call and stays null unless paytype is WEIXIN or ALIPAY and forwardurl is non-empty.
     */
    public static BasePay mPay;
    /**
     * Shared by cleanCache and handler. cleanCache creates a new dialog only when none is showing,
     * so a second request while one is up reuses it.
     */
    private static ProgressDialog progressDialog;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that first
     * initializes this class. Any message it receives dismisses progressDialog, and cleanCache
     * sends one 1000 ms after clearing.
     */
    private static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
        }
    };

    /**
     * 分享功能
     *
     * @param mContext
     * @param view
     * @param url
     * @return
     */
    public static boolean share(Context mContext, Browser view, String url) {
        boolean isShare = false;
        // The check uses contains rather than startsWith, so the marker matches anywhere in the
        // URL.
        if (url.contains(Constants.SHARE_OPERATE)) {
            isShare = true;
            // Each parameter is decoded after the split, so an encoded address keeps its own query.
            Map<String, String> params = URLStringUtils.paramToMap(url, view.charset);
            // With no parameters the method still returns true, so the URL counts as handled even
            // though nothing is shared.
            if (params != null && !params.isEmpty()) {
                String title = params.get("title");
                String content = params.get("content");
                String imageurl = params.get("imageurl");
                String targetUrl = params.get("targetUrl");
                // Keys missing from the URL leave the matching ShareItem fields null.
                ShareItem shareItem = new ShareItem(title, content, imageurl, targetUrl);
                share(mContext, shareItem);
            }
        }
        return isShare;
    }

    /**
     * 分享功能
     *
     * @param mContext
     * @param shareItem
     * @return
     */
    public static boolean share(Context mContext, ShareItem shareItem) {
        // The method returns true in every branch, including when sharing is disabled or there is
        // no network, so callers can't tell whether the sheet was shown.
        boolean isShare = mContext.getResources().getBoolean(R.bool.is_share);
        if (!isShare) {
            Utils.showToast(mContext, "你没有开通分享功能哦!");
        } else if (Utils.isNetworkAvailable(mContext) == 0) {
            Utils.showToast(mContext, "请链接网络！");
        } else {
            String QQ_APP_ID = mContext.getResources().getString(R.string.QQ_APP_ID);
            String QQ_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
            String WX_APP_ID = mContext.getResources().getString(R.string.WX_APP_ID);
            String WX_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
            String SINA_APP_KEY = mContext.getResources().getString(R.string.SINA_APP_KEY);

            ShareManage shareManage = ShareManage.getInstance(mContext);
            boolean hasQQ = false;
            boolean hasWEI_XIN = false;
            boolean hasSina = false;

            // A platform is registered only when all its credentials are non-empty. QQ and WX need
            // both id and secret, while Sina needs only its key.
            if (!TextUtils.isEmpty(QQ_APP_ID) && !TextUtils.isEmpty(QQ_AppSecret)) {
                shareManage.addQQQZonePlatform(QQ_APP_ID, QQ_AppSecret).addQQPlatform(QQ_APP_ID, QQ_AppSecret);
                hasQQ = true;
            }
            if (!TextUtils.isEmpty(WX_APP_ID) && !TextUtils.isEmpty(WX_AppSecret)) {
                shareManage.addWXPlatform(WX_APP_ID, WX_AppSecret);
                hasWEI_XIN = true;
            }
            if (!TextUtils.isEmpty(SINA_APP_KEY)) {
                shareManage.addSinaPlatform(SINA_APP_KEY);
                hasSina = true;
            }

            shareManage.setShareContent(shareItem.title, shareItem.content, shareItem.imageurl, shareItem.targetUrl);
            // Slots for unconfigured platforms receive null, and BROWSER and COPY are always
            // offered. For example, with only the WX resources set, the call gets WEIXIN,
            // WEIXIN_CIRCLE, null, null, null, BROWSER, COPY.
            shareManage.show(hasWEI_XIN ? SHARE_MEDIA.WEIXIN : null, hasWEI_XIN ? SHARE_MEDIA.WEIXIN_CIRCLE : null,
                    hasQQ ? SHARE_MEDIA.QQ : null, hasQQ ? SHARE_MEDIA.QZONE : null,
                    hasSina ? SHARE_MEDIA.SINA : null, SHARE_MEDIA.BROWSER, SHARE_MEDIA.COPY);
        }
        return true;
    }

    /**
     * 联合登陆
     *
     * @param mContext
     * @param view
     * @param url
     * @return
     */
    public static boolean login(Context mContext, WebView view, String url) {
        boolean isLogin = false;
        String loginStr = Constants.LOGIN_OPERATE;
        if (url.contains(loginStr)) {
            isLogin = true;
            // Parameters are read from the offset equal to the marker's length, so this relies on
            // the URL starting with the marker even though the check above accepts it anywhere.
            String parameter = url.substring(loginStr.length());
            String platformStr = "";
            String forwardurl = "";
            String callbackMethod = "";
            if (!TextUtils.isEmpty(parameter)) {
                String[] params = parameter.split("&");
                for (int i = 0; i < params.length; i++) {
                    if (params[i].startsWith("platform=")) {
                        platformStr = params[i].split("=")[1].toUpperCase();
                    } else if (params[i].contains("forwardurl=")) {
                        forwardurl = params[i].substring("forwardurl=".length()).replace("'", "");
                    } else if (params[i].contains("callbackMethod="))
                        callbackMethod = params[i].substring("callbackMethod=".length()).replace("'", "");
                }
                // Login starts only when something follows the marker; a bare marker still returns
                // true.
                LoginItem loginItem = new LoginItem(platformStr, forwardurl, callbackMethod);
                login(mContext, view, loginItem);
            }
        }
        return isLogin;
    }

    /**
     * 联合登陆
     *
     * @param mContext
     * @param view
     * @param loginItem
     * @return
     */
    public static boolean login(final Context mContext, final WebView view, final LoginItem loginItem) {
        // The return value depends on the path. A disabled feature falls through to the final
        // true. Missing credentials return false. A null from an add*Platform call returns
        // isLogin, which is true at that point.
        boolean isLogin = mContext.getResources().getBoolean(R.bool.is_login);
        if (!isLogin) {
            Utils.showToast(mContext, "你没有开通联合登陆功能哦!");
        } else {
            String QQ_APP_ID = mContext.getResources().getString(R.string.QQ_APP_ID);
            String QQ_AppSecret = mContext.getResources().getString(R.string.QQ_AppSecret);
            String WX_APP_ID = mContext.getResources().getString(R.string.WX_APP_ID);
            String WX_AppSecret = mContext.getResources().getString(R.string.WX_AppSecret);
            String SINA_APP_KEY = mContext.getResources().getString(R.string.SINA_APP_KEY);
            // Any platform other than QQ or WEIXIN, compared case-insensitively and including an
            // empty one, goes to the Sina branch.
            if (loginItem.platform.equalsIgnoreCase("QQ")) {
                if (QQ_APP_ID.isEmpty() || QQ_AppSecret.isEmpty()) {
                    Utils.showToast(mContext, "请检查QQ_APP_ID或者QQ_AppSecret是否配置正确");
                    return false;
                }
                if (LoginManage.getInstance(mContext).addQQPlatform(QQ_APP_ID, QQ_AppSecret) == null)
                    return isLogin;
            } else if (loginItem.platform.equalsIgnoreCase("WEIXIN")) {
                if (WX_APP_ID.isEmpty() || WX_AppSecret.isEmpty()) {
                    Utils.showToast(mContext, "请检查WX_APP_ID或者WX_AppSecret是否配置正确");
                    return false;
                }
                if (LoginManage.getInstance(mContext).addWXPlatform(WX_APP_ID, WX_AppSecret) == null)
                    return isLogin;
            } else {
                if (SINA_APP_KEY.isEmpty()) {
                    Utils.showToast(mContext, "请检查SINA_APP_KEY是否配置正确");
                    return false;
                }
                if (LoginManage.getInstance(mContext).addSinaPlatform(SINA_APP_KEY) == null) return isLogin;
            }
            LoginManage.getInstance(mContext).login(loginItem.getPlatform(), new LoginManage.onLoginListener() {
                @Override
                public void loginSuccess(int status, SHARE_MEDIA platform, String uid, Map<String, Object> info) {
                    try {
                        // forwardurl takes precedence: when it is set, callbackMethod is ignored
                        // and the page is navigated instead.
                        String path = loginItem.forwardurl;  //需要跳转的地址
                        if (loginItem.forwardurl != null && !TextUtils.isEmpty(loginItem.forwardurl)) {
                            StringBuilder url = new StringBuilder(path);
                            if (!path.contains("?")) {
                                url.append("?");
                            } else if (path.trim().charAt(path.length() - 1) != '&') {
                                url.append("&");
                            }
                            url.append("platform").append("=").append(platform.toString()).append("&");
                            url.append("openid").append("=").append(uid).append("&");
                            for (Map.Entry<String, Object> entry : info.entrySet()) {
                                url.append(entry.getKey()).append("=");
                                // Only the info values are URL-encoded with UTF-8; the keys, the
                                // platform and the uid are appended as they are.
                                url.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
                            }
                            view.loadUrl(url.toString());
                            L.d(url.toString());
                        } else if (loginItem.callbackMethod != null && !TextUtils.isEmpty(loginItem.callbackMethod)) {
                            // The info map from the login manager is changed in place, gaining
                            // platform and openid, before Gson serializes it to JSON.
                            info.put("platform", platform.toString());
                            info.put("openid", uid);
                            Gson gson = new Gson();
                            final String result = gson.toJson(info);
                            L.d(result);
                            // Loading the script is posted to the view so it runs on the view's
                            // thread, with the JSON wrapped in single quotes as the callback's
                            // argument.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl("javascript:" + loginItem.callbackMethod + "('" + result + "')");
                                }
                            });
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void loginError(String errorMsg) {
                    // Login failures are only shown as a toast; the page receives no callback.
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return true;
    }

    /**
     * 支付的跳转
     *
     * @param context
     * @param view
     * @param url
     * @return
     */
    public static boolean pay(final Context context, final WebView view, String url) {
        boolean isPay = false;
        // Unlike the other handlers, the pay marker is a literal here rather than a value from
        // Constants.
        String payStr = "http://local/pay?";
        if (url.contains(payStr)) {
            String parameters = url.substring(payStr.length());
            String paytype = "";
            String forwardurl = "";
            String callbackMethod = "";
            // When nothing follows the marker, this all-empty model is passed on, and pay then
            // starts no payment because paytype matches neither branch.
            PayModel payModel = new PayModel(paytype, forwardurl, callbackMethod);
            if (!TextUtils.isEmpty(parameters)) {
                // Parameters are peeled from the end, so they must come in the order paytype,
                // forwardurl, callbackMethod. For example,
                // "paytype=ALIPAY&forwardurl=XYZ&callbackMethod=done" gives callbackMethod "done",
                // then forwardurl "XYZ", then paytype "ALIPAY".
                String[] params3 = parameters.split("&callbackMethod=");
                if (params3.length > 1) {
                    callbackMethod = params3[1];
                }
                String[] params2 = params3[0].split("&forwardurl=");
                if (params2.length > 1) {
                    forwardurl = params2[1];
                }
                String[] params = params2[0].split("paytype=");
                if (params.length > 1) {
                    paytype = params[1];
                }
                // forwardurl is passed through Utils.getFromBASE64 before it is stored in the
                // model.
                payModel = new PayModel(paytype, Utils.getFromBASE64(forwardurl), callbackMethod);
            }
            // Returns pay's result, which is true whenever the marker matched.
            isPay = pay(context, view, payModel);
        }
        return isPay;
    }

    /**
     * 支付跳转
     *
     * @param context
     * @param view
     * @param payModel
     * @return
     */
    public static boolean pay(final Context context, final WebView view, final PayModel payModel) {
        boolean isPay = context.getResources().getBoolean(R.bool.is_pay);
        if (!isPay) {
            Utils.showToast(context, "你没有开通支付功能哦!");
        } else if (Utils.isNetworkAvailable(context) == 0) {
            Utils.showToast(context, "请链接网络！");
        } else {
            // Clearing mPay first makes sure the listener below is attached only to a payment
            // started by this call.
            mPay = null;
            if (payModel.getPaytype().equalsIgnoreCase("WEIXIN")) {
                if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                    mPay = new WXPay(context);
                    try {
                        // If the payment payload can't be parsed, the JSONException is reported to
                        // the page at once as "0".
                        mPay.pay(payModel.getForwardurl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result("0", view, payModel);
                    }
                }
            } else if (payModel.getPaytype().equalsIgnoreCase("ALIPAY")) {
                if (!TextUtils.isEmpty(payModel.getForwardurl())) {
                    mPay = new ALPay(context);
                    try {
                        mPay.pay(payModel.getForwardurl());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result("0", view, payModel);
                    }
                }
            }
            // The listener is attached after pay has been called on the new object. Success maps
            // to "1", while cancel, failure and pending all map to "0".
            if (mPay != null) {
                mPay.setResultListener(new PayResultListener() {
                    @Override
                    public void payResultSuccess(String msg) {
                        result("1", view, payModel);
                    }

                    @Override
                    public void payResultCancle(String msg) {
                        result("0", view, payModel);
                    }

                    @Override
                    public void payResultFild(String msg) {
                        result("0", view, payModel);
                    }

                    @Override
                    public void payResultLoding(String msg) {
                        result("0", view, payModel);
                    }
                });
            }
        }
        return true;
    }

    /**
     * 回调函数的处理
     *
     * @param msg
     * @param view
     * @param payModel
     */
    private static void result(final String msg, final WebView view, final PayModel payModel) {
        // Does nothing when no callback name was given. Otherwise msg is quoted and passed to the
        // page function on the view's thread.
        if (payModel.getCallbackMethod() != null && !TextUtils.isEmpty(payModel.getCallbackMethod())) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    String url = "javascript:" + payModel.getCallbackMethod() + "('" + msg + "')";
                    view.loadUrl(url);
                }
            });
        }
    }

    /**
     * 点击电话按钮
     *
     * @param mContext
     * @param url
     * @return
     */
    public static boolean tel(Context mContext, String url) {
        boolean isTel = false;
        String tel = "tel:";
        // Matches "tel:" anywhere in the URL, and the whole URL is used as the URI. ACTION_DIAL
        // opens the dialer with the number filled in; it doesn't place the call.
        if (url.contains(tel)) {
            isTel = true;
            Uri uriTel = Uri.parse(url);
            Intent intentTel = new Intent(Intent.ACTION_DIAL, uriTel);
            mContext.startActivity(intentTel);
        }
        return isTel;
    }

    /**
     * 清除缓存
     *
     * @param view
     * @return
     */
    public static boolean cleanCache(Context mContext, String url, WebView view) {
        boolean isCleanCache = false;
        String cleanCache = "http://local/cleanCache?";
        // Returns true whenever the marker matches, even if clearing is turned off by resource.
        if (url.contains(cleanCache)) {
            isCleanCache = true;
            cleanCache(mContext, view);
        }
        return isCleanCache;
    }

    /**
     * 清除缓冲
     *
     * @param view
     */
    public static void cleanCache(final Context mContext, final WebView view) {
        // With is_left_clear_cache false, the method does nothing at all.
        boolean ifClearCache = mContext.getResources().getBoolean(R.bool.is_left_clear_cache);
        if (ifClearCache) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(mContext, "正在清除...", "请稍等...", true, false);
            }
            // The clearing runs on the view's thread. The dialog is dismissed a fixed 1000 ms
            // after that work ends, through handler.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.clearCache(true);
                    Browser.clearCacheFolder(mContext, mContext.getCacheDir(), System.currentTimeMillis());
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            });
        }
    }

    /**
     * 扫一扫功能
     *
     * @param context
     * @param url
     * @return
     */
    public static boolean qrcoder(final Context context, String url) {
        boolean isQR = false;
        String pattern = Constants.QRCODER_OPERATE;
        // This path uses the callback variant, so the scan result goes back to the calling
        // activity rather than to a plain CaptureActivity launch.
        if (!TextUtils.isEmpty(url) && url.startsWith(pattern)) {
            isQR = qrcoderWithCallback(context);
        }
        return isQR;
    }

    /**
     * 扫一扫功能
     *
     * @param context
     * @return
     */
    public static boolean qrcoder(Context context) {
        // Reads R.bool.is_qcode directly, starts the scanner without expecting a result, and
        // returns true either way.
        boolean isQRCode = context.getResources().getBoolean(R.bool.is_qcode);
        if (isQRCode) {
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        } else {
            Utils.showToast(context, "您没有开通扫一扫功能哦!");
        }
        return true;
    }

    /**
     * 带回调函数的扫一扫功能
     *
     * @param context
     * @return
     */
    public static boolean qrcoderWithCallback(Context context) {
        // Resource ids are looked up by name at run time. A missing resource gives an id of 0 or
        // less and leads to the toast instead of an exception.
        int isQcodeId = ResourcesUtil.getBooleanId(context, "is_qcode");
        int qrcodeCallbackId = ResourcesUtil.getStringId(context, "js_callback");
        if (isQcodeId > 0 && context.getResources().getBoolean(isQcodeId)
                && qrcodeCallbackId > 0) {
            Intent intent = new Intent(context, CaptureActivity.class);
            // The js_callback string travels as the "callback" extra. The context is cast to
            // Activity, so it must be one, and the result arrives there under QRCODE_REQUEST_CODE.
            intent.putExtra("callback", context.getString(qrcodeCallbackId));
            ((Activity) context).startActivityForResult(intent, Constants.QRCODE_REQUEST_CODE);
        } else {
            Utils.showToast(context, "您没有开通扫一扫功能哦!");
        }
        return true;
    }

    /**
     * 点击短信按钮
     *
     * @param mContext
     * @param url
     * @return
     */
    public static boolean sms(Context mContext, String url) {
        boolean isSms = false;
        String sms = "sms:";
        if (url.contains(sms)) {
            isSms = true;
            // Everything after the first "sms:" becomes the recipient of an "smsto:" URI. For
            // example, "sms:123" becomes "smsto:123".
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + url.substring(url.indexOf(sms) + sms.length())));
            mContext.startActivity(intent);
        }
        return isSms;
    }


    public static boolean QQChat(Context context, String url, WebView view) {
        boolean isQQ = false;
        String chat = "mqqwpa://im/chat?";
        if (url.contains(chat)) {
            isQQ = true;
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity checks that some app can handle the chat URI before starting it, so
            // a missing app gives a toast instead of a failed launch.
            if (context.getPackageManager().resolveActivity(in, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(in);
            } else {
                Toast.makeText(context, "未检测到您的手机QQ", Toast.LENGTH_LONG).show();
            }
        }
        return isQQ;
    }

    /**
     * 打开下载管理
     *
     * @param context
     * @param url
     * @param view
     * @return
     */
    public static boolean openDownLoadManageActivity(Context context,
                                                     String url, WebView view) {
        boolean isDownLoad = false;
        String pattern = "local/openDownLoadFile";
        if (url.contains(pattern)) {
            isDownLoad = true;
            int downloadFileId = ResourcesUtil.getBooleanId(context,
                    "download_file");
            // When download_file is true, the in-app download manager opens. Otherwise the URL
            // goes to the system as an ACTION_VIEW intent.
            if (downloadFileId > 0 && context.getResources().getBoolean(downloadFileId)) {
                DownLoadManageActivity.openDownLoadManageActivity(context);
            } else {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }
        return isDownLoad;
    }

    /**
     * 点击播放音频
     *
     * @param mContext
     * @param url
     * @return
     */
    public static boolean playAudio(final Context mContext, String url) {
        boolean isCustomMusic = false;

        String pattern = Constants.AUDIO_OPERATE;

        if (!TextUtils.isEmpty(url) && url.startsWith(pattern)) {
            isCustomMusic = true;

            // Parameters are always read as UTF-8 here, unlike share, which uses the view's
            // charset.
            Map<String, String> params = URLStringUtils.paramToMap(url, "UTF-8");

            // Each early return hands back true, so the URL counts as handled even when nothing
            // plays.
            if (params == null || params.isEmpty()) {
                return isCustomMusic;
            }

            int isMusicId = ResourcesUtil.getBooleanId(mContext, "is_music");

            if (isMusicId <= 0 || !mContext.getResources().getBoolean(isMusicId)) {
                Toast.makeText(mContext, "未开通音乐播放功能哦!", Toast.LENGTH_SHORT)
                        .show();
                return isCustomMusic;
            }

            boolean isSystemRingtone = false;
            ArrayList<String> musicNames = null;
            int isSystemId = ResourcesUtil.getBooleanId(mContext, "is_system");

            // A missing is_system resource ends the call. When it is false, the customer_ringtones
            // array must exist and be non-empty.
            if (isSystemId > 0) {
                if (mContext.getResources().getBoolean(isSystemId)) {
                    isSystemRingtone = true;
                }

                if (!mContext.getResources().getBoolean(isSystemId)) {
                    isSystemRingtone = false;
                    int ringtoneNamesId = ResourcesUtil
                            .getArrayStringId(mContext, "customer_ringtones");

                    if (ringtoneNamesId <= 0) {
                        return isCustomMusic;
                    }

                    String[] rawNames = mContext.getResources()
                            .getStringArray(ringtoneNamesId);

                    if (rawNames == null || rawNames.length < 1) {
                        return isCustomMusic;
                    }

                    musicNames = new ArrayList<String>(Arrays.asList(rawNames));

                    // For operator "1" with custom ringtones, musicName must be listed in
                    // customer_ringtones and also exist as a raw resource; otherwise a toast is
                    // shown.
                    if ("1".equals(params.get("operator"))
                            && !(musicNames.contains(params.get("musicName")) && (ResourcesUtil
                            .getRawId(mContext, params.get("musicName")) > 0))) {
                        Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT)
                                .show();
                        return isCustomMusic;
                    }
                }
            } else {
                return isCustomMusic;
            }

            if (params != null) {
                if (params.containsKey("operator")) {
                    String operator = params.get("operator");

                    if (!TextUtils.isEmpty(operator)) {
                        // Both patterns match a single character, so an operator such as "12"
                        // fails and the method returns false.
                        if (!(Pattern.matches("\\d", operator) || Pattern
                                .matches("[1|2|3]", operator))) {
                            return false;
                        }

                        // Operator "1" starts AudioPlayService only when it isn't already running.
                        // Every other operator, and "1" while the service runs, is posted as an
                        // AudioEventMode on the default EventBus.
                        if ("1".equals(operator)
                                && !Utils.isMyServiceRunning(mContext,
                                AudioPlayService.class)) {

                            Intent audioIntent = new Intent(mContext,
                                    AudioPlayService.class);

                            audioIntent.putExtra("isSystem", isSystemRingtone);

                            // Looping is turned on only by the exact value "true"; anything else
                            // leaves the extra unset.
                            if (params.containsKey("isLooping")
                                    && "true".equals(params.get("isLooping"))) {
                                audioIntent.putExtra("isLooping", true);
                            }

                            // For custom ringtones the service gets the requested name together
                            // with the full list of allowed names.
                            if (!isSystemRingtone) {

                                String name = params.get("musicName");
                                audioIntent.putExtra("rawName", name);

                                audioIntent.putExtra("musicNames", musicNames);
                            }

                            mContext.startService(audioIntent);

                        } else {
                            EventBus.getDefault().post(new AudioEventMode(operator));
                        }
                    }
                }
            } else {
                return false;
            }
        }

        return isCustomMusic;
    }

    /**
     * 设置标签
     *
     * @param context
     * @param view
     */
    public static void setTag(final Context context, final WebView view, final TagPushModel model) {
        //调用JPush API设置Tag
        Set<String> tag = new HashSet<>();
        // Copying into a HashSet drops duplicate tags. The call replaces the tags JPush holds for
        // this device with this set.
        for (String item : model.getTag()) {
            tag.add(item);
        }
        JPushInterface.setTags(context, tag, new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                // A response code of 0 is reported as "0" and any other as "1", which is the
                // reverse of the payment results, where "1" means success.
                if (responseCode == 0) {
                    setTagResult(view, model.getCallbackMethod(), "0");
                } else {
                    setTagResult(view, model.getCallbackMethod(), "1");
                }
            }
        });
    }

    /**
     * 设置标签回调
     *
     * @param view
     * @param callback
     * @param msg
     */
    private static void setTagResult(final WebView view, final String callback, final String msg) {
        // Unlike result, this posts the script without checking that the callback name is
        // non-empty.
        view.post(new Runnable() {
            @Override
            public void run() {
                String url = "javascript:" + callback + "('" + msg + "')";
                view.loadUrl(url);
            }
        });
    }
}
