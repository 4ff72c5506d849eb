/*
 * Checks the update check that runs once the splash is gone and the first page has finished. serve
 * writes update.json into a fresh temporary folder, copies update.apk under files/, and starts
 * StandInServer on that folder; stopServer shuts it after every test. Each test sets the offered
 * version against the app's own version code. One higher prompts a CustomDialog, and an equal
 * version prompts nothing. The server's error code shows a SingleButtonDialog instead.
 */
package com.telvolio.webapp;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.telvolio.knhmkii.R;
import com.telvolio.server.StandInServer;
import com.telvolio.webapp.dialog.CustomDialog;
import com.telvolio.webapp.dialog.SingleButtonDialog;
import com.telvolio.webapp.modes.UpdateMode;
import com.telvolio.webapp.utils.Utils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends AppTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /** The server offers this version and the stand-in's package. */
    private void serve(String code, int version, String force) throws Exception {
        File files = temp.newFolder("files");
        Files.copy(new File(StandInServer.DEFAULT_DATA_DIR, "files/update.apk").toPath(), new File(files, "update.apk").toPath());
        // The download path names port 18080 and files/update.apk; force is "1" for a forced
        // update and "0" otherwise.
        String json = "{\"code\":\"" + code + "\",\"msg\":\"Please update.\",\"datas\":{\"v_no\":" + version
                + ",\"path\":\"http://127.0.0.1:18080/files/update.apk\",\"force\":\"" + force
                + "\",\"title\":\"Closed\",\"site\":\"www.example.com\",\"sign\":\"The team\"}}";
        Files.write(temp.newFile("update.json").toPath(), json.getBytes("UTF-8"));
        StandInServer.start(temp.getRoot());
    }

    /** The splash has closed and the first page finished: the update check runs. */
    private void startAndFinishFirstPage() {
        startMain();
        pageFinished(page().getBrowser(), "https://www.example.com/");
    }

    /**
     * Starts the app and polls until the latest dialog has the wanted type, since the check
     * answers asynchronously.
     */
    private <T extends Dialog> T prompt(final Class<T> type) throws Exception {
        startAndFinishFirstPage();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(ShadowDialog.getLatestDialog());
            }
        });
        T dialog = type.cast(ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerVersionPromptsOnceSplashAndFirstPageAreDone() throws Exception {
        serve("200", Utils.longVersionCode(app()) + 1, "0");
        CustomDialog prompt = prompt(CustomDialog.class);
        // Unforced, the prompt shows a fixed message with a trailing newline, not the server's
        // msg.
        assertEquals("发现最新版本\n", text(prompt, R.id.dialog_custom_msg));
        assertEquals("马上更新", text(prompt, R.id.dialog_custom_ok));
        prompt.findViewById(R.id.dialog_custom_cancel).performClick();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void updateDownloadsWithProgressAndRefusesTheUnsignedPackage() throws Exception {
        serve("200", Utils.longVersionCode(app()) + 1, "0");
        prompt(CustomDialog.class).findViewById(R.id.dialog_custom_ok).performClick();
        final ShadowNotificationManager notes = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // The download notification uses id 0 and exists as soon as the update is accepted.
        assertNotNull(notes.getNotification(0));
        final int[] progress = {0};
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification note = notes.getNotification(0);
                if (note != null) {
                    // The highest EXTRA_PROGRESS seen is kept because the notification is removed
                    // when the download ends, which is also what ends the wait.
                    progress[0] = Math.max(progress[0], note.extras.getInt(Notification.EXTRA_PROGRESS));
                }
                return note == null;
            }
        });
        assertEquals(100, progress[0]);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "update.app").exists());
        // After the download, no update.app file is present and nothing is started.
        assertNull(nextStarted());
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        serve("200", Utils.longVersionCode(app()) + 1, "1");
        CustomDialog prompt = prompt(CustomDialog.class);
        // A forced prompt shows the server's msg, hides its cancel button and stays open on back.
        assertEquals("Please update.", text(prompt, R.id.dialog_custom_msg));
        assertEquals(View.GONE, prompt.findViewById(R.id.dialog_custom_cancel).getVisibility());
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());
    }

    @Test
    public void serverErrorCodeShowsANoticeWhoseButtonExitsTheApp() throws Exception {
        serve(UpdateMode.ERROR_CODE, 1, "0");
        SingleButtonDialog notice = prompt(SingleButtonDialog.class);
        assertEquals("Closed", text(notice, R.id.dialog_single_title));
        assertEquals("Please update.", text(notice, R.id.dialog_single_msg));
        notice.findViewById(R.id.dialog_single_button).performClick();
        assertTrue(main.isFinishing());
        // The notice's button finishes the main screen and kills the app's own process, which
        // ShadowProcess records.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void versionNotNewerPromptsNothing() throws Exception {
        serve("200", Utils.longVersionCode(app()), "1");
        startAndFinishFirstPage();
        // This waits for something not to happen: the main looper is run in 20 ms steps for two
        // seconds before checking that no CustomDialog appeared; even with force "1", an equal
        // version prompts nothing.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }
}
