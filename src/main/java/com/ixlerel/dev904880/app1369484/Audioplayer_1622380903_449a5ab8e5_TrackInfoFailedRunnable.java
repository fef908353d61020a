package com.ixlerel.dev904880.app1369484;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a long toast when track info could not be fetched, without opening the
 * info dialog.
 */
final class Audioplayer_1622380903_449a5ab8e5_TrackInfoFailedRunnable implements Runnable {
	final Audioplayer_1622380903_449a5ab8e5 activity;

	Audioplayer_1622380903_449a5ab8e5_TrackInfoFailedRunnable(Audioplayer_1622380903_449a5ab8e5 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(Audioplayer_1622380903_449a5ab8e5.DIALOG_GETTING_TRACK_INFO);
		// The info fields and showingTrackInfo stay as they were, so they keep whatever the
		// previous track set.
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
