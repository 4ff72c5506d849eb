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
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.fragment.WebFragmentFixup;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private TabWidget tabs() {
        return (TabWidget) main.findViewById(android.R.id.tabs);
    }

    private void touchTab(int index) {
        View tab = tabs().getChildTabViewAt(index);
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        tab.performClick();
        idle(100);
    }

    /** The page moved to a link, as the WebView reports it. */
    private static void visit(Browser browser, String url) {
        web(browser).pushEntryToHistory(url);
        pageFinished(browser, url);
    }

    @Test
    public void bottomTabsShowTheirStylesAndTheDefaultTab() {
        startMain();
        assertEquals(3, tabs().getTabCount());
        TextView home = (TextView) tabs().getChildTabViewAt(0).findViewById(R.id.tab_title);
        TextView find = (TextView) tabs().getChildTabViewAt(1).findViewById(R.id.tab_title);
        View findIcon = tabs().getChildTabViewAt(1).findViewById(R.id.ivTabIcon);
        assertEquals("Home", home.getText().toString());
        assertEquals(View.VISIBLE, home.getVisibility());
        assertEquals(View.GONE, find.getVisibility());
        assertTrue(((android.widget.ImageView) findIcon).getDrawable() != null);
        assertEquals("https://www.example.com/", web(page().getBrowser()).getLastLoadedUrl());
        assertEquals("Home", ((TextView) page().getView().findViewById(R.id.navTitle)).getText().toString());
    }

    @Test
    public void switchingTabsKeepsEachPageAndReselectReloadsOnlyAnotherPage() {
        startMain();
        WebFragmentFixup home = page();
        Browser browser = home.getBrowser();
        visit(browser, "https://www.example.com/");
        visit(browser, "https://www.example.com/news");

        touchTab(1);
        assertEquals("https://www.example.com/find", web(page().getBrowser()).getLastLoadedUrl());
        touchTab(0);
        assertSame(home, page());
        assertSame(browser, page().getBrowser());
        System.out.println("after switch " + browser.getUrl());
        assertEquals("https://www.example.com/news", browser.getUrl());

        touchTab(0);
        assertEquals("https://www.example.com/", browser.getUrl());
        String loaded = web(browser).getLastLoadedUrl();
        touchTab(0);
        assertEquals(loaded, web(browser).getLastLoadedUrl());
    }
}
