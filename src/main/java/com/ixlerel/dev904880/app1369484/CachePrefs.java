package com.ixlerel.dev904880.app1369484;

import android.os.Environment;

/**
 * When the audio cache may be used.
 */
public final class CachePrefs {
    private CachePrefs() {
    }

    /**
     * The cache lives on external storage, which must be mounted writable.
     */
    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Downloads are allowed whenever the cache storage is ready; nothing else is checked.
     */
    public static boolean isDownloadAllowed() {
        return isStorageReady();
    }
}
