package com.ixlerel.dev904880.app1369484;

/**
 * The audio cache's entry for one track: its state, whether its download is complete and kept,
 * its local file and size.
 */
public final class CacheItem {

    public enum CacheState { NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, STOPPED, PAUSED }

    /**
     * One shared instance for every unknown track; its fields are package-private and mutable, so
     * callers must not change them.
     */
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    boolean saved;
    String filePath = "";
    int size;

    /**
     * The entry of a track the cache does not know.
     */
    public static CacheItem empty() {
        return EMPTY;
    }
}
