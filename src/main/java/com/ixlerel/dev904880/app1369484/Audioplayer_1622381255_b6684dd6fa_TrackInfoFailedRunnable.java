package com.ixlerel.dev904880.app1369484;

import android.widget.Toast;

/**
 * This failure path touches no info fields or showingTrackInfo, and it does not open the track
 * info dialog.
 */
final class Audioplayer_1622381255_b6684dd6fa_TrackInfoFailedRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(Audioplayer_1622381255_b6684dd6fa.DIALOG_GETTING_TRACK_INFO);
        // The progress dialog is closed first so the message is not hidden behind it.
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1622381255_b6684dd6fa activity;

    Audioplayer_1622381255_b6684dd6fa_TrackInfoFailedRunnable(Audioplayer_1622381255_b6684dd6fa activity)
    {
        this.activity = activity;
    }
}
