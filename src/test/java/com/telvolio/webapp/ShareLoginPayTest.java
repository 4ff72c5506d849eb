package com.telvolio.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareLoginPayTest extends AppTest {
    /**
     * Tile names in the order the sheet must show them; names() compares the whole list, so both
     * the order and the count of six matter.
     */
    private static final List<String> PLATFORMS = Arrays.asList(
            "发送给朋友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博", "复制当前链接");
    private static final String SHARE = "{\"title\":\"Tea\",\"content\":\"Green tea\",\"targetUrl\":\"https://www.example.com/tea\"}";

    /**
     * One WeChat order with appid, partnerid, prepayid, package, noncestr, timestamp and sign; it
     * is passed as a bridge argument and, Base64-encoded, inside a pay link.
     */
    private static final String WX_ORDER = "{\"appid\":\"wx0\",\"partnerid\":\"1\",\"prepayid\":\"p\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}";

    private Browser browser() {
        return page().browser;
    }

    /**
     * Fails at once unless the latest dialog is a showing BottomSheetDialog, then returns its tile
     * list.
     */
    private static RecyclerView tiles() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog);
        assertTrue(sheet.isShowing());
        return (RecyclerView) sheet.findViewById(R.id.mRlv);
    }

    private static List<String> names(RecyclerView tiles) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so every tile must be bound for the list to match
        // PLATFORMS.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            names.add(((TextView) tiles.getChildAt(i).findViewById(R.id.share_item_name)).getText().toString());
        }
        return names;
    }

    private static void tap(RecyclerView tiles, String name) {
        // An unknown name gives index -1, getChildAt returns null and the click throws; the idle
        // then lets the tile's posted work run.
        tiles.getChildAt(names(tiles).indexOf(name)).performClick();
        idle(100);
    }

    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(toast());
            }
        };
    }

    @Test
    public void shareOpensTheSheetAndCopyLinkCopiesThePage() throws Exception {
        startMain();
        // The page finishes at a known address first, because the copy tile copies the current
        // page address, not the targetUrl in SHARE.
        pageFinished(browser(), "https://www.example.com/");
        js(browser(), "share", SHARE);
        RecyclerView tiles = tiles();
        assertEquals(PLATFORMS, names(tiles));
        tap(tiles, "复制当前链接");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("https://www.example.com/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aTileGoesToItsPlatformAndQqAnswersFailure() throws Exception {
        startMain();
        js(browser(), "share", SHARE);
        tap(tiles(), "QQ好友");
        // The QQ answer comes later than the tap, so the toast is polled rather than read once.
        waitFor(toastIs("分享失败"));
    }

    @Test
    public void shareLinkOpensTheSameSheet() {
        startMain();
        browser().getWebViewClient().shouldOverrideUrlLoading(browser(),
                "http://local/share?title=Tea&content=Green%20tea&targetUrl=https%3A%2F%2Fwww.example.com%2Ftea%3Fid%3D7%26cup%3D2");
        idle(100);
        assertEquals(PLATFORMS, names(tiles()));
        // targetUrl is a private field of the ShareManage singleton, read by reflection.
        assertEquals("https://www.example.com/tea?id=7&cup=2", ReflectionHelpers.getField(ShareManage.getInstance(app()), "targetUrl"));
    }

    @Test
    public void loginThroughEachPlatformReachesThePageAsAnError() throws Exception {
        startMain();
        pageFinished(browser(), "https://www.example.com/");
        js(browser(), "login", "{\"platform\":\"QQ\",\"callbackMethod\":\"onLogin\"}");
        waitFor(toastIs("无法连接QQ"));
        js(browser(), "login", "{\"platform\":\"WEIXIN\",\"callbackMethod\":\"onLogin\"}");
        waitFor(toastIs("微信登录失败，请确认已安装微信"));
        // Sina login comes through a link with a forwardurl rather than through the bridge.
        browser().getWebViewClient().shouldOverrideUrlLoading(browser(),
                "http://local/login?platform=sina&forwardurl=https://www.example.com/me");
        waitFor(toastIs("未安装微博客户端，无法连接微博"));
        assertEquals("appFinishiLoad()", lastScript(browser()));
        // After the failures the page is told appFinishiLoad() and the forwardurl is never loaded;
        // the last loaded address is still the home page.
        assertEquals("https://www.example.com/", web(browser()).getLastLoadedUrl());
    }

    @Test
    public void payAnswersTheCallbackWithZeroWhenThePlatformDidNotConfirm() throws Exception {
        startMain();
        // A bare pay link with no parameters is still taken by the client.
        assertTrue(browser().getWebViewClient().shouldOverrideUrlLoading(browser(), "http://local/pay?"));
        js(browser(), "payType", "app_id=2016&biz_content=%7B%7D&sign=x",
                "{\"paytype\":\"ALIPAY\",\"callbackMethod\":\"onPay\"}");
        // Alipay's SDK runs its own checks first: up to 30 s for its answer.
        long end = System.currentTimeMillis() + 30000;
        // String.valueOf turns a null script into "null" so startsWith cannot throw; each pass
        // sleeps 50 ms and idles with no added time.
        while (!String.valueOf(lastScript(browser())).startsWith("onPay(") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle(0);
        }
        assertEquals("onPay('0')", lastScript(browser()));

        pageFinished(browser(), "https://www.example.com/");
        // NO_WRAP keeps line breaks out of the Base64 order, which sits inside the query; no
        // WeChat package is installed in this test, and the callback gets '0'.
        browser().getWebViewClient().shouldOverrideUrlLoading(browser(), "http://local/pay?paytype=WEIXIN&forwardurl="
                + Base64.encodeToString(WX_ORDER.getBytes("UTF-8"), Base64.NO_WRAP) + "&callbackMethod=onWxPay");
        idle(100);
        assertEquals("onWxPay('0')", lastScript(browser()));
    }

    @Test
    public void wechatPayAnswersThePageWhenWechatAnswers() throws Exception {
        // a WeChat app that the SDK accepts: WeChat's signature and its pay screen
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The signature is read reflectively from the SDK's WX_APP_SIGNATURE field so the
        // installed package matches what the SDK checks.
        wechat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString(
                "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        shadowOf(app().getPackageManager()).installPackage(wechat);
        startMain();
        pageFinished(browser(), "https://www.example.com/");
        // The lowercase paytype weixin also reaches WeChat: the next started intent targets its
        // package, and the page is not answered until WeChat replies.
        js(browser(), "payType", WX_ORDER, "{\"paytype\":\"weixin\",\"callbackMethod\":\"onWxPaid\"}");
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        assertFalse(lastScript(browser()).startsWith("onWxPaid"));

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Activity screen = Robolectric.buildActivity(WXPayEntryActivity.class,
                wechatAnswer(resp, "WXPayEntryActivity")).setup().get();
        idle(100);
        // ERR_OK gives '1' and the entry screen finishes.
        assertEquals("onWxPaid('1')", lastScript(browser()));
        assertTrue(screen.isFinishing());
        // The same response object is reused with a cancel code, and a second entry screen turns
        // it into '0'.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer(resp, "WXPayEntryActivity")).setup();
        idle(100);
        assertEquals("onWxPaid('0')", lastScript(browser()));
    }

    @Test
    public void withoutNetworkShareAndPayToast() throws Exception {
        startMain();
        pageFinished(browser(), "https://www.example.com/");
        // A null active network is how the test takes the network away.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        js(browser(), "share", SHARE);
        assertEquals("请链接网络！", toast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        js(browser(), "payType", "order", "{\"paytype\":\"ALIPAY\",\"callbackMethod\":\"onPay\"}");
        assertEquals("请链接网络！", toast());
        idle(1000);
        // The pay attempt without network still ends by telling the page appFinishiLoad() once a
        // second of main-looper work has run.
        assertEquals("appFinishiLoad()", lastScript(browser()));
    }
}
