/*
 * A single start-up run in Robolectric's native graphics mode on a 360 by 640 dp xhdpi screen, so
 * drawing the decor view yields real pixels. Its steps must run in order: the server first, then
 * the launcher activity, an idle past the splash delay, the optional guide, and two more idle
 * seconds. Only then are the tabs, the page and the screen read. StandInServer.stop sits in
 * finally, so a failing step still stops the server.
 */
package com.telvolio.webapp;

import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.server.StandInServer;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.fragment.WebFragmentFixup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would (MainApplication, then the launcher MainActivityFixup) with the
 * stand-in server running, walks past the splash and the guide, prints what the main screen shows
 * and saves a screenshot to target/main-screen.png. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        try {
            // External storage is reported as mounted before the activity is built, so start-up
            // code sees it that way.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            MainActivityFixup activity = Robolectric.buildActivity(MainActivityFixup.class).setup().get();
            ShadowLooper.idleMainLooper(splashDelay(), java.util.concurrent.TimeUnit.MILLISECONDS);
            // The guide may be absent, so every guide step is skipped when the tag is not found.
            DialogFragment guide = (DialogFragment) activity.getFragmentManager().findFragmentByTag("guideFragment");
            if (guide != null) {
                ViewPager pages = (ViewPager) guide.getView().findViewById(R.id.banner_splash_pager);
                // smoothScroll false jumps straight to the last index, count minus one, and the
                // idle lays that page out before its button is clicked.
                pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
                ShadowLooper.idleMainLooper();
                guide.getView().findViewById(R.id.btn_last_main).performClick();
            }
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

            TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
            for (int i = 0; i < tabs.getTabCount(); i++) {
                TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title);
                // A title that is not VISIBLE is printed with "(icon only)".
                System.out.println("tab " + i + ": " + title.getText()
                        + (title.getVisibility() == View.VISIBLE ? "" : " (icon only)"));
            }
            WebFragmentFixup page = (WebFragmentFixup) activity.getCurrentFragment();
            System.out.println("page title: " + ((TextView) page.getView().findViewById(R.id.navTitle)).getText());
            System.out.println("page address: " + page.getBrowser().getUrl());

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out width and height, so the screenshot
            // matches the w360dp-h640dp-xhdpi qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/main-screen.png");
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("screenshot: " + png.getPath());
        } finally {
            StandInServer.stop();
        }
    }

    private static long splashDelay() {
        // SplashFragment.delayTime plus a margin of 1000, in milliseconds, as the idle call uses
        // it.
        return com.telvolio.webapp.fragment.SplashFragment.delayTime + 1000;
    }
}
