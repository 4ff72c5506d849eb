package com.telvolio.webapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvolio.webapp.activity.MessageActivity;
import com.telvolio.webapp.commons.Constants;

import cn.jpush.android.api.JPushInterface;

/**
 * When the user opens a push notification, shows its title and text in MessageActivity.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other JPush broadcast, such as a received notification or custom message, is
        // ignored here.
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        Intent message = new Intent(context, MessageActivity.class);
        // Without extras, MessageActivity still opens, with no title or message.
        if (bundle != null) {
            // getString gives null for a missing key, and null is then stored as the extra.
            message.putExtra(Constants.TITLE_PARAM, bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
            message.putExtra(Constants.PUSH_MESSAGE, bundle.getString(JPushInterface.EXTRA_ALERT));
        }
        // A receiver has no task of its own.
        message.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(message);
    }
}
