package com.ixlerel.dev904880.app1369484;

import android.widget.Toast;

/**
 * This failure path closes the wait dialog and shows a long toast. No info fields or
 * showingTrackInfo are changed.
 */
final class Audioplayer_1622381126_98f60fd46e_TrackInfoFailedRunnable implements Runnable {
    final Audioplayer_1622381126_98f60fd46e activity;

    Audioplayer_1622381126_98f60fd46e_TrackInfoFailedRunnable(Audioplayer_1622381126_98f60fd46e activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The wait dialog is removed before the failure toast so it does not stay on screen.
        activity.removeDialog(Audioplayer_1622381126_98f60fd46e.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
