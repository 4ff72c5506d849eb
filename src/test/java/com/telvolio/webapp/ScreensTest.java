/*
 * Drives the app's secondary screens under Robolectric: the about screen, the web screen, the
 * third-party browser screen and the WeChat entry screen. Each test builds an activity through
 * setup(). It then acts as the user or the WebView would, by clicking views or by calling the
 * browser's WebViewClient and WebChromeClient directly. Finally it checks the text shown, the next
 * started intent and whether the screen finishes. Results that come back through
 * startActivityForResult are answered with receiveResult on the screen's shadow, using the intent
 * the screen itself started.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.ThirdpartyActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.browser.BrowserChromeClient;
import com.telvolio.webapp.utils.Utils;
import com.telvolio.webapp.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.smtt.sdk.ValueCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {
    /**
     * PAGE and OTHER sit on different hosts; the link test relies on that, since only a link
     * leaving the current page's host is handed to ThirdpartyActivity.
     */
    private static final String PAGE = "https://www.example.com/help";
    private static final String OTHER = "https://other.example.org/a";

    @Test
    public void aboutShowsTheVersionAndBackCloses() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The expected label is " V", then the long version name, then the inside_version_code
        // string, joined with no further separator.
        assertEquals(" V" + Utils.longVersionName(about) + about.getString(R.string.inside_version_code),
                ((TextView) about.findViewById(R.id.tv_code)).getText().toString());
        about.findViewById(R.id.ivBack).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void webScreenLoadsItsPageTakesItsTitleShowsErrorsAndBackOpensMain() {
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", PAGE);
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Browser browser = (Browser) screen.findViewById(R.id.browser);
        // The screen takes its address from the "url" extra and loads it unchanged.
        assertEquals(PAGE, web(browser).getLastLoadedUrl());
        visit(browser, PAGE);
        // Once the page has been visited, the navigation title is copied from the browser's title.
        assertEquals(browser.getTitle(), ((TextView) screen.findViewById(R.id.navTitle)).getText().toString());

        View reload = failAndReload(browser, PAGE, screen);
        // A second failure after a successful reload shows the error layer again, so the layer is
        // not a one-time state.
        browser.getWebViewClient().onReceivedError(browser, -2, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        assertTrue(reload.isShown());

        screen.findViewById(R.id.ivBack).performClick();
        assertEquals(MainActivityFixup.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        WebActivity bare = Robolectric.buildActivity(WebActivity.class).setup().get();
        // Without a "url" extra the screen still starts, and its title stays empty.
        assertEquals("", ((TextView) bare.findViewById(R.id.navTitle)).getText().toString());
    }

    /** A failed load shows the error layer; its reload brings the page back. */
    private static View failAndReload(Browser browser, String url, Activity screen) {
        browser.getWebViewClient().onReceivedError(browser, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        View reload = screen.findViewById(R.id.imgReload);
        assertTrue(reload.isShown());
        // Clicking reload hides the layer only once the page reports finished, so pageFinished
        // runs before the visibility checks; the view is returned so callers can check it again.
        reload.performClick();
        pageFinished(browser, url);
        assertTrue(browser.isShown());
        assertFalse(reload.isShown());
        return reload;
    }

    @Test
    public void webScreenPageGetsItsScanResultAndChosenFile() throws Exception {
        Intent intent = new Intent(app(), WebActivity.class).putExtra("url", PAGE);
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        Browser browser = (Browser) screen.findViewById(R.id.browser);
        // Camera permission is granted before the page asks for a scan, and the test then expects
        // a scan screen started for a result.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        js(browser, "qrcoderWithCallback");
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
        scanner.deliverResult("TICKET-4471-B");
        // The scanner's own result code and result intent are passed back, with the request
        // intent, as the answer the web screen receives.
        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle(100);
        // After idling, the page is called with qrcodeCallback and the scanned text inside single
        // quotes.
        assertEquals("qrcodeCallback('TICKET-4471-B')", lastScript(browser));

        // A one-element array lets the anonymous callback store the value in a local that must be
        // final.
        final Uri[] chosen = new Uri[1];
        ((BrowserChromeClient) browser.getWebChromeClient()).openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri uri) {
                chosen[0] = uri;
            }
        }, "image/*", null);
        Uri file = Uri.parse("content://files/photo.jpg");
        // Answering the chooser's request with RESULT_OK and a data Uri hands that same Uri to the
        // callback.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0]);
    }

    @Test
    public void linkToAnotherHostOpensTheThirdpartyScreenWithItsButtons() {
        startMain();
        Browser page = page().getBrowser();
        visit(page, "https://www.example.com/");
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(page, PAGE));
        assertNull(nextStarted());
        // A link to another host is taken, and the intent it starts is reused below to build the
        // third-party screen.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(page, OTHER));
        Intent open = nextStarted();
        assertEquals(ThirdpartyActivity.class.getName(), open.getComponent().getClassName());

        ThirdpartyActivity screen = Robolectric.buildActivity(ThirdpartyActivity.class, open).setup().get();
        Browser browser = (Browser) screen.findViewById(R.id.browser);
        assertEquals(OTHER, web(browser).getLastLoadedUrl());
        visit(browser, OTHER);
        // Two visits give a history of OTHER then OTHER/b, so back and forward have somewhere to
        // go.
        visit(browser, OTHER + "/b");
        screen.findViewById(R.id.img_pre).performClick();
        assertEquals(OTHER, browser.getUrl());
        pageFinished(browser, OTHER);
        assertTrue(screen.findViewById(R.id.img_next).isEnabled());
        screen.findViewById(R.id.img_next).performClick();
        assertEquals(OTHER + "/b", browser.getUrl());
        screen.findViewById(R.id.img_refresh).performClick();
        assertEquals(1, web(browser).getReloadInvocations());
        failAndReload(browser, OTHER, screen);
        // The refresh button counts one reload and the error layer's reload adds the second, so
        // both go through the browser's reload.
        assertEquals(2, web(browser).getReloadInvocations());
        screen.findViewById(R.id.img_close).performClick();
        assertTrue(screen.isFinishing());
    }

    public static class Codes {
        final List<String> got = new ArrayList<>();

        /**
         * EventBus dispatches by method name: onEventMainThread receives each posted String on the
         * main thread.
         */
        public void onEventMainThread(String code) {
            got.add(code);
        }
    }

    @Test
    public void wechatLoginAnswerToastsPostsTheCodeAndCloses() {
        Codes codes = new Codes();
        // Registered before the entry screen starts, so a code posted while the screen handles the
        // answer is collected.
        EventBus.getDefault().register(codes);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "0a1b2c";
        Activity screen = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(resp, "WXEntryActivity")).setup().get();
        assertEquals("授权成功", toast());
        // The list prints as [0a1b2c], so exactly one code, the response's, was posted.
        assertEquals("[0a1b2c]", codes.got.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wechatShareAnswerToastsAndCloses() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Activity screen = Robolectric.buildActivity(WXEntryActivity.class, wechatAnswer(resp, "WXEntryActivity")).setup().get();
        assertEquals("取消分享", toast());
        assertTrue(screen.isFinishing());
    }
}
