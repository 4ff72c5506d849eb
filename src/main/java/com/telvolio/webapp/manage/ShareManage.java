/*
 * Holds one set of share content (title, summary, image address, link) and sends it to QQ, QQ
 * Zone, WeChat chat, WeChat Moments or Weibo through their SDKs, or copies the current web page's
 * address. A single shared instance keeps the content, the SDK handles and the bottom-sheet
 * dialog. Callers configure platforms with the add...Platform methods, set content with
 * setShareContent, then call show; a tap on a grid tile calls share with its SHARE_MEDIA. share
 * dismisses the dialog that show created, so show must run first. Image probing and downloading
 * happen on new threads, and GetLocalOrNetBitmap falls back to the launcher icon when the image
 * can't be loaded.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.modes.PlatformBean;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享统一类
 */
public class ShareManage {
    /**
     * Created lazily by getInstance; later calls return it unchanged, so the Context from the
     * first call is the one used for every later share.
     */
    private static ShareManage mInstance = null;
    /**
     * share casts this to Activity for the QQ and Weibo calls and to MainActivityFixup for COPY,
     * so a context of another type makes those casts throw ClassCastException.
     */
    private final Context mContext;
    private String title;           //分享标题
    private String content;         //分享内容
    private String imageUrl;        //分享图标
    private String targetUrl;       //分享链接
    /**
     * These SDK handles stay null until addWXPlatform, addQQPlatform or addSinaPlatform runs;
     * share dereferences them for their targets without a null check.
     */
    private IWXAPI mIWXAPI;
    private Tencent mTencent;
    public static IWeiboShareAPI mIWeiboShareAPI;
    /**
     * Kept only for the AuthInfo built when no Weibo client is installed.
     */
    String SINA_APP_KEY;
    /**
     * Replaced by every call to show; share dismisses whichever dialog is stored here.
     */
    BottomSheetDialog bottomSheetDialog;
    private static final String TAG = "shareManage";

    private ShareManage(Context context) {
        mContext = context;
    }

