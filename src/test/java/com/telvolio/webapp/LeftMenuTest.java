/*
 * Tests the left drawer menu of the main activity: its rows and the pages they open, the about and
 * clear-cache entries, the side ad loaded from the server, and opening and closing the drawer from
 * page script. An opened page is checked through the next started intent, which must target
 * WebActivity and carry a url extra. The side-ad test also swaps in a slow server at the same
 * address, to show that a screen destroyed before the answer arrives takes that answer without
 * failing.
 */
package com.telvolio.webapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.server.StandInServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.webapp.activity.AboutActivity;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LeftMenuTest extends AppTest {

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    private View menu(int id) {
        // Searches only inside left_menu_content, so ids reused elsewhere on the screen are not
        // matched.
        return main.findViewById(R.id.left_menu_content).findViewById(id);
    }

    private static Intent openedWeb(String url) {
        Intent intent = nextStarted();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        return intent;
    }

    @Test
    public void rowsOfLeftMenuJsonOpenTheirPages() {
        startMain();
        ListView list = (ListView) menu(R.id.listView);
        String[] names = {"Home", "Help", "Contact"};
        // Exactly three rows are expected, named in this order.
        assertEquals(names.length, list.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        // Clicking row 1 opens its link, with the row's name passed as titleText.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Help", openedWeb("https://www.example.com/help").getStringExtra("titleText"));
    }

    @Test
    public void aboutOpensAboutActivity() {
        startMain();
        menu(R.id.mLlAbout).performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderUnderAProgressDialog() throws Exception {
        startMain();
        File cached = new File(app().getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        cached.setLastModified(1000);
        menu(R.id.mLlClearCache).performClick();
        // The progress dialog must already be showing right after the click. The file must be gone
        // within 100 ms, and the dialog must close within the following second.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        idle(100);
        assertFalse(cached.exists());
        idle(1000);
        assertFalse(progress.isShowing());
    }

    @Test
    public void sideAdFromTheServerOpensItsLink() throws Exception {
        StandInServer.start();
        startMain();
        final View ad = menu(R.id.mIvAdve);
        // The side ad stays hidden until the server's answer arrives, so waitFor polls its
        // visibility.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ad.getVisibility() == View.VISIBLE;
            }
        });
        ad.performClick();
        openedWeb("https://www.example.com/offers");

        // a screen that has gone before its answer comes drops it
        StandInServer.stop();
        // The latch holds the answer back until the second activity has been destroyed.
        final CountDownLatch gate = new CountDownLatch(1);
        // Bound to StandInServer's host and port, so the next activity's side-ad request reaches
        // this handler.
        HttpServer late = HttpServer.create(new InetSocketAddress(StandInServer.HOST, StandInServer.PORT), 0);
        late.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Files.readAllBytes(new File(StandInServer.DEFAULT_DATA_DIR, "adve_sidead.json").toPath());
                try {
                    // Waits at most ten seconds, so a latch that is never released cannot hang the
                    // test.
                    gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        late.start();
        try {
            // This activity is built, paused, stopped and destroyed while its side-ad request is
            // still blocked.
            Robolectric.buildActivity(MainActivityFixup.class).setup().pause().stop().destroy();
            // The answer is released only after destruction. The sleep and idle let it reach the
            // destroyed screen, and the test passes as long as nothing throws.
            gate.countDown();
            Thread.sleep(1000);
            idle(100);
        } finally {
            // Stopped in finally, so the port is freed even if the activity throws.
            late.stop(0);
        }
    }

    /** The screen's frames, which run the drawer's slide. */
    private static void frames(DrawerLayout drawer) {
        // Sixty 16 ms frames, about one second in total. Each frame advances the clock and calls
        // computeScroll so the drawer's slide runs to its end.
        for (int i = 0; i < 60; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    @Test
    public void pageScriptOpensAndClosesTheDrawer() throws Exception {
        startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.id_drawerLayout);
        // "1" opens the left drawer and "0" closes it.
        js(page().getBrowser(), "controlLeftMenuLayout", "1");
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        js(page().getBrowser(), "controlLeftMenuLayout", "0");
        frames(drawer);
        // After closing, the drawer must not be even partly visible.
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
    }
}
