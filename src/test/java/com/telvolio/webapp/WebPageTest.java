/*
 * Robolectric tests that drive the main screen's web page through its views and its WebView
 * clients: the navigation title, pull-to-refresh, the error layer, going back, and two entries of
 * the navigation menu (copy link, QR scan). Each test calls start() first, which fills the shared
 * browser field and loads HOME into it. pickNavMenuItem opens the popup behind the share button
 * and clicks an entry by position. The browser field must be fetched again whenever another tab
 * becomes current.
 */
package com.telvolio.webapp;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.momo.zxing.activity.CaptureActivity;
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.telvolio.webapp.views.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTest {
    private static final String HOME = "https://www.example.com/";
    private static final String NEWS = "https://www.example.com/news";

    private Browser browser;

    private void start() {
        startMain();
        // The browser belongs to the page shown now; after a tab switch this lookup must be
        // repeated, as the first test does, or later callbacks reach the old tab's browser.
        browser = page().getBrowser();
        visit(browser, HOME);
    }

    private String navTitle() {
        return ((TextView) page().getView().findViewById(R.id.navTitle)).getText().toString();
    }

    private void pickNavMenuItem(int position) {
        page().getView().findViewById(R.id.share).performClick();
        ListView menu = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lvActionMenus);
        idle(100);
        // These checks assert that the last entry is visible and its bottom lies inside the list,
        // so every entry fits without scrolling and can be clicked by position.
        int last = menu.getAdapter().getCount() - 1;
        assertEquals(last, menu.getLastVisiblePosition());
        assertTrue(menu.getChildAt(last).getBottom() <= menu.getHeight());
        // The row view comes fresh from the adapter, and the position doubles as the item id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle(100);
    }

    @Test
    public void pageTitleShowsOnlyWhenTheTabHasNoFixedTitle() {
        start();
        browser.getWebChromeClient().onReceivedTitle(browser, "News of the day");
        // The home tab keeps its fixed title "Home" even after the page reports its own title.
        assertEquals("Home", navTitle());

        MyFragmentTabHost tabs = (MyFragmentTabHost) main.findViewById(android.R.id.tabhost);
        Bundle args = new Bundle();
        args.putString("url", NEWS);
        // This tab gets only a url argument and no fixed title, so the title the page reports
        // should appear in the bar.
        tabs.addTab(tabs.newTabSpec("untitled").setIndicator("x"), WebFragmentFixup.class, args);
        tabs.setCurrentTabByTag("untitled");
        idle(100);
        browser = page().getBrowser();
        browser.getWebChromeClient().onReceivedTitle(browser, "News of the day");
        assertEquals("News of the day", navTitle());
    }

    /** A finger pulls the page down and lets go. */
    private void pull() {
        View pull = page().getView().findViewById(R.id.id_swipe_ly);
        // Down at y=10, then 19 moves from y=60 to y=960 in steps of 50, then up at y=1000: a drag
        // of 990 pixels.
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1000; y += 50) {
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    @Test
    public void pullToRefreshReloadsThePage() {
        start();
        pull();
        assertEquals(1, web(browser).getReloadInvocations());
    }

    @Test
    public void failingPageShowsTheErrorLayerThenTheErrorPageWherePullGoesBack() {
        start();
        View layer = page().getView().findViewById(R.id.layoutError);
        // Puts NEWS into the history so that there is an entry to go back to from the error page.
        web(browser).pushEntryToHistory(NEWS);
        // Code -2 is WebViewClient's host lookup failure; the client is expected to answer by
        // loading the error page.
        browser.getWebViewClient().onReceivedError(browser, -2, "net::ERR_NAME_NOT_RESOLVED", NEWS);
        assertEquals(Browser.errorUrl, web(browser).getLastLoadedUrl());
        visit(browser, Browser.errorUrl);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(View.GONE, browser.getVisibility());

        // Tapping reload shows the browser again and counts one reload, but the error layer stays
        // until the page reports it has finished.
        page().getView().findViewById(R.id.imgReload).performClick();
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(1, web(browser).getReloadInvocations());
        pageFinished(browser, Browser.errorUrl);
        assertEquals(View.GONE, layer.getVisibility());

        // On the error page a pull goes back to NEWS instead of reloading, so the reload count
        // stays at 1.
        pull();
        assertEquals(NEWS, browser.getUrl());
        assertEquals(1, web(browser).getReloadInvocations());
    }

    @Test
    public void backKeyAndBackArrowGoBackInThePagesHistory() {
        start();
        visit(browser, NEWS);
        visit(browser, NEWS + "/2");
        // What View.dispatchKeyEvent does; Robolectric's WebView drops key events before it.
        View view = browser.getView();
        // Reads the key listener the page set on the view from View's private listener holder, and
        // calls it with a back key press.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(view, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(NEWS, browser.getUrl());

        // With the load reported complete, the back arrow is expected to step back one more entry,
        // from NEWS to HOME.
        browser.getWebChromeClient().onProgressChanged(browser, 100);
        page().getView().findViewById(R.id.ivOpenLeft).performClick();
        assertEquals(HOME, browser.getUrl());
    }

    @Test
    public void shareItemOpensTheShareSheetForTheCurrentPage() {
        start();
        visit(browser, NEWS);
        pickNavMenuItem(0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        RecyclerView tiles = (RecyclerView) sheet.findViewById(R.id.mRlv);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            // The tile is picked by its label, which reads "copy current link", not by its
            // position in the grid.
            if ("复制当前链接".equals(((TextView) tile.findViewById(R.id.share_item_name)).getText().toString())) {
                tile.performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(NEWS, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void scanItemStartsTheScannerAndItsTextReachesThePageEscaped() {
        start();
        pickNavMenuItem(1);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Menu entry 1 must start the scanner for a result and pass the page's script callback
        // name as the "callback" extra.
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(main.getString(R.string.js_callback), scan.intent.getStringExtra("callback"));

        // The scanner is built from the very intent the main screen sent, and its result code and
        // intent are handed back as the answer to that request.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).create().get();
        scanner.deliverResult("it's a\\b");
        shadowOf(main).receiveResult(scan.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        idle(100);
        // The scanned text it's a\b must reach the page as qrcodeCallback('it\'s a\\b'): the quote
        // and the backslash each gain a backslash, and the text sits in single quotes.
        assertEquals("qrcodeCallback('it\\'s a\\\\b')", lastScript(browser));
    }
}
