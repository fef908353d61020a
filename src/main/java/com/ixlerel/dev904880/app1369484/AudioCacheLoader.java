/*
 * Runs on IntentService's worker thread, one request at a time. It reads the named cache file into
 * a fresh AudioCacheMap under a CancelFlag. The map goes to AudioCacheService only if the read
 * finished without a cancel. The answer is a local broadcast whose action ends in the result. The
 * request's MERGE_AND_DELETE flag is echoed back unchanged for the receiver.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads a cache file into a new map, registers it with AudioCacheService under the file's name
 * and answers LOADED, FILE_NOT_FOUND, CANCELLED or ERROR for that name.
 */
public class AudioCacheLoader extends IntentService {
    private static final String EXTRA = "com.ixlerel.dev904880.app1369484.extra.";
    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent sets it on the
     * worker.
     */
    private volatile CancelFlag activeTask;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onDestroy() {
        final CancelFlag task = activeTask;
        if (task != null) {
            task.requestCancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent request) {
        if (request == null) {
            return;
        }
        final String fileName = request.getStringExtra(EXTRA + "FILENAME");
        final AudioCacheMap map = new AudioCacheMap();
        final CancelFlag task = new CancelFlag();
        activeTask = task;
        String result;
        try {
            map.load(this, fileName, task);
            // A cancel stops load between entries and leaves a partial map, so that map is dropped
            // rather than registered.
            if (task.isCancelRequested()) {
                result = "CANCELLED";
            } else {
                AudioCacheService.registerMap(fileName, map);
                result = "LOADED";
            }
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            result = "ERROR";
        }
        activeTask = null;
        final Intent intent = new Intent("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA + "FILENAME", fileName);
        intent.putExtra(EXTRA + "MERGE_AND_DELETE", request.getBooleanExtra(EXTRA + "MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
