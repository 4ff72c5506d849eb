package com.telvolio.webapp.download;

import com.telvolio.webapp.modes.DownLoadMode;

import java.util.LinkedList;

/**
 * The downloads waiting to run, in the order they were added, and the one DownLoadFileService is
 * running. Records are matched with DownLoadMode.equals (id and url).
 */
public class DownloadTaskManager {
    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    private static DownloadTaskManager instance;

    private final LinkedList<DownLoadMode> waitingTasks = new LinkedList<DownLoadMode>();
    private DownLoadMode runningTask;

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /**
     * Queues the record unless it is already waiting or running.
     */
    public synchronized void addDownloadTask(DownLoadMode downLoadMode) {
        // downLoadMode must not be null, as equals is called on it. A different object with the
        // same id and url counts as already queued or running.
        if (!waitingTasks.contains(downLoadMode) && !downLoadMode.equals(runningTask)) {
            waitingTasks.add(downLoadMode);
        }
    }

    /**
     * Takes the next waiting record, which becomes the running one; null when none waits.
     */
    public synchronized DownLoadMode takeDownloadTask() {
        // poll gives null on an empty queue, so an empty take also clears the running record.
        runningTask = waitingTasks.poll();
        return runningTask;
    }

    public synchronized DownLoadMode getRunningTask() {
        return runningTask;
    }

    /**
     * True while this very object is the running record; false once exitDownLoad has run.
     */
    public synchronized boolean isRunning(DownLoadMode downLoadMode) {
        // Identity, not equals: an equal record queued anew after exitDownLoad is a different
        // object and does not match.
        return runningTask == downLoadMode;
    }

    /**
     * Drops the record from the waiting ones; true if it was waiting.
     */
    public synchronized boolean removeDownloadTask(DownLoadMode downLoadMode) {
        return waitingTasks.remove(downLoadMode);
    }

    /**
     * Called by the service when it is done with the running record.
     */
    public synchronized void finishDownloadTask(DownLoadMode downLoadMode) {
        // Identity check, so finishing a stale record cannot clear one taken since.
        if (runningTask == downLoadMode) {
            runningTask = null;
        }
    }

    /**
     * The download screen closed: nothing waits any more and the running download stops. The
     * records keep their place in the database, so opening the screen again queues them anew.
     */
    public synchronized void exitDownLoad() {
        waitingTasks.clear();
        runningTask = null;
    }
}
