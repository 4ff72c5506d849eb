/*
 * Drives the download feature end to end against a local HTTP server. The server serves a fixed
 * random file, records each request's Range header, can stall after a first chunk until a latch
 * opens, and can answer with an error status. Each test opens the download screen and hands the
 * intents it starts to a hand-built DownLoadFileService through runStarted. It then polls the
 * first row's state text with waitFor while real network threads run, and finally compares the
 * saved file, the recorded ranges and what the row shows.
 */
package com.telvolio.webapp;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telvolio.knhmkii.R;
import com.telvolio.webapp.activity.DownLoadManageActivity;
import com.telvolio.webapp.adapter.DownLoadRecyclerViewAdapter2;
import com.telvolio.webapp.modes.DownLoadMode;
import com.telvolio.webapp.service.DownLoadFileService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTest {
    /**
     * The chunk written before stalling: 65536 of the 262144 bytes, so a pause always lands
     * strictly inside the file.
     */
    private static final int HOLD = 64 * 1024;
    private final byte[] content = new byte[256 * 1024];
    /** The Range header of every request, "" when none. */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /** When set, the server sends HOLD bytes and waits for it before the rest. */
    private volatile CountDownLatch gate;
    /**
     * Any value other than 200 makes the handler send that status with no body.
     */
    private volatile int status = 200;
    private HttpServer server;
    private String url;
    /**
     * Kept across runStarted calls so that later intents reach the same service instance, as
     * Android does while a service is alive.
     */
    private ServiceController<DownLoadFileService> service;
    /**
     * Incremented for each delivered intent, so every onStartCommand sees a new start id.
     */
    private int startId;

    @Before
    public void serve() throws IOException {
        // A fixed seed makes the served bytes identical in every run.
        new Random(7).nextBytes(content);
        // Port 0 lets the system pick a free port; url is then built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread per request keeps a stalled request from blocking a resumed or second one.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(range == null ? "" : range);
                if (status != 200) {
                    exchange.sendResponseHeaders(status, -1);
                    exchange.close();
                    return;
                }
                // Strips every non-digit, so an open-ended range such as bytes=65536- gives 65536
                // and no header gives 0.
                int at = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A resumed request gets 206 and only the remainder as its length, for example
                // 262144 - 65536 = 196608.
                exchange.sendResponseHeaders(at > 0 ? 206 : 200, content.length - at);
                OutputStream out = exchange.getResponseBody();
                try {
                    // Reads the volatile field once, because a test may null it while this request
                    // is mid-stream.
                    CountDownLatch hold = gate;
                    if (hold != null) {
                        out.write(content, at, HOLD);
                        out.flush();
                        at += HOLD;
                        // The wait is capped at 10 s so a test that never opens the gate cannot
                        // hang the server thread.
                        hold.await(10, TimeUnit.SECONDS);
                    }
                    out.write(content, at, content.length - at);
                } catch (IOException | InterruptedException ignored) {
                    // the app stopped reading
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf";
    }

    @After
    public void stopServer() {
        // Releases any stalled handler before stopping, so no server thread is left waiting on the
        // latch.
        if (gate != null) {
            gate.countDown();
        }
        server.stop(0);
    }

    @Test
    public void pageDownloadSavesWholeFileAndListsItAgain() throws Exception {
        startMain();
        // Calls the WebView's download listener as a tapped link would, which must open the
        // download screen.
        web(page().getBrowser()).getDownloadListener()
                .onDownloadStart(url, "ua", null, "application/pdf", content.length);
        ActivityController<DownLoadManageActivity> screen = open(nextStarted());
        awaitRow(screen.get(), "完成");
        assertArrayEquals(content, saved(screen.get()));

        // Destroys the first screen, then reopens the list from the page, so the row must be
        // rebuilt from stored data; a single recorded request shows that reopening did not
        // download again.
        screen.pause().stop().destroy();
        js(page().getBrowser(), "openDownLoadFile");
        DownLoadManageActivity again = open(nextStarted()).get();
        assertEquals("report.pdf", ((TextView) row(again).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("完成", rowState(again));
        assertEquals(1, ranges.size());
    }

    @Test
    public void pauseThenStartResumesWithRange() throws Exception {
        gate = new CountDownLatch(1);
        final DownLoadManageActivity screen = pageDownload();
        final File file = new File(item(screen).getSavePath());
        // Waits until the first stalled chunk is on disk, so the pause is sure to fall mid-file.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return file.length() >= HOLD;
            }
        });
        // The tap queues a pause intent, and runStarted delivers it before the gate opens and the
        // rest of the body flows.
        tap(screen);
        runStarted();
        gate.countDown();
        gate = null;
        awaitRow(screen, "暂停");
        assertEquals(DownLoadMode.State_Pause, item(screen).downState);
        long paused = item(screen).current;
        assertTrue(paused >= HOLD && paused < content.length);
        assertEquals(paused, file.length());
        // The ring's sweep is progress times 3.6 degrees: 50 percent draws 180.
        assertEquals(item(screen).getProgress() * 3.6f, sweep(screen), 0.01f);

        tap(screen);
        runStarted();
        awaitRow(screen, "完成");
        // The resume request must ask for exactly the bytes past what was kept, for example
        // bytes=65536-.
        assertEquals("bytes=" + paused + "-", ranges.get(1));
        assertArrayEquals(content, saved(screen));

        // Tapping a finished row must hand the saved file to a viewer through a file: uri.
        tap(screen);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file", view.getData().getScheme());
        assertEquals(file.getPath(), view.getData().getPath());
    }

    @Test
    public void reloadFetchesAgainAndDeleteRemovesFileAndRow() throws Exception {
        startMain();
        DownLoadManageActivity screen = pageDownload();
        awaitRow(screen, "完成");
        File file = new File(item(screen).getSavePath());

        // The idle lets the delay after the reload click run out before its service intent is
        // delivered.
        row(screen).findViewById(R.id.tv_reload).performClick();
        idle(600);
        runStarted();
        awaitRow(screen, "完成");
        assertEquals(2, ranges.size());
        // A reload must fetch from the start, with no Range header.
        assertEquals("", ranges.get(1));
        assertArrayEquals(content, saved(screen));

        row(screen).findViewById(R.id.tv_delete).performClick();
        runStarted();
        idle(100);
        assertFalse(file.exists());
        assertEquals("删除 report.pdf!", toast());
        // Delete uses a dialog; it must be closed once the delete ran.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        js(page().getBrowser(), "openDownLoadFile");
        assertEquals(0, dataset(open(nextStarted()).get()).size());
    }

    @Test
    public void serverErrorEndsInFailure() throws Exception {
        status = 500;
        final DownLoadManageActivity screen = pageDownload();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The reload control being enabled is the sign the attempt ended; the state and an
                // empty file are then checked.
                return row(screen).findViewById(R.id.tv_reload).isEnabled();
            }
        });
        assertEquals(DownLoadMode.State_Fail, item(screen).downState);
        assertEquals("失败", rowState(screen));
        assertEquals(0, new File(item(screen).getSavePath()).length());
    }

    @Test
    public void sameUrlIsQueuedOnce() throws Exception {
        // The gate holds the first download mid-file while the same url is asked for again.
        gate = new CountDownLatch(1);
        startMain();
        js(page().getBrowser(), "downloadFile", url);
        final DownLoadManageActivity first = open(nextStarted()).get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new File(item(first).getSavePath()).length() >= HOLD;
            }
        });
        js(page().getBrowser(), "downloadFile", url);
        DownLoadManageActivity second = open(nextStarted()).get();
        gate.countDown();
        awaitRow(second, "完成");
        // Waits for the service to stop itself, so a request made after the first finishes could
        // not slip past the ranges check.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service.get()).isStoppedBySelf();
            }
        });
        assertEquals(1, dataset(second).size());
        assertEquals(1, ranges.size());
        assertArrayEquals(content, saved(second));
    }

    private DownLoadManageActivity pageDownload() {
        Intent intent = new Intent(app(), DownLoadManageActivity.class);
        intent.putExtra("URL", url);
        intent.putExtra("mimetype", "application/pdf");
        intent.putExtra("fileName", "report.pdf");
        intent.putExtra("contentLength", (long) content.length);
        return open(intent).get();
    }

    private ActivityController<DownLoadManageActivity> open(Intent intent) {
        // Fails early when the started intent targets any other screen.
        assertEquals(DownLoadManageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DownLoadManageActivity> screen =
                Robolectric.buildActivity(DownLoadManageActivity.class, intent).setup();
        runStarted();
        return screen;
    }

    /** Runs the intents the screens started in the download service, as Android would. */
    private void runStarted() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (!DownLoadFileService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // Builds a new service when there is none or the last one stopped itself, destroying
            // the stale one first, as Android would on the next start.
            if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
                if (service != null) {
                    service.destroy();
                }
                service = Robolectric.buildService(DownLoadFileService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
        }
    }

    private void awaitRow(final DownLoadManageActivity screen, final String state) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return state.equals(rowState(screen));
            }
        });
    }

    private static List<DownLoadMode> dataset(DownLoadManageActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        return ((DownLoadRecyclerViewAdapter2) list.getAdapter()).getmDataset();
    }

    private static DownLoadMode item(DownLoadManageActivity screen) {
        return dataset(screen).get(0);
    }

    /** The first download's row (the list header takes position 0). */
    private static View row(DownLoadManageActivity screen) {
        // Lets pending layout run so the row's view holder exists.
        idle(20);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        // The list header takes position 0, so the first download's row is at 1.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private static void tap(DownLoadManageActivity screen) {
        row(screen).findViewById(R.id.layout_item).performClick();
    }

    private static String rowState(DownLoadManageActivity screen) {
        return ((TextView) row(screen).findViewById(R.id.tvState)).getText().toString();
    }

    /** The degrees of the row's progress ring, as the ring draws itself. */
    private static float sweep(DownLoadManageActivity screen) {
        // Stays -1 when the drawable draws no arc.
        final float[] sweep = {-1};
        ((ImageView) row(screen).findViewById(R.id.ivDownloadProgress)).getDrawable().draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sweep[0] = sweepAngle;
            }
        });
        return sweep[0];
    }

    private static byte[] saved(DownLoadManageActivity screen) throws IOException {
        return Files.readAllBytes(new File(item(screen).getSavePath()).toPath());
    }
}
