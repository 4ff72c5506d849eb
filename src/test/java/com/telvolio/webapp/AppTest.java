package com.telvolio.webapp;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.manage.LoginManage;
import com.telvolio.webapp.manage.ScreenManager;
import com.telvolio.webapp.manage.ShareManage;
import com.telvolio.webapp.utils.OverrideUrlUtils;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests: the app's real start, the clock, the page's JS bridge, and a fresh
 * process state (the app's singletons) for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivityFixup main;

    @Before
    public void mountStorage() {
        // Every test starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void endProcess() throws Exception {
        // Static singletons outlive a test in the same JVM. Nulling them makes the next test build
        // its own, and stops old subscribers or a pending pay from reaching it.
        clear(EventBus.class, "defaultInstance");
        clear(ShareManage.class, "mInstance");
        clear(ShareManage.class, "mIWeiboShareAPI");
        clear(LoginManage.class, "mInstance");
        clear(LoginManage.class, "mSsoHandler");
        clear(ScreenManager.class, "instance");
        clear(DownloadModeDb.class, "instance");
        clear(DownloadTaskManager.class, "instance");
        clear(OverrideUrlUtils.class, "mPay");
        clear(OverrideUrlUtils.class, "progressDialog");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        // Fields are named by string, so renaming one in the app throws NoSuchFieldException here
        // and fails every test's teardown.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field.
        field.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the app as Android does, on a later start of this version, and waits out the splash. */
    protected MainActivityFixup startMain() {
        // This runs before the activity is built, so the start sees this version as already seen.
        SPUtils.put(app(), "isfirst", Utils.longVersionCode(app()));
        main = Robolectric.buildActivity(MainActivityFixup.class).setup().get();
        // The extra 500 ms lets the splash's delayed step run before the test goes on.
        idle(SplashFragment.delayTime + 500);
        return main;
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Waits (10 s at most) for real network threads, running what they post to the main thread
     * one task at a time and asking done after each.
     */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Wall-clock time is used, not the looper's clock, because the network threads run in real
        // time.
        long end = System.currentTimeMillis() + 10000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The thread sleeps only when nothing is queued. Running one task at a time lets done
            // see states that exist only between tasks.
            if (looper.isIdle()) {
                Thread.sleep(20);
            } else {
                looper.runOneTask();
            }
        }
    }

    protected WebFragmentFixup page() {
        return (WebFragmentFixup) main.getCurrentFragment();
    }

    protected static ShadowWebView web(Browser browser) {
        return shadowOf((android.webkit.WebView) browser.getView());
    }

    /** The page's finished loading, as the WebView reports it. */
    protected static void pageFinished(Browser browser, String url) {
        // Both callbacks are called, in the WebView's order. The 100 ms idle runs what the client
        // posted.
        browser.getWebViewClient().onPageStarted(browser, url, null);
        browser.getWebViewClient().onPageFinished(browser, url);
        idle(100);
    }

    /** The page went to a url (a link or a load), as the WebView reports it: history, then finished. */
    protected static void visit(Browser browser, String url) {
        // The history entry comes first, so code run on finish sees the new url as current.
        web(browser).pushEntryToHistory(url);
        pageFinished(browser, url);
    }

    /** Calls the JS bridge (local_telvolio_obj) as the page's script does. */
    protected static Object js(Browser browser, String method, String... args) throws Exception {
        Object bridge = web(browser).getJavascriptInterface("local_telvolio_obj");
        // Bridge methods are looked up with one String parameter per argument. A method taking
        // other types is not found.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        call.setAccessible(true);
        // The cast passes args as the parameter list, not as one array argument.
        Object result = call.invoke(bridge, (Object[]) args);
        idle(100);
        return result;
    }

    /** The last script the app ran in the page, e.g. a callback with its answer. */
    protected static String lastScript(Browser browser) {
        return web(browser).getLastEvaluatedJavascript();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** WeChat's answer as its SDK sends it to this app's screen .wxapi.{entry}. */
    protected static Intent wechatAnswer(BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        // The response travels through the SDK's own send. The test then picks up the activity
        // start it causes, as WeChat would deliver it.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + ".wxapi." + entry;
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        Intent answer = nextStarted();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // This fails when the manifest declares no activity .wxapi.{entry} in this package.
        assertNotNull(app().getPackageManager().resolveActivity(answer, 0));
        return answer;
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }
}
