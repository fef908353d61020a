/*
 * Reads the player type from the default shared preferences under "player_type", with STREAM when
 * no value is stored.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's playback settings.
 */
public final class PodcastPreferences {
    private PodcastPreferences() {
    }

    public static PlayerType getPlayerType(final Context context) {
        // valueOf throws IllegalArgumentException if the stored name is not a PlayerType.
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString("player_type", PlayerType.STREAM.name()));
    }
}
