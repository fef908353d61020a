package com.ixlerel.dev904880.app1369484;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast when track info could not be fetched, without opening the
 * info dialog.
 */
final class Audioplayer_1622380903_449a5ab8e5$19 implements Runnable {
	final Audioplayer_1622380903_449a5ab8e5 audioplayer;

	Audioplayer_1622380903_449a5ab8e5$19(Audioplayer_1622380903_449a5ab8e5 audioplayer) {
		this.audioplayer = audioplayer;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
