// Stands in for the JPush SDK (cn.jpush.android.api), which no registry serves. There is no push
// service here: this records what the app sets and answers it, and names the broadcast a push
// receiver listens for.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
    /** Broadcast sent when the user opens a push notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Extra of that broadcast: the notification's title. */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** Extra of that broadcast: the notification's text. */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /** Code given for an empty alias or tag set. */
    private static final int INVALID_ARGUMENT = 1;

    private static boolean debugMode;
    private static boolean inited;
    private static String alias;
    private static Set<String> tags = new HashSet<String>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }

    /**
     * Keeps the alias and answers 0 on the main thread, or a non-zero code for an empty alias.
     */
    public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
        alias = newAlias;
        // An empty alias gives a non-zero code in this stub, unlike JPush, where an empty string
        // clears the alias.
        answer(callback, TextUtils.isEmpty(newAlias) ? INVALID_ARGUMENT : 0, newAlias, null);
    }

    /**
     * Keeps the tags and answers 0 on the main thread, or a non-zero code for an empty set.
     */
    public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
        tags = newTags == null ? new HashSet<String>() : new HashSet<String>(newTags);
        answer(callback, tags.isEmpty() ? INVALID_ARGUMENT : 0, null, newTags);
    }

    private static void answer(final TagAliasCallback callback, final int code, final String alias,
                               final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(code, alias, tags);
            }
        });
    }
}
