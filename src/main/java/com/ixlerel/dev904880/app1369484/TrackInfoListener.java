package com.ixlerel.dev904880.app1369484;

/**
 * Receives the tags of a track, on the main thread; null when it has none or they can't be read.
 */
public interface TrackInfoListener {
    /**
     * Null is a normal answer here, and implementations must handle it.
     */
    void onTrackInfo(TrackInfo info);
}
