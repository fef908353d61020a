/*
 * Runs when a track info lookup returns, possibly with null. It closes the progress dialog, clears
 * the activity's info fields, then fills them from the item and the lookup result. Finally it
 * binds the fields, marks info as showing and opens the track info dialog.
 */
package com.ixlerel.dev904880.app1369484;

/**
 * Fills the track info fields from the looked-up info and opens the track info dialog after closing the
 * progress dialog.
 */
final class Audioplayer_1622380903_449a5ab8e5_TrackInfoLoadedListener implements TrackInfoListener {
	final Audioplayer_1622380903_449a5ab8e5 activity;
	final AudioItem item;

	Audioplayer_1622380903_449a5ab8e5_TrackInfoLoadedListener(Audioplayer_1622380903_449a5ab8e5 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(Audioplayer_1622380903_449a5ab8e5.DIALOG_GETTING_TRACK_INFO);
		activity.clearTrackInfo();
		activity.infoTitle = item.title;
		// A null result still opens the dialog; artist, album and genre are set to empty strings,
		// so only the title and file name show.
		if (info != null) {
			activity.infoArtist = info.artist;
			activity.infoAlbum = info.album;
			activity.infoGenre = info.genre;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoGenre = "";
		}
		activity.infoComment = "";
		activity.infoFileName = item.uri;
		activity.bindTrackInfo();
		activity.showingTrackInfo = true;
        activity.showTrackInfoLayout();
		activity.showDialog(Audioplayer_1622380903_449a5ab8e5.DIALOG_TRACK_INFO);
	}
}
