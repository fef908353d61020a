/*
 * Checks that AudioFocusHelper turns AudioManager focus changes into AudioFocusCallback calls,
 * recording each call as a word in order.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {
    @Test
    public void focusChangesReachTheCallback() {
        final List<String> events = new ArrayList<>();
        final AudioFocusHelper helper = new AudioFocusHelper(RuntimeEnvironment.getApplication(), new AudioFocusCallback() {
            @Override
            public void onFocusGained() {
                events.add("gained");
            }

            @Override
            public void onFocusLost(final boolean isDucking) {
                events.add(isDucking ? "ducking" : "lost");
            }
        });
        // Focus must be granted first; the later changes are fed in by hand rather than coming
        // from the system.
        assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // A duck-allowed transient loss reports ducking, while the plain transient loss and the
        // permanent loss both report a plain loss.
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // GAIN_TRANSIENT adds no entry, so only the full GAIN produced gained in the expected
        // list.
        helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        assertEquals(List.of("gained", "ducking", "lost", "lost"), events);
    }
}
