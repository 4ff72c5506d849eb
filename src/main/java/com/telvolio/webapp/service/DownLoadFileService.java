package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lidroid.xutils.DbUtils;
import com.telvolio.webapp.commons.Constants;
import com.telvolio.webapp.db.DownloadModeDb;
import com.telvolio.webapp.download.DownloadTaskManager;
import com.telvolio.webapp.modes.DownLoadMode;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the records waiting in DownloadTaskManager one after another on a worker thread, each
 * into its save path. Every change of a record is saved in loadfile.db and posted on EventBus.
 * ACTION_START runs the queue; ACTION_STOP, ACTION_DEL and ACTION_Reload carry a copy of a record
 * as the extra "DownLoadMode" and find the record it stands for with equals (id and url).
 */
public class DownLoadFileService extends Service {
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_DEL = "ACTION_DEL";
    public static final String ACTION_RELOAD = "ACTION_Reload";
    public static final String EXTRA_DOWNLOAD_MODE = "DownLoadMode";

    /**
     * Applies to connecting and, separately, to every single read.
     */
    private static final int TIMEOUT = 15 * 1000;
    /** Least time between two progress updates of the running record. */
    private static final long UPDATE_RATE = 500;

    /** What the screen asked for the running record; done when its download loop ends. */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_PAUSE = 1;
    private static final int ACTION_DELETE = 2;
    private static final int ACTION_RESTART = 3;

    /** How a download ended. */
    private static final int RESULT_DONE = 0;
    private static final int RESULT_FAILED = 1;
    private static final int RESULT_STOPPED = 2;

    private final Object lock = new Object();
    /** The thread running the queue, null when none runs. Guarded by lock. */
    private Thread worker;
    /**
     * Volatile because the download loop reads it in stopped() without holding the lock.
     */
    private volatile int pendingAction = ACTION_NONE;