    /**
     * Check and create run without locking; a context passed after the first call is ignored.
     */
    public static ShareManage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ShareManage(context);
        }
        return mInstance;
    }

    /**
     * 外部设置分享的内容
     *
     * @param title     分享标题
     * @param content   分享内容
     * @param imageUrl  图标url
     * @param targetUrl 目标url
     */
    public void setShareContent(String title, String content, String imageUrl, String targetUrl) {
        // Values are only stored here and read later, when share or its worker threads build the
        // payloads; null title or content passes into the SDK objects as is.
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
    }

    /**
     * Adds one tile per non-null argument, in argument order; a repeated value gives a repeated
     * tile. For example show(WEIXIN, null, QQ) gives two tiles, WeChat first and then QQ.
     */
    public void show(SHARE_MEDIA... share_mediums) {
        List<PlatformBean> platforms = new ArrayList<>();
        for (SHARE_MEDIA share_medium : share_mediums) {
            Log.d(TAG, "show: SHARE_MEDIA = " + share_medium);
            if (share_medium == null)
                continue;
            switch (share_medium) {
                case QQ:
                    platforms.add(new PlatformBean(SHARE_MEDIA.QQ, "QQ好友", R.mipmap.share_qq));
                    break;
                case QZONE:
                    platforms.add(new PlatformBean(SHARE_MEDIA.QZONE, "QQ空间", R.mipmap.share_qzone));
                    break;
                case WEIXIN:
                    platforms.add(new PlatformBean(SHARE_MEDIA.WEIXIN, "发送给朋友", R.mipmap.share_wechat));
                    break;
                case WEIXIN_CIRCLE:
                    platforms.add(new PlatformBean(SHARE_MEDIA.WEIXIN_CIRCLE, "微信朋友圈", R.mipmap.share_circle));
                    break;
                case SINA:
                    platforms.add(new PlatformBean(SHARE_MEDIA.SINA, "新浪微博", R.mipmap.share_sina));
                    break;
                case COPY:
                    platforms.add(new PlatformBean(SHARE_MEDIA.COPY, "复制当前链接", R.mipmap.share_copy));
                    break;
                default:
                    break;
            }
        }
        // A new dialog and layout are built on every call rather than reused.
        bottomSheetDialog = new BottomSheetDialog(mContext);
        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.bottom_sheet_dialog, null);
        bottomSheetDialog.setContentView(bottomView);
        bottomView.findViewById(R.id.mTvCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        // Four columns, so six platforms fill one row of four and a second of two; the adapter
        // gets this instance so a tile tap can call share.
        RecyclerView mRlv = (RecyclerView) bottomView.findViewById(R.id.mRlv);
        mRlv.setLayoutManager(new GridLayoutManager(mContext, 4));
        mRlv.setAdapter(new ShareRecyclerAdapter(mContext, platforms, this));
        // Once shown, the sheet is forced to the expanded state so all rows are visible without
        // dragging; design_bottom_sheet is the support library's own sheet container id.
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        if (bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        } else {
            bottomSheetDialog.show();
        }
    }

    //配置QQ的APP_ID
    public ShareManage addQQPlatform(String QQ_APP_ID, String QQ_AppSecret) {
        // Uses the application context for the Tencent instance and returns the singleton so
        // configuration calls can be chained.
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext.getApplicationContext());
        return mInstance;
    }

    //QQ空间与QQ共用同一实例，无需额外配置
    public ShareManage addQQQZonePlatform(String QQ_APP_ID, String QQ_AppSecret) {
        // Changes nothing: the QZONE case in share uses the mTencent created by addQQPlatform, so
        // that method must be called as well.
        return mInstance;
    }

    //配置微信的APP_ID
    public ShareManage addWXPlatform(String WX_APP_ID, String WX_AppSecret) {
        // The app is registered right after the API is created, before any sendReq in share.
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        mIWXAPI.registerApp(WX_APP_ID);
        return mInstance;
    }

    //配置微博的APP_KEY
    public ShareManage addSinaPlatform(String sinaAppKey) {
        SINA_APP_KEY = sinaAppKey;
        // 创建微博 SDK 接口实例
        mIWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, sinaAppKey);
        // 将应用注册到微博客户端
        mIWeiboShareAPI.registerApp();
        return mInstance;
    }

    /**
     * 是否有效的url链接（能否打开连接）
     */
    public boolean isUrl(String address) {
        // Opens and closes a stream to the address without reading it; true only if the address
        // parses and the connection opens. Null or empty input throws MalformedURLException and
        // yields false. This blocks on the network, so share calls it only from worker threads.
        boolean isExsits = false;
        try {
            URL url = new URL(address);
            InputStream stream = url.openStream();
            stream.close();
            isExsits = true;
        } catch (Exception e) {
            isExsits = false;
        }
        return isExsits;
    }

    /**
     * Dismisses the sheet first, which needs a prior show; each case then shows a toast and sends
     * the stored content.
     */
    public void share(SHARE_MEDIA type) {
        bottomSheetDialog.dismiss();
        switch (type) {
            case QQ:
                Utils.showToast(mContext, "QQ分享");
                // Runs on a worker thread because isUrl makes a network call; shareToQQ is then
                // called from that thread.
                new Thread() {
                    @Override
                    public void run() {
                        final Bundle params = new Bundle();
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
                        // The link is added only when non-empty and the image address only when a
                        // connection to it succeeds; otherwise the request goes without them.
                        if (!TextUtils.isEmpty(targetUrl))
                            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                        if (isUrl(imageUrl))
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                        mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
                    }
                }.start();
                break;
            case QZONE:
                Utils.showToast(mContext, "QQ空间分享");
                new Thread() {
                    @Override
                    public void run() {
                        final Bundle params = new Bundle();
                        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
                        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
                        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
                        if (!TextUtils.isEmpty(targetUrl))
                            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
                        if (isUrl(imageUrl))
                            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);
                        // The extra cflag entry is the only difference from the QQ case;
                        // everything else matches.
                        params.putInt("cflag", 1);
                        mTencent.shareToQQ((Activity) mContext, params, new BaseUiListener());
                    }
                }.start();
                break;
            case WEIXIN:
                Utils.showToast(mContext, "微信分享");
                // The message text is set on the calling thread; the thumbnail is added on the
                // worker thread because loading it may download the image.
                final WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = targetUrl;
                final WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
                mediaMessage.title = title;
                mediaMessage.description = content;
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap = GetLocalOrNetBitmap(imageUrl);
                        if (bitmap != null) {
                            // Scaled to exactly 120 by 120 whatever the source's aspect ratio,
                            // then encoded as JPEG by bmpToByteArray.
                            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                            mediaMessage.thumbData = bmpToByteArray(thumb);
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        // The current time in milliseconds, as decimal text, serves as the
                        // request's transaction id.
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = mediaMessage;
                        // WXSceneSession sends to a chat; the WEIXIN_CIRCLE case differs only in
                        // using WXSceneTimeline.
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                        mIWXAPI.sendReq(req);
                    }
                }.start();
                break;

            case WEIXIN_CIRCLE:
                Utils.showToast(mContext, "朋友圈分享");
                WXWebpageObject webpageObj = new WXWebpageObject();
                webpageObj.webpageUrl = targetUrl;
                final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpageObj);
                wxMediaMessage.title = title;
                wxMediaMessage.description = content;
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap bitmap = GetLocalOrNetBitmap(imageUrl);
                        if (bitmap != null) {
                            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                            wxMediaMessage.thumbData = bmpToByteArray(thumb);
                        }
                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = String.valueOf(System.currentTimeMillis());
                        req.message = wxMediaMessage;
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        mIWXAPI.sendReq(req);
                    }
                }.start();
                break;
            case SINA:
                Utils.showToast(mContext, "微博分享");
                /**
                 * 判断微博客户端是否存在，已安装则直接通过客户端分享
                 */
                if (mIWeiboShareAPI.isWeiboAppInstalled()) {
                    // With the client installed, text, webpage and image objects are all filled on
                    // a worker thread, since both the webpage thumbnail and the image object
                    // download the image.
                    final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                    new Thread() {
                        @Override
                        public void run() {
                            multiMessage.textObject = getTextObj();
                            multiMessage.mediaObject = getWebpageObj(true);
                            multiMessage.imageObject = getImageObj();
                            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                            request.transaction = String.valueOf(System.currentTimeMillis());
                            request.multiMessage = multiMessage;
                            mIWeiboShareAPI.sendRequest((Activity) mContext, request);
                        }
                    }.start();
                } else {
                    // Without the client the message carries only a webpage object built with
                    // isClient false, so no image is downloaded and this runs on the calling
                    // thread.
                    final WeiboMultiMessage multiMessage = new WeiboMultiMessage();
                    multiMessage.mediaObject = getWebpageObj(false);
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = multiMessage;
                    //未安装微博客户端时，通过授权后分享
                    String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
                    String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,"
                            + "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
                            + "invitation_write";
                    AuthInfo authInfo = new AuthInfo(mContext, SINA_APP_KEY, REDIRECT_URL, SCOPE);
                    // A saved token is read through AccessTokenKeeper; when it returns null an
                    // empty token is sent and the SDK's authorisation flow is relied on.
                    Oauth2AccessToken readAccessToken = AccessTokenKeeper.readAccessToken(mContext);
                    String token = "";
                    if (readAccessToken != null) {
                        token = readAccessToken.getToken();
                    }
                    mIWeiboShareAPI.sendRequest((Activity) mContext, request, authInfo, token, new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException e) {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(Bundle bundle) {
                            // After authorisation the new token is parsed from the result bundle
                            // and saved, so a later share can read it back above.
                            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                            AccessTokenKeeper.writeAccessToken(mContext, newToken);
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case COPY:
                String copyUrl = "";
                // Copies the URL of the browser in the current fragment, not targetUrl; if the
                // current fragment is not a WebFragmentFixup an empty string is copied.
                Fragment fragment = ((MainActivityFixup) mContext).getCurrentFragment();
                if (fragment instanceof WebFragmentFixup) {
                    copyUrl = ((WebFragmentFixup) fragment).browser.getUrl();
                }
                Utils.clipboardManager(mContext, copyUrl);
                break;
            default:
                break;
        }
    }

    /**
     * onComplete parses the response text as JSON and toasts success only when its ret field is 0;
     * other ret values show nothing and a parse failure is only printed.
     */
    public class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            try {
                int ret = new JSONObject(response.toString()).getInt("ret");
                if (ret == 0) {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError error) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
        }
    }

    //图文分享
    private WebpageObject getWebpageObj(boolean isClient) {
        // With isClient true the object gets a 120 by 120 thumbnail and actionUrl is targetUrl;
        // with false there is no thumbnail and actionUrl joins content and link, so content "Hi"
        // and targetUrl "u" give "Hi\nu".
        WebpageObject mediaObject = new WebpageObject();
        // generateGUID gives each object its own identifier, so repeated shares don't reuse one.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = content;
        mediaObject.defaultText = content;
        if (isClient) {
            Bitmap bitmap = GetLocalOrNetBitmap(imageUrl);
            if (bitmap != null) {
                Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
                mediaObject.setThumbImage(thumb);
                mediaObject.thumbData = bmpToByteArray(thumb);
            }
        }
        if (isClient) {
            mediaObject.actionUrl = targetUrl;
        } else {
            mediaObject.actionUrl = content + "\n" + targetUrl;
        }
        return mediaObject;
    }

    //纯图片分享
    private ImageObject getImageObj() {
        // The same 120 by 120 bitmap serves as both thumbnail and image, so the shared picture is
        // never larger than that.
        ImageObject imageObject = new ImageObject();
        imageObject.identify = Utility.generateGUID();
        imageObject.title = title;
        imageObject.description = content;
        imageObject.actionUrl = targetUrl;
        Bitmap bitmap = GetLocalOrNetBitmap(imageUrl);
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        imageObject.setThumbImage(thumb);
        imageObject.setImageObject(thumb);
        return imageObject;
    }

    //文本分享
    private TextObject getTextObj() {
        // content fills both text and description; title is the only other field set.
        TextObject textObject = new TextObject();
        textObject.identify = Utility.generateGUID();
        textObject.text = content;
        textObject.title = title;
        textObject.description = content;
        return textObject;
    }

    /**
     * 如果设置了imageUrl且能下载解码，则返回该图片
     * 否则，返回默认的应用图标
     */
    public Bitmap GetLocalOrNetBitmap(String url) {
        // Starts from the launcher icon and replaces it only when the download decodes to a
        // bitmap. The check reads the imageUrl field while the download uses the url argument;
        // every caller here passes imageUrl, so the two agree.
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher);
        if (imageUrl != null && !imageUrl.equals("") && !imageUrl.isEmpty()) {
            try {
                URL myFileUrl = new URL(url);
                // The whole response body is copied into memory before decoding; this blocks, so
                // callers run it on worker threads.
                InputStream inputstream = new BufferedInputStream(myFileUrl.openStream(), 1024);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                OutputStream bos = new BufferedOutputStream(dataStream, 1024);
                copy(inputstream, bos);
                // flush must come before toByteArray: up to 1024 bytes can still sit in the
                // BufferedOutputStream, and without it the tail of the image would be lost and
                // decoding could fail.
                inputstream.close();
                bos.flush();
                byte[] byteArray = dataStream.toByteArray();
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                if (bitmap != null) {
                    bmp = bitmap;
                }
            } catch (Exception e) {
            }
        }
        return bmp;
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1; a 2500-byte stream is usually
     * written as 1024, 1024 and 452 bytes. Neither stream is closed here; the caller closes them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {

        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    // 把位图转换为JPEG字节数组
    private byte[] bmpToByteArray(Bitmap bitmap) {
        // Quality 100 keeps the most detail JPEG allows; JPEG has no alpha channel, so
        // transparency is not kept in the bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

}
