/*
 * Drives the page-to-app script bridge of the main screen's browser under Robolectric and checks
 * what each call leaves behind: the requested orientation, the nav layout's visibility, the
 * clipboard, toasts, scripts sent back into the page, and the content field of the ShareManage
 * singleton. Every test first starts the main screen with startMain, then calls js with a bridge
 * method name and its string arguments, and asserts on the outcome. The device id and location
 * tests set permissions and system-service shadows before the call, because the answer depends on
 * them.
 */
package com.telvolio.webapp;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.BottomSheetDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.manage.ShareManage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JsBridgeTest extends AppTest {

    /**
     * Looked up on every call, so each test reaches the browser of whichever page is current at
     * that moment.
     */
    private Browser browser() {
        return page().browser;
    }

    /** What the share sheet will send as its content. */
    private static String sharedContent() throws Exception {
        // ShareManage keeps the text it will share in a private field named content, so reflection
        // reads it from the instance that getInstance returns for the app. The field name must
        // stay in step with ShareManage.
        Field content = ShareManage.class.getDeclaredField("content");
        content.setAccessible(true);
        return (String) content.get(ShareManage.getInstance(app()));
    }

    @Test
    public void getBuildAnswersTheInsideVersion() throws Exception {
        startMain();
        // The bridge must answer with the same string resource, so a new value in
        // R.string.inside_version_code needs no change here.
        assertEquals(app().getString(R.string.inside_version_code), js(browser(), "getBuild"));
    }

    @Test
    public void screenOrientationIsStoredAndHonouredOnTheNextStart() throws Exception {
        startMain();
        // The argument "2" must give landscape, and the activity built next checks that this
        // choice survives a new start.
        js(browser(), "setScreenOrientation", "2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        main.finish();
        // The new activity is built without extras, so its landscape orientation can only come
        // from what the earlier call stored.
        MainActivityFixup next = Robolectric.buildActivity(MainActivityFixup.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, next.getRequestedOrientation());
    }

    @Test
    public void controlNavigatorLayoutHidesShowsAndToggles() throws Exception {
        startMain();
        View nav = page().getView().findViewById(R.id.navLayout);
        // "0" hides and "1" shows, while an empty argument flips the current state. GONE, VISIBLE,
        // GONE checks that flip twice, starting from hidden.
        js(browser(), "controlNavigatorLayout", "0");
        assertEquals(View.GONE, nav.getVisibility());
        js(browser(), "controlNavigatorLayout", "");
        assertEquals(View.VISIBLE, nav.getVisibility());
        js(browser(), "controlNavigatorLayout", "");
        assertEquals(View.GONE, nav.getVisibility());
        js(browser(), "controlNavigatorLayout", "1");
        assertEquals(View.VISIBLE, nav.getVisibility());
    }

    @Test
    public void clipboardManagerCopiesThePageAddress() throws Exception {
        startMain();
        // The clipboard call takes no address argument, so the finished page's address is recorded
        // first for it to copy.
        pageFinished(browser(), "https://www.example.com/");
        js(browser(), "clipboardManager");
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals("https://www.example.com/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text is compared literally, so changing that string in the app breaks this
        // assertion.
        assertEquals("复制成功", toast());
    }

    @Test
    public void getDeviceIndentifyAnswersTheCallbackWithTheDeviceId() throws Exception {
        startMain();
        // The permission is granted before the call; without it the same call only toasts, as the
        // permission test below shows.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId("861234567890123");
        js(browser(), "getDeviceIndentify", "onDevice");
        // The answer is a script that calls the named callback with the id as one single-quoted
        // string.
        assertEquals("onDevice('861234567890123')", lastScript(browser()));
    }

    @Test
    public void getLocationAnswersTheCallbackWhenTheLocationArrives() throws Exception {
        startMain();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The call is made before any fix exists, so the bridge has to register a listener and
        // answer later.
        js(browser(), "getLocation", "onLocation");
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the registered listeners, and idle(100) then lets the
        // answer run on the main looper.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        idle(100);
        String script = lastScript(browser());
        // Only the callback prefix and the two fields are checked. Latitude and longitude arrive
        // as quoted strings such as "31.25".
        assertTrue(script, script.startsWith("onLocation('{"));
        assertTrue(script, script.contains("\"Latitude\":\"31.25\"") && script.contains("\"Longitude\":\"121.5\""));
        // After one fix no location listener may remain, so one request yields one answer.
        assertTrue(shadowOf(app().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionDeviceIdToastsAndLocationAsks() throws Exception {
        startMain();
        // Both permissions are denied here, and the page is finished afterwards so that its last
        // script is known before the bridge calls.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        pageFinished(browser(), "https://www.example.com/");
        js(browser(), "getDeviceIndentify", "onDevice");
        assertEquals("请打开允许读取设备信息权限", toast());
        js(browser(), "getLocation", "onLocation");
        // Without the permission, location asks the activity for fine location instead of
        // toasting.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The last script is still the one from the finished page, so neither denied call answered
        // its callback.
        assertEquals("appFinishiLoad()", lastScript(browser()));
    }

    @Test
    public void charsetAndDescriptionFromThePageAreKeptForSharing() throws Exception {
        startMain();
        // Both values are stored for later shares; neither call shares anything yet.
        js(browser(), "getDescription", "Green tea from the hills");
        js(browser(), "getCharset", "GBK");
        // The nav menu's first item shares the page.
        page().getView().findViewById(R.id.share).performClick();
        // The menu is a popup window, so it is found through the shadow application's latest popup
        // rather than through the activity's views.
        ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lvActionMenus);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // Lets the share work queued by the click run before ShareManage is read.
        idle(100);
        // The page gave no content of its own for this share, so the description stored earlier is
        // used.
        assertEquals("Green tea from the hills", sharedContent());
        // A share link written in the page's charset is read in it.
        browser().getWebViewClient().shouldOverrideUrlLoading(browser(),
                "http://local/share?title=T&content=%C2%CC%B2%E8&targetUrl=https://www.example.com/");
        idle(100);
        // This text is expected only when the percent-encoded content is decoded with the charset
        // that getCharset stored earlier.
        assertEquals("绿茶", sharedContent());
    }

    @Test
    public void badJsonFromThePageToasts() throws Exception {
        startMain();
        // Each row pairs a bridge method that takes one JSON argument with the toast it must show
        // when that argument does not parse.
        String[][] calls = {
                {"share", "分享数据格式错误！"},
                {"login", "登录数据格式错误！"},
                {"registerPushTag", "数据格式错误"}};
        for (String[] call : calls) {
            js(browser(), call[0], "{not json");
            // The method name serves as the assertion message, so a failure names its row.
            assertEquals(call[0], call[1], toast());
        }
        // payType takes an order string before its JSON, so it is called outside the table.
        js(browser(), "payType", "order", "{not json");
        assertEquals("支付数据格式错误！", toast());
        // Bad payment JSON must be rejected before any BottomSheetDialog is shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
    }

    @Test
    public void missingFieldsFromThePageToast() throws Exception {
        startMain();
        pageFinished(browser(), "https://www.example.com/");
        // Each row is a method, JSON that parses but lacks or empties one required field, and the
        // toast for that field. For login, callbackMethod and a jump address may not both be
        // absent. For registerPushTag, an empty tag array fails before a missing callback does.
        String[][] calls = {
                {"share", "{\"title\":\"T\",\"content\":\"\"}", "分享内容不能为空！"},
                {"share", "{\"content\":\"C\"}", "分享标题不能为空！"},
                {"login", "{\"callbackMethod\":\"onLogin\"}", "登录平台不能为空！"},
                {"login", "{\"platform\":\"QQ\"}", "登录成功后跳转地址与登录成功后回调的js函数不能同时为空！"},
                {"registerPushTag", "{\"tag\":[],\"callbackMethod\":\"onTag\"}", "至少添加一个Tag"},
                {"registerPushTag", "{\"tag\":[\"vip\"]}", "请添加回调方法"}};
        for (String[] call : calls) {
            js(browser(), call[0], call[1]);
            assertEquals(call[1], call[2], toast());
        }
        // An empty order string is rejected first, and only the start of its toast is compared.
        js(browser(), "payType", "", "{\"paytype\":\"ALIPAY\",\"callbackMethod\":\"onPay\"}");
        assertTrue(toast().startsWith("支付所用串不能为空"));
        js(browser(), "payType", "order", "{\"callbackMethod\":\"onPay\"}");
        assertEquals("支付类型不能为空！", toast());
        js(browser(), "payType", "order", "{\"paytype\":\"ALIPAY\"}");
        assertEquals("支付完成之后回调方法不能为空！", toast());
        // Gives any delayed work from the payment calls a second to run. After it, no sheet may be
        // open and no callback script may have replaced appFinishiLoad().
        idle(1000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        assertEquals("appFinishiLoad()", lastScript(browser()));
    }
}
