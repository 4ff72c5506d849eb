package com.telvolio.webapp.manage;

import android.app.Activity;
import android.os.Process;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open activities: each BaseActivity adds itself when created and is removed when
 * destroyed.
 */
public class ScreenManager {

    private static ScreenManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already finishing or
     * destroyed (as in its own onDestroy).
     */
    public void finishActivity(Activity activity) {
        // Removed first, so the onDestroy call that follows finish finds nothing left to remove.
        activityStack.remove(activity);
        // isDestroyed needs API 17 or later.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity and empties the stack.
     */
    public void finishAllActivity() {
        // Loops over a copy, so removals through finishActivity cannot change the list being
        // walked.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    public int getActivityListSize() {
        return activityStack.size();
    }

    /**
     * Closes every activity and ends the app's process.
     */
    public void AppExit() {
        finishAllActivity();
        // The process ends right after finish is requested, so activities' onDestroy may never
        // run.
        Process.killProcess(Process.myPid());
    }
}
