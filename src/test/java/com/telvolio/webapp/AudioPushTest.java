/*
 * Checks two features through the running app. Audio links that the page follows start, pause and
 * stop AudioPlayService, and the JS bridge registers push tags. A push notification opened by the
 * user leads to MessageActivity. Setup registers the ding sound with the media shadow, keeps the
 * last MediaPlayer created, and clears JPush's init flag so every test sees the app initialise it.
 * Service intents are taken from the application's started-service queue and run by hand.
 */
package com.telvolio.webapp;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.MainActivityFixup;
import com.telvolio.webapp.activity.MessageActivity;
import com.telvolio.webapp.browser.Browser;
import com.telvolio.webapp.service.AudioPlayService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

public class AudioPushTest extends AppTest {
    private MediaPlayer player;

    @Before
    public void sounds() throws Exception {
        // Without a registered duration the shadow player cannot prepare this resource; 2000 ms
        // with no preparation delay lets playback start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app().getPackageName() + "/" + R.raw.ding), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Each new player replaces the field, so assertions always look at the most recently
        // created one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mediaPlayer, ShadowMediaPlayer shadow) {
                player = mediaPlayer;
            }
        });
        // The flag is static and survives between tests. Resetting it lets
        // pushStartsAndTagsAnswerThePage prove that the app's own start initialises push.
        Field inited = JPushInterface.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
    }

    @Test
    public void pageAudioPlaysPausesAndStops() throws Exception {
        startMain();
        Browser browser = page().getBrowser();
        // operator=1 starts playback; the service is built from the captured intent because
        // Robolectric does not run started services itself.
        ServiceController<AudioPlayService> service = play(browser, "operator=1&musicName=ding");
        assertEquals(R.raw.ding, shadowOf(player).getSourceResId());
        assertEquals(STARTED, shadowOf(player).getState());
        assertFalse(player.isLooping());

        // operator=2 pauses and operator=3 stops the same player, and stopping must also make the
        // service stop itself.
        open(browser, "http://local/audio?operator=2");
        assertEquals(PAUSED, shadowOf(player).getState());
        open(browser, "http://local/audio?operator=3");
        assertEquals(STOPPED, shadowOf(player).getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void audioLoopsOnRequestAndRefusesUnknownSounds() throws Exception {
        startMain();
        Browser browser = page().getBrowser();
        play(browser, "operator=1&musicName=ding&isLooping=true");
        assertTrue(player.isLooping());

        // An unknown name must give the toast 文件不存在 and must queue no AudioPlayService intent.
        open(browser, "http://local/audio?operator=1&musicName=nosuch");
        assertEquals("文件不存在", toast());
        assertNull(audioIntent());
    }

    @Test
    public void pushStartsAndTagsAnswerThePage() throws Exception {
        startMain();
        Browser browser = page().getBrowser();
        assertTrue(JPushInterface.isInited());

        js(browser, "registerPushTag", "{\"tag\":[\"news\"],\"callbackMethod\":\"onTags\"}");
        // The bridge answers through the named callback, here with the argument '0'.
        assertEquals("onTags('0')", lastScript(browser));
    }

    @Test
    public void openedNotificationShowsMessageThenMainScreen() {
        MessageActivity message = openNotification();
        assertEquals("Sale", ((TextView) message.findViewById(R.id.navTitle)).getText().toString());
        assertEquals("Half price today", ((TextView) message.findViewById(R.id.msg)).getText().toString());

        // With no main screen running, leaving the message must finish it and start
        // MainActivityFixup.
        message.findViewById(R.id.ivBack).performClick();
        assertTrue(message.isFinishing());
        assertEquals(MainActivityFixup.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void messageBackOverMainScreenOnlyCloses() {
        startMain();
        // Drains the activities queued by the start, so the later null proves that back started
        // nothing new.
        while (nextStarted() != null) {
            // drop what the start opened
        }
        MessageActivity message = openNotification();
        message.onBackPressed();
        assertTrue(message.isFinishing());
        assertNull(nextStarted());
    }

    /** The user opens a push notification: the broadcast goes to the receiver the manifest declares. */
    private MessageActivity openNotification() {
        // The category is the package name, which is what routes the broadcast to this app's
        // manifest-declared receiver.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .addCategory(app().getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "Sale")
                .putExtra(JPushInterface.EXTRA_ALERT, "Half price today");
        app().sendBroadcast(opened);
        idle(100);
        Intent shown = nextStarted();
        assertEquals(MessageActivity.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(MessageActivity.class, shown).setup().get();
    }

    private ServiceController<AudioPlayService> play(Browser browser, String query) {
        open(browser, "http://local/audio?" + query);
        Intent intent = audioIntent();
        assertEquals("ding", intent.getStringExtra("rawName"));
        // Create and one startCommand, with flags 0 and start id 1, mirror Android's first start
        // of the service.
        return Robolectric.buildService(AudioPlayService.class, intent).create().startCommand(0, 1);
    }

    /** The page follows a link, as the WebView asks its client. */
    private static void open(Browser browser, String url) {
        // true means the app takes over the link instead of letting the WebView load it.
        assertTrue(browser.getWebViewClient().shouldOverrideUrlLoading(browser, url));
        idle(100);
    }

    private static Intent audioIntent() {
        Intent intent;
        // Pops queued service intents until it finds the audio one; any other service intent is
        // dropped, and an empty queue gives null.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (AudioPlayService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }
}
