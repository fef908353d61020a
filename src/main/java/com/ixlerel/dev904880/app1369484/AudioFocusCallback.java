/*
 * Callback for gained or lost audio focus, with a ducking flag on loss.
 */
package com.ixlerel.dev904880.app1369484;

public interface AudioFocusCallback {
    void onFocusGained();
    void onFocusLost(final boolean isDucking);
}
