/*
 * Tests the launch sequence of the main activity: the splash fragment, the first-start guide
 * pager, and the splash ad that DownloadAdveService downloads and caches. Each test builds
 * MainActivityFixup through launch, lets the splash delay pass, and then looks up the dialog
 * fragments by tag to see which are still open. The ad tests start StandInServer, run the started
 * DownloadAdveService by hand until advName in SPUtils changes, and then launch again to see how
 * the cached ad behaves. External storage is marked mounted before each test and the server is
 * stopped after each.
 */
package com.telvolio.webapp;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telvolio.knhmkii.R;
import com.telvolio.server.StandInServer;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.WebActivity;
import com.telvolio.webapp.fragment.SplashFragment;
import com.telvolio.webapp.service.DownloadAdveService;
import com.telvolio.webapp.utils.SPUtils;
import com.telvolio.webapp.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {
    /**
     * Folder of the server's default answers. Tests read the expected ad picture and ad JSON from
     * it, and copy them into temporary folders to serve changed answers.
     */
    private static final File DATA = new File(StandInServer.DEFAULT_DATA_DIR);

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Before
    public void mountCache() {
        // Needed because the ad picture is written to the external cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** Android starts the app; the splash waits its time. */
    private void launch() {
        // Assigns the shared main field, so dialog() and later assertions look at this newest
        // activity.
        main = Robolectric.buildActivity(MainActivityFixup.class).setup().get();
        // Advances the clock by the splash's own delay, so whatever the splash decides at that
        // point has already run.
        idle(SplashFragment.delayTime);
    }

    private DialogFragment dialog(String tag) {
        // idle(0) first runs the work already posted, so fragments just added or removed are
        // settled before the lookup.
        idle(0);
        return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
    }

    private static void drag(View view, float fromX, float toX) {
        // A down, two moves and an up at the same height, spread over 150 ms, make one horizontal
        // swipe from fromX to toX. idle(1500) then lets the pager settle.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, toX, 100, 0));
        idle(1500);
    }

    private ViewPager guidePages() {
        DialogFragment guide = dialog("guideFragment");
        assertNotNull("guide shown", guide);
        return (ViewPager) guide.getView().findViewById(R.id.banner_splash_pager);
    }

    @Test
    public void firstStartShowsTheGuideUntilItsLastPageButton() {
        launch();
        ViewPager pages = guidePages();
        // A second later the splash must be gone while the guide stays up.
        idle(1000);
        assertNull("splash closed under the guide", dialog("splashFragment"));
        // Each right-to-left drag moves one page, so after drag i the current item is i. With n
        // pages the loop ends on page n - 1, where the last-page button is.
        for (int i = 1; i < pages.getAdapter().getCount(); i++) {
            drag(pages, pages.getWidth() - 10, 10);
            assertEquals(i, pages.getCurrentItem());
        }
        pages.findViewById(R.id.btn_last_main).performClick();
        assertNull(dialog("guideFragment"));

        // The second launch shows neither the guide nor the splash: the guide was closed through
        // its button and no ad is cached.
        launch();
        assertNull(dialog("guideFragment"));
        assertNull(dialog("splashFragment"));
    }

    @Test
    public void pushPastTheLastGuidePageClosesIt() {
        launch();
        ViewPager pages = guidePages();
        // Jumps to the last page without animation and drags left past it. Since the pager cannot
        // move further, the guide can only be closed by the drag itself.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        drag(pages, 300, 50);
        assertNull(dialog("guideFragment"));
    }

    /** A later start whose splash starts DownloadAdveService, run as Android would until it has answered. */
    private void runAdService(Callable<Boolean> done) throws Exception {
        // Storing the current long version code under isfirst marks the guide as seen, so this
        // launch takes the later-start path.
        SPUtils.put(app(), "isfirst", Utils.longVersionCode(app()));
        launch();
        // The splash must have started DownloadAdveService. Robolectric only records the intent,
        // so here the service is built and given one start command.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(DownloadAdveService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DownloadAdveService.class, service).create().startCommand(0, 1);
        // The service's result depends on the server's answer, so waitFor polls until done turns
        // true.
        waitFor(done);
    }

    private static Callable<Boolean> adCached(final boolean cached) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty advName means no ad is cached. With cached true this waits for a name
                // to be stored; with false it waits for the name to be cleared.
                return cached != ((String) SPUtils.get(app(), "advName", "")).isEmpty();
            }
        };
    }

    private View cachedAdStart() throws Exception {
        StandInServer.start();
        runAdService(adCached(true));
        File picture = new File(app().getExternalCacheDir(), "ad_splash.png");
        // The cached picture must match the server's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(DATA, "files/ad_splash.png").toPath()), Files.readAllBytes(picture.toPath()));
        // A second launch is needed because the ad is shown only once it is cached.
        launch();
        assertNotNull("ad shown", dialog("splashFragment"));
        return dialog("splashFragment").getView();
    }

    @Test
    public void cachedAdWithoutItsTimeShowsThreeSecondsOnTheNextStartAndSkipClosesIt() throws Exception {
        final ImageView picture = (ImageView) cachedAdStart().findViewById(R.id.ivAdvertisement);
        // The picture loads asynchronously, so the timing is measured once a drawable is set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getDrawable() != null;
            }
        });
        // With no display time in the ad answer, the ad stays three seconds: it is still open at
        // 2.5 s and closed by 3.1 s.
        idle(2500);
        assertNotNull("ad still shown", dialog("splashFragment"));
        idle(600);
        assertNull(dialog("splashFragment"));

        // The ad is still cached, so the next launch shows it again, and its visible skip button
        // closes it at once.
        launch();
        View skip = dialog("splashFragment").getView().findViewById(R.id.btnSkip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertNull(dialog("splashFragment"));
    }

    @Test
    public void adClickOpensItsLink() throws Exception {
        // Clicking the picture must open WebActivity on the ad's link and close the splash.
        cachedAdStart().findViewById(R.id.ivAdvertisement).performClick();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/promotion", web.getStringExtra("url"));
        assertNull(dialog("splashFragment"));
    }

    @Test
    public void offlineTheSplashStillCloses() {
        // With no active network, the splash must close after its delay and start no ad service.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SPUtils.put(app(), "isfirst", Utils.longVersionCode(app()));
        launch();
        assertNull(dialog("splashFragment"));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void anAdAnswerOtherThan200ClearsTheCachedAd() throws Exception {
        StandInServer.start();
        runAdService(adCached(true));
        // The server is restarted on a folder whose ad answer carries code 500. That answer must
        // clear advName, after which a launch shows no splash.
        StandInServer.stop();
        File data = temp.newFolder();
        Files.write(new File(data, "adve_ad.json").toPath(), "{\"code\":\"500\",\"msg\":\"no ad\"}".getBytes("UTF-8"));
        StandInServer.start(data);
        runAdService(adCached(false));
        launch();
        assertNull(dialog("splashFragment"));
    }

    @Test
    public void aNewAdWhosePictureFailedIsFetchedOnTheNextStart() throws Exception {
        StandInServer.start();
        runAdService(adCached(true));
        StandInServer.stop();
        File data = temp.newFolder();
        String ad = new String(Files.readAllBytes(new File(DATA, "adve_ad.json").toPath()), "UTF-8");
        // The answer is copied with the picture renamed to a file the new folder does not hold
        // yet, so the download fails and advName is cleared.
        Files.write(new File(data, "adve_ad.json").toPath(), ad.replace("ad_splash.png", "ad_new.png").getBytes("UTF-8"));
        StandInServer.start(data);
        runAdService(adCached(false));
        StandInServer.stop();
        assertTrue(new File(data, "files").mkdir());
        // Once the picture exists under its new name, the next start fetches it and caches it
        // under that name.
        Files.copy(new File(DATA, "files/ad_splash.png").toPath(), new File(data, "files/ad_new.png").toPath());
        StandInServer.start(data);
        runAdService(adCached(true));
        assertTrue(new File(app().getExternalCacheDir(), "ad_new.png").isFile());
    }

    @Test
    public void aCachedAdWhosePictureIsGoneStillClosesTheSplash() throws Exception {
        StandInServer.start();
        runAdService(adCached(true));
        // Removing the cached picture leaves advName set with no file behind it, and the launch
        // must still close the splash.
        assertTrue(new File(app().getExternalCacheDir(), "ad_splash.png").delete());
        launch();
        assertNull(dialog("splashFragment"));
    }
}
