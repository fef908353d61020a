package com.ixlerel.dev904880.app1369484;

/**
 * Fallback when track info cannot be looked up: shows the track info dialog with only the title and file name.
 */
final class Audioplayer_1622380903_449a5ab8e5_ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1622380903_449a5ab8e5 activity;
	final AudioItem item;

	Audioplayer_1622380903_449a5ab8e5_ShowTrackInfoRunnable(Audioplayer_1622380903_449a5ab8e5 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(Audioplayer_1622380903_449a5ab8e5.DIALOG_GETTING_TRACK_INFO);
		activity.clearTrackInfo();
        // Called before the fields are set here, whereas the info listener calls it after; keep
        // the order in mind if it reads these fields.
        activity.showTrackInfoLayout();
		activity.infoTitle = item.title;
		// These are empty strings, not null, as in the info listener's null branch, so
		// bindTrackInfo gets the same values on either path.
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoComment = "";
		activity.infoFileName = item.uri;
		activity.bindTrackInfo();
		// The flag is set before showDialog, in the same order as the info listener.
		activity.showingTrackInfo = true;
		activity.showDialog(Audioplayer_1622380903_449a5ab8e5.DIALOG_TRACK_INFO);
	}
}