    private DownloadModeDb downloadModeDb;
    private DownloadTaskManager taskManager;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(getApplicationContext());
        config.setDbName("loadfile.db");
        config.setDbDir(Constants.getDowloadDir(getApplicationContext()));
        config.setDbVersion(1);
        downloadModeDb = DownloadModeDb.getInstance(this, config);
        taskManager = DownloadTaskManager.getInstance();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // May be null for ACTION_START. The other three actions use it without a check, so
            // they need the extra.
            DownLoadMode downLoadMode = (DownLoadMode) intent.getSerializableExtra(EXTRA_DOWNLOAD_MODE);
            if (ACTION_START.equals(action)) {
                startWorker();
            } else if (ACTION_STOP.equals(action)) {
                pause(downLoadMode);
            } else if (ACTION_DEL.equals(action)) {
                delete(downLoadMode);
            } else if (ACTION_RELOAD.equals(action)) {
                reload(downLoadMode);
                // The record restart just queued only runs if a worker is running.
                startWorker();
            }
        }
        // Runs after every command. If no worker runs (e.g. after pausing a waiting record), the
        // service ends right away.
        stopIfIdle();
        return START_NOT_STICKY;
    }

    /**
     * The running record pauses once its loop sees the request; a waiting one leaves the queue.
     */
    private void pause(DownLoadMode downLoadMode) {
        synchronized (lock) {
            // Checked under the lock so the worker can't take or finish the record in between. The
            // running record is only flagged, and finish applies the request once its loop ends.
            if (downLoadMode.equals(taskManager.getRunningTask())) {
                pendingAction = ACTION_PAUSE;
                return;
            }
            // A waiting record leaves the queue before its state is saved, so the worker can't
            // pick it up afterwards.
            taskManager.removeDownloadTask(downLoadMode);
        }
        downLoadMode.downState = DownLoadMode.State_Pause;
        saveAndPost(downLoadMode);
    }

    private void delete(DownLoadMode downLoadMode) {
        synchronized (lock) {
            if (downLoadMode.equals(taskManager.getRunningTask())) {
                pendingAction = ACTION_DELETE;
                return;
            }
            taskManager.removeDownloadTask(downLoadMode);
        }
        removeRecord(downLoadMode);
    }

    private void reload(DownLoadMode downLoadMode) {
        synchronized (lock) {
            if (downLoadMode.equals(taskManager.getRunningTask())) {
                pendingAction = ACTION_RESTART;
                return;
            }
            taskManager.removeDownloadTask(downLoadMode);
        }
        restart(downLoadMode);
    }

    /** Removes the file and the record, then tells the screen with state 5. */
    private void removeRecord(DownLoadMode downLoadMode) {
        downLoadMode.delete(this);
        downloadModeDb.delete(downLoadMode);
        downLoadMode.downState = DownLoadMode.State_del;
        EventBus.getDefault().post(downLoadMode);
    }

    /** Clears the file and queues the record to download from the start. */
    private void restart(DownLoadMode downLoadMode) {
        downLoadMode.delete(this);
        downLoadMode.current = 0;
        downLoadMode.downState = DownLoadMode.State_wait;
        saveAndPost(downLoadMode);
        taskManager.addDownloadTask(downLoadMode);
    }

    private void saveAndPost(DownLoadMode downLoadMode) {
        downloadModeDb.saveOrUpdate(downLoadMode);
        EventBus.getDefault().post(downLoadMode);
    }

    private void startWorker() {
        synchronized (lock) {
            // There is at most one worker. A second start while it runs adds nothing; the running
            // loop takes any queued record.
            if (worker == null) {
                worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        runQueue();
                    }
                }, "DownLoadFileService");
                worker.start();
            }
        }
    }

    /** Runs on the main thread: the service ends when no worker runs. */
    private void stopIfIdle() {
        synchronized (lock) {
            if (worker == null) {
                stopSelf();
            }
        }
    }

    private void runQueue() {
        while (true) {
            DownLoadMode downLoadMode;
            synchronized (lock) {
                downLoadMode = taskManager.takeDownloadTask();
                if (downLoadMode == null) {
                    // Cleared under the same lock startWorker checks. So a record queued before a
                    // later startWorker call is taken either by this worker or by a new one.
                    worker = null;
                    break;
                }
                // Clears a request left over for an earlier record so it can't stop this one.
                pendingAction = ACTION_NONE;
            }
            int result = download(downLoadMode);
            int action;
            synchronized (lock) {
                // The request is read, cleared and the record finished in one locked step. This
                // matches the locked check in pause, delete and reload.
                action = pendingAction;
                pendingAction = ACTION_NONE;
                taskManager.finishDownloadTask(downLoadMode);
            }
            finish(downLoadMode, result, action);
        }
        // stopIfIdle runs on the main thread, like onStartCommand. A command handled in between
        // may already have started a new worker, and then the service stays.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopIfIdle();
            }
        });
    }

    private void finish(DownLoadMode downLoadMode, int result, int action) {
        // Delete and restart requests override the download's result, even a completed one.
        if (action == ACTION_DELETE) {
            removeRecord(downLoadMode);
            return;
        }
        if (action == ACTION_RESTART) {
            restart(downLoadMode);
            return;
        }
        if (result == RESULT_DONE) {
            downLoadMode.downState = DownLoadMode.State_DownLoadOk;
        } else if (result == RESULT_FAILED) {
            downLoadMode.downState = DownLoadMode.State_Fail;
        } else if (action == ACTION_PAUSE) {
            downLoadMode.downState = DownLoadMode.State_Pause;
        } else {
            // Stopped by exitDownLoad: it waits to be queued again when the screen opens.
            downLoadMode.downState = DownLoadMode.State_wait;
        }
        saveAndPost(downLoadMode);
    }

    private boolean stopped(DownLoadMode downLoadMode) {
        // A download stops on a screen request, or once the task manager no longer lists the
        // record as running.
        return pendingAction != ACTION_NONE || !taskManager.isRunning(downLoadMode);
    }

    /** Sets the speed against the stored current, then the new current. */
    private void update(DownLoadMode downLoadMode, long current) {
        long now = System.currentTimeMillis();
        downLoadMode.setSpeed(current, now);
        downLoadMode.current = current;
        downLoadMode.oldTimeMillis = now;
    }

    /**
     * Fetches the record's url into its save path. When the file already holds the first
     * `current` bytes, only the rest is asked for with a Range request.
     */
    private int download(DownLoadMode downLoadMode) {
        File file = new File(downLoadMode.getSavePath());
        // Resumes only when the file holds at least current bytes; otherwise it starts from 0.
        // Example: current 4000 with a 3000-byte file gives start 0.
        long start = downLoadMode.current > 0 && file.length() >= downLoadMode.current ? downLoadMode.current : 0;
        downLoadMode.downState = DownLoadMode.State_DownLoading;
        downLoadMode.oldTimeMillis = 0;
        downLoadMode.setSpeed(start, System.currentTimeMillis());
        downLoadMode.current = start;
        downLoadMode.oldTimeMillis = System.currentTimeMillis();
        // Saved before connecting, so the screen shows the downloading state and resume point
        // during the connect timeout.
        saveAndPost(downLoadMode);

        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile out = null;
        try {
            connection = (HttpURLConnection) new URL(downLoadMode.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            // A server that ignores Range answers 200 with the whole body, so writing restarts at
            // byte 0.
            if (code == HttpURLConnection.HTTP_OK && start > 0) {
                // The server sends the whole file instead of the rest.
                start = 0;
                downLoadMode.current = 0;
            } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return RESULT_FAILED;
            }
            // -1 when the length is unknown or larger than Integer.MAX_VALUE. total then stays 0,
            // and the length check after the loop is skipped.
            long length = connection.getContentLength();
            // With 206, length is only the rest. Example: start 4000 and 6000 bytes sent give
            // total 10000.
            downLoadMode.total = length < 0 ? 0 : start + length;

            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            // Cuts off anything beyond start, so bytes from a longer earlier attempt can't remain
            // at the end.
            out.setLength(start);
            out.seek(start);
            in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long current = start;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                current += count;
                // Checked after each write, so every counted byte is on disk. The stop path
                // updates the record but doesn't save it; finish does.
                if (stopped(downLoadMode)) {
                    update(downLoadMode, current);
                    return RESULT_STOPPED;
                }
                // Progress is saved and posted at most once per UPDATE_RATE ms, not after every
                // buffer.
                if (System.currentTimeMillis() - downLoadMode.oldTimeMillis >= UPDATE_RATE) {
                    update(downLoadMode, current);
                    saveAndPost(downLoadMode);
                }
            }
            update(downLoadMode, current);
            // The stream ended before the announced length. The record fails, but current keeps
            // the bytes on disk for the next resume.
            if (downLoadMode.total > 0 && current < downLoadMode.total) {
                return RESULT_FAILED;
            }
            // With an unknown length, total becomes the number of bytes received.
            downLoadMode.total = current;
            return RESULT_DONE;
        } catch (IOException e) {
            e.printStackTrace();
            return RESULT_FAILED;
        } finally {
            close(in);
            close(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void close(Closeable closeable) {
        // Close errors are ignored; the result is already decided by then.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
