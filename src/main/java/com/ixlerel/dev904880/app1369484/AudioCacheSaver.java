/*
 * Runs as a foreground IntentService. Each start posts a low-importance saving notification. The
 * worker thread then writes the map AudioCacheService holds for the request's file name through
 * AudioCacheMap.save, under a CancelFlag. It broadcasts the result locally with the file name.
 * With no registered map the result is ERROR and nothing is written.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Saves the map that AudioCacheService registered under a file name to that file, in the
 * foreground, and answers SAVED, CANCELLED or ERROR for that name.
 */
public class AudioCacheSaver extends IntentService {
    private static final String EXTRA = "com.ixlerel.dev904880.app1369484.extra.";
    /**
     * Volatile since onDestroy, on the main thread, reads what the worker thread sets.
     */
    private volatile CancelFlag activeTask;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist from Android O on; the channel is created here, before any
        // start command uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Started with startForegroundService: it must enter the foreground at once.
        final Notification notification = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                .setContentTitle(getString(R.string.audio_notification_saving))
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.ic_save_white_24dp)
                .setShowWhen(false)
                .build();
        // Called on every start, before IntentService queues the intent.
        startForeground(R.id.audio_cache_save_notification, notification);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        final CancelFlag task = activeTask;
        if (task != null) {
            task.requestCancel();
        }
        // IntentService destroys itself once its queue is empty; true removes the notification
        // along with the foreground state.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent request) {
        if (request == null) {
            return;
        }
        final String fileName = request.getStringExtra(EXTRA + "FILENAME");
        final AudioCacheMap map = AudioCacheService.getMap(fileName);
        String result = "ERROR";
        if (map != null) {
            final CancelFlag task = new CancelFlag();
            activeTask = task;
            try {
                map.save(this, fileName, task);
                // save checks the flag only before it starts writing. A cancel that comes during
                // the write still leaves the file written while the result reads CANCELLED.
                result = task.isCancelRequested() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                // An IOException leaves the result at its initial ERROR.
                e.printStackTrace();
            }
            activeTask = null;
        }
        final Intent intent = new Intent("com.ixlerel.dev904880.app1369484.AudioCacheSaver.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "FILENAME", fileName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
