/*
 * Runs ScreenTest's shared checks on the Audioplayer_1622380903_449a5ab8e5 screen, which uses the
 * sweeps assets. It adds track-info tests for a screen without shuffle or repeat. A live stream
 * shows the server's status, a file shows its tags, and a failed status lookup is reported once
 * and not retried.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import java.net.URL;
import java.net.URLConnection;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Audioplayer_1622380903_449a5ab8e5Test extends ScreenTest {
    @Override
    Class<? extends Activity> screenClass() {
        return Audioplayer_1622380903_449a5ab8e5.class;
    }

    @Override
    String[] titles() {
        return new String[] {"Good night", "sweep_down", "sweep_up", "Local radio"};
    }

    @Override
    String[] descriptions() {
        return new String[] {"A spoken good night", "Rising and falling tones", "Rising and falling tones", "A live stream on this machine"};
    }

    @Override
    String folder() {
        return "sweeps";
    }

    @Override
    String album() {
        return "Sweeps";
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1622380903_449a5ab8e5_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(final Context context, final String file) {
        return Audioplayer_1622380903_449a5ab8e5_PlaylistManager.createLoadIntent(context, file);
    }

    @Test
    public void trackInfoOnAStreamShowsItsStatus() throws Exception {
        // Opening the stream and reading one byte makes the local radio count one listener, the
        // figure the status text then reports. The connection is closed only after the checks.
        final URLConnection listener = new URL(host.radio.getAddress() + "/").openConnection();
        listener.getInputStream().read();
        final Dialog dialog = trackInfo(3);
        assertEquals("Local radio\n\nEvening news", shown(dialog, R.id.title_text));
        assertEquals("Stream is online\nListeners: 1 (1 unique)\nPeak listeners: 1\nMax listeners: 32\nBitrate: 128 kbps",
                shown(dialog, R.id.shoutcast_text));
        assertEquals("http://localhost:8765", shown(dialog, R.id.file_text));
        assertHidden(dialog);
        listener.getInputStream().close();
    }

    @Test
    public void trackInfoOnAFileShowsItsTags() {
        final Dialog dialog = trackInfo(2);
        // Row 2 is a tagged tone file, so its dialog shows artist, album and genre, and shows no
        // stream status.
        assertEquals("sweep_up", shown(dialog, R.id.title_text));
        assertEquals("Tone Generator", shown(dialog, R.id.artist_text));
        assertEquals("Sweeps", shown(dialog, R.id.album_text));
        assertEquals("Test tones", shown(dialog, R.id.genre_text));
        assertEquals("sweeps/sweep_up.ogg", shown(dialog, R.id.file_text));
        assertNull(shown(dialog, R.id.shoutcast_text));
        assertHidden(dialog);
    }

    /**
     * This screen has no shuffle or repeat, and fills no year or description section.
     */
    private void assertHidden(final Dialog dialog) {
        // The indicators are checked on the screen and the unused sections in the dialog; all must
        // be GONE.
        for (final int id : new int[] {R.id.indicator_shuffle, R.id.indicator_repeat}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
        for (final int id : new int[] {R.id.year_heading, R.id.year_line, R.id.year_text,
                R.id.description_heading, R.id.description_line, R.id.description_text}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
    }

    @Test
    public void aFailedLookupIsToldAndNotAskedAgain() {
        // With the status page off, the first dialog shows only the title. The second ask through
        // the row menu must give the error toast, and the server must have seen only one status
        // request.
        host.radio.setStatusPageServed(false);
        final Dialog dialog = trackInfo(3);
        assertEquals("Local radio", shown(dialog, R.id.title_text));
        dialog.dismiss();
        selectRowItem(3, R.string.audio_context_menu_track_info);
        assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
        assertEquals(1, host.radio.getStatusRequests());
    }
}
