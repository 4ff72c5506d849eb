/*
 * Service that owns a single MediaPlayer: each start command releases the old player and builds a
 * new one from the intent, and EventBus events delivered on the main thread then resume, pause or
 * stop it. Registration with EventBus lasts from onCreate to onDestroy, where the player is
 * released too. The service stops itself when no sound could be loaded or on a stop event.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.telvolio.webapp.modes.AudioEventMode;

import de.greenrobot.event.EventBus;

/**
 * Plays the phone's default ringtone (extra isSystem) or the raw sound named by the extra
 * rawName, looping when the extra isLooping is set. While it runs, AudioEventMode events control
 * it: operator "1" plays again, "2" pauses, "3" stops and ends the service.
 */
public class AudioPlayService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            play(intent);
        }
        // If the system kills the process, the service is not recreated, so the sound does not
        // come back by itself.
        return START_NOT_STICKY;
    }

    private void play(Intent intent) {
        // Releasing first makes a new start command replace the sound already playing instead of
        // leaving a second player running.
        release();
        if (intent.getBooleanExtra("isSystem", false)) {
            Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (ringtone != null) {
                mediaPlayer = MediaPlayer.create(this, ringtone);
            }
        } else {
            String rawName = intent.getStringExtra("rawName");
            // getIdentifier returns 0 for an unknown name, so a misspelled rawName and a missing
            // one both end in stopSelf below.
            int rawId = TextUtils.isEmpty(rawName) ? 0
                    : getResources().getIdentifier(rawName, "raw", getPackageName());
            if (rawId > 0) {
                mediaPlayer = MediaPlayer.create(this, rawId);
            }
        }
        // Nothing could be played.
        if (mediaPlayer == null) {
            stopSelf();
            return;
        }
        mediaPlayer.setLooping(intent.getBooleanExtra("isLooping", false));
        mediaPlayer.start();
    }

    public void onEventMainThread(AudioEventMode event) {
        String operator = event.getOperator();
        if ("1".equals(operator)) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } else if ("2".equals(operator)) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else if ("3".equals(operator)) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            // A stopped player needs prepare before it can start again, so the service ends here
            // and onDestroy releases the player.
            stopSelf();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        release();
        super.onDestroy();
    }
}
