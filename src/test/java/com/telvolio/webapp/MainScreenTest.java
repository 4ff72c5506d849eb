package com.telvolio.webapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {
    /**
     * The address the home tab loads first and returns to when it is reselected.
     */
    private static final String HOME = "https://www.example.com/";

    private TabWidget tabs() {
        return (TabWidget) main.findViewById(android.R.id.tabs);
    }

    /** A finger on the tab, as the user taps it. */
    private void tapTab(int index) {
        View tab = tabs().getChildTabViewAt(index);
        // A down and an up at the same point, ten milliseconds apart, count as a tap on the tab.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(100);
    }

    private static void forgetLoads(Browser browser) {
        // Sets lastUrl to null through reflection, so a null read later means no load happened
        // since.
        ReflectionHelpers.setField(web(browser), "lastUrl", null);
    }

    @Test
    public void tabsFollowTheirStylesAndOpenOnTheDefaultTab() {
        startMain();
        // There are three tabs. The first shows its title, and the second hides its title and
        // shows only an icon.
        assertEquals(3, tabs().getTabCount());
        TextView home = (TextView) tabs().getChildTabViewAt(0).findViewById(R.id.tab_title);
        TextView find = (TextView) tabs().getChildTabViewAt(1).findViewById(R.id.tab_title);
        ImageView findIcon = (ImageView) tabs().getChildTabViewAt(1).findViewById(R.id.ivTabIcon);
        assertEquals("Home", home.getText().toString());
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.GONE, find.getVisibility());
        assertNotNull(findIcon.getDrawable());
        assertEquals(HOME, web(page().getBrowser()).getLastLoadedUrl());
    }

    @Test
    public void switchingKeepsEachTabsPageAndReselectReturnsToTheFirstPage() {
        startMain();
        WebFragmentFixup home = page();
        Browser browser = home.getBrowser();
        visit(browser, HOME);
        forgetLoads(browser);

        tapTab(1);
        // The second tab loads its own page the first time it is shown.
        assertEquals("https://www.example.com/find", web(page().getBrowser()).getLastLoadedUrl());
        tapTab(0);
        // Returning to the first tab must reuse the same fragment and browser.
        assertSame(home, page());
        assertSame(browser, page().getBrowser());
        tapTab(0);
        // Reselecting the tab while it is still on its first page loads nothing.
        assertNull(web(browser).getLastLoadedUrl());

        visit(browser, "https://www.example.com/news");
        // Reselecting after the page has moved away reloads the home address and leaves the
        // browser on it.
        tapTab(0);
        assertEquals(HOME, web(browser).getLastLoadedUrl());
        assertEquals(HOME, browser.getUrl());
    }

    @Test
    public void pageScriptShowsHidesAndTogglesTheTabs() throws Exception {
        startMain();
        View tabHost = main.findViewById(android.R.id.tabhost);
        // "0" hides the tabs, "1" shows them, and an empty argument flips their visibility.
        js(page().getBrowser(), "controlBottomTabLayout", "0");
        assertEquals(View.GONE, tabHost.getVisibility());
        js(page().getBrowser(), "controlBottomTabLayout", "1");
        assertEquals(View.VISIBLE, tabHost.getVisibility());
        js(page().getBrowser(), "controlBottomTabLayout", "");
        assertEquals(View.GONE, tabHost.getVisibility());
        js(page().getBrowser(), "controlBottomTabLayout", "");
        assertEquals(View.VISIBLE, tabHost.getVisibility());
    }

    @Test
    public void secondBackWithinTwoSecondsAsksAndOkClosesEveryScreen() {
        startMain();
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // A first back press neither asks nor finishes. After 2.1 s, the next press counts as a
        // first press again.
        main.onBackPressed();
        assertNull(exitDialog());
        idle(2100);
        main.onBackPressed();
        assertNull(exitDialog());
        assertFalse(main.isFinishing());

        // This press comes one second after the previous one, within two seconds, so the exit
        // dialog must appear.
        idle(1000);
        main.onBackPressed();
        Dialog dialog = exitDialog();
        assertEquals("确定退出吗？", ((TextView) dialog.findViewById(R.id.dialog_custom_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_custom_ok).performClick();
        assertTrue(main.isFinishing());
        // OK must finish the other screen built earlier as well, not only the main one.
        assertTrue(about.isFinishing());
    }

    private static Dialog exitDialog() {
        // Scans every dialog shown so far for a CustomDialog that is still on screen, so another
        // dialog shown later cannot hide it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void copyrightLinkOpensItsPage() {
        startMain();
        TextView copyright = (TextView) main.findViewById(R.id.copyright);
        assertEquals(main.getString(R.string.copyrightTitle), copyright.getText().toString());
        copyright.performClick();
        Intent started = nextStarted();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(main.getString(R.string.copyrightUrl), started.getStringExtra("url"));
    }

    @Test
    public void pageOpensItsLinkInAnotherInstalledBrowser() throws Exception {
        // A browser app with both a browsable http view filter and a launcher entry.
        ComponentName other = new ComponentName("org.other.browser", "org.other.browser.Main");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(other);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("http");
        packages.addIntentFilterForActivity(other, view);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(other, launcher);
        startMain();

        js(page().getBrowser(), "awakeOtherWebview", "https://www.example.com/a");
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = (RecyclerView) dialog.findViewById(R.id.rvBrowerList);
        // Only the one registered browser is listed, labelled with its package name.
        assertEquals(1, list.getAdapter().getItemCount());
        View cell = list.getChildAt(0);
        assertEquals("org.other.browser", ((TextView) cell.findViewById(R.id.tvAppName)).getText().toString());
        // A cell must be selected before OK opens the address in that component.
        cell.performClick();
        dialog.findViewById(R.id.btnOk).performClick();

        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/a", opened.getDataString());
        assertEquals(other, opened.getComponent());

        // more browsers than the grid shows, without a launcher screen
        for (int i = 10; i < 40; i++) {
            // Thirty more http browsers with no launcher filter, org.plain10 to org.plain39. They
            // are listed too, so the last index becomes 30.
            ComponentName plain = new ComponentName("org.plain" + i, "org.plain" + i + ".View");
            packages.addActivityIfNotPresent(plain);
            packages.addIntentFilterForActivity(plain, view);
        }
        js(page().getBrowser(), "awakeOtherWebview", "https://www.example.com/b");
        dialog = ShadowDialog.getLatestDialog();
        list = (RecyclerView) dialog.findViewById(R.id.rvBrowerList);
        int last = list.getAdapter().getItemCount() - 1;
        assertEquals(30, last);
        // The first cell is selected, then the last one after scrolling. Once scrolled back, the
        // first cell must no longer show as selected.
        list.getChildAt(0).performClick();
        list.scrollToPosition(last);
        idle(100);
        cell = list.findViewHolderForAdapterPosition(last).itemView;
        String name = ((TextView) cell.findViewById(R.id.tvAppName)).getText().toString();
        assertTrue(name, name.startsWith("org.plain"));
        cell.performClick();
        list.scrollToPosition(0);
        idle(100);
        assertFalse(list.getChildAt(0).isSelected());
        dialog.findViewById(R.id.btnOk).performClick();
        // OK must open the last chosen browser, whose class name is its package name plus ".View".
        assertEquals(new ComponentName(name, name + ".View"), nextStarted().getComponent());
    }

    @Test
    public void fullScreenVideoEntersAndLeavesTheFrame() {
        startMain();
        FrameLayout frame = (FrameLayout) main.findViewById(R.id.frameLayout);
        View video = new View(main);
        final boolean[] hidden = {false};
        // The chrome client's hooks are called directly, in the order the browser engine would
        // call them.
        WebChromeClient chrome = page().getBrowser().getWebChromeClient();
        chrome.onShowCustomView(video, new IX5WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The video view goes into frameLayout, which becomes visible. Hiding it removes the view,
        // hides the frame and calls the callback.
        assertSame(frame, video.getParent());
        assertEquals(View.VISIBLE, frame.getVisibility());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.GONE, frame.getVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void chosenFileReachesThePageAndCancelAnswersNull() {
        startMain();
        Browser browser = page().getBrowser();
        // Starts with a marker value, so an answer of null can be told apart from no answer.
        final Object[] answer = {"none"};
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] uris) {
                answer[0] = uris;
            }
        };
        Uri file = Uri.parse("content://files/photo.jpg");
        browser.getWebChromeClient().onShowFileChooser(browser, callback, new Params());
        // The chooser is started for a result. An OK result with a data URI must reach the
        // callback as a one-element array holding that URI.
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, (Uri[]) answer[0]);

        browser.getWebChromeClient().onShowFileChooser(browser, callback, new Params());
        chooser = shadowOf(main).getNextStartedActivityForResult();
        // A cancelled chooser must still answer the callback, with null.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }

    /**
     * Minimal chooser parameters: open one image, no capture, no title or filename hint, and no
     * intent of its own.
     */
    private static class Params extends WebChromeClient.FileChooserParams {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[]{"image/*"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return null;
        }
    }
}
