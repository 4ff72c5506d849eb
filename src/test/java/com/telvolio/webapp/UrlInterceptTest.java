package com.telvolio.webapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.browser.Browser;
import com.momo.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UrlInterceptTest extends AppTest {

    /** The page follows a link, as the WebView asks its client. */
    private boolean follow(String url) {
        Browser browser = page().browser;
        boolean taken = browser.getWebViewClient().shouldOverrideUrlLoading(browser, url);
        idle(100);
        return taken;
    }

    @Test
    public void telDialsAndSmsOpensMessagingWithTheNumber() {
        startMain();
        assertTrue(follow("tel:10086"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent keeps the tel: Uri as given.
        assertEquals(Uri.parse("tel:10086"), dial.getData());
        assertTrue(follow("sms:10086"));
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // An sms: link becomes ACTION_SENDTO with its scheme rewritten to smsto and the number
        // kept.
        assertEquals(Uri.parse("smsto:10086"), sms.getData());
    }

    @Test
    public void qqChatOpensQqWhenItResolvesAndToastsWhenNot() {
        startMain();
        String chat = "mqqwpa://im/chat?chat_type=wpa&uin=10001";
        // With nothing to resolve the chat link, it is still taken, nothing starts, and a toast is
        // shown.
        assertTrue(follow(chat));
        assertNull(nextStarted());
        assertEquals("未检测到您的手机QQ", toast());

        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
        qq.match = 1;
        // The ResolveInfo is registered for the exact VIEW intent with the chat Uri, so only that
        // intent resolves to QQ.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(chat)), qq);
        assertTrue(follow(chat));
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(chat), opened.getData());
    }

    @Test
    public void cleanCacheClearsTheCacheBehindAProgressDialog() throws Exception {
        startMain();
        File cached = new File(app().getCacheDir(), "page.cache");
        new FileOutputStream(cached).close();
        // An empty cache file, dated one minute back, shows whether the clean removes files from
        // the cache directory.
        cached.setLastModified(System.currentTimeMillis() - 60000);
        assertTrue(follow("http://local/cleanCache?"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());
        assertTrue(web(page().browser).wasClearCacheCalled());
        // The dialog, the WebView clearCache call and the file deletion are all in place right
        // after follow, before the longer idle.
        assertFalse(cached.exists());
        idle(1000);
        // After another second of main-looper work the progress dialog is dismissed.
        assertFalse(progress.isShowing());
    }

    @Test
    public void openDownLoadFileOpensTheDownloadScreen() {
        startMain();
        assertTrue(follow("http://local/openDownLoadFile"));
        assertEquals(DownLoadManageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void qrcoderStartsTheScannerForAResult() {
        startMain();
        assertTrue(follow("http://local/qrcoder?"));
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(1000, scan.requestCode);
        // The callback extra carries qrcodeCallback, the same function the scan result is sent to
        // on the web screen.
        assertEquals("qrcodeCallback", scan.intent.getStringExtra("callback"));
    }

    @Test
    public void otherLinksOnTheSameHostAreNotTaken() {
        startMain();
        pageFinished(page().browser, "https://www.example.com/");
        // Services started while the page loaded are cleared first, so the check below sees only
        // what this link starts.
        shadowOf(app()).clearStartedServices();
        assertFalse(follow("https://www.example.com/news?id=3"));
        assertNull(nextStarted());
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
