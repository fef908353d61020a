package com.ixlerel.dev904880.app1369484;

/**
 * Where the player takes its tracks from.
 */
public enum PlayerType {
    /**
     * The only value, and the default that PodcastPreferences.getPlayerType returns.
     */
    STREAM
}
