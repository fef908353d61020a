package com.ixlerel.dev904880.app1369484;

/**
 * Fills the track info fields from the looked-up info and opens dialog 2 after closing dialog 3.
 */
final class Audioplayer_1622380903_449a5ab8e5$17 implements TrackInfoListener {
	final Audioplayer_1622380903_449a5ab8e5 audioplayer;
	final AudioItem item;

	Audioplayer_1622380903_449a5ab8e5$17(Audioplayer_1622380903_449a5ab8e5 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audioplayer.removeDialog(3);
		audioplayer.clearTrackInfo();
		audioplayer.infoTitle = item.title;
		// A null info still shows the dialog, with empty artist, album and genre instead of stale
		// values from a previous track.
		if (info != null) {
			audioplayer.infoArtist = info.artist;
			audioplayer.infoAlbum = info.album;
			audioplayer.infoGenre = info.genre;
		} else {
			audioplayer.infoArtist = "";
			audioplayer.infoAlbum = "";
			audioplayer.infoGenre = "";
		}
		audioplayer.infoComment = "";
		audioplayer.infoFileName = item.uri;
		audioplayer.bindTrackInfo();
		audioplayer.showingTrackInfo = true;
        audioplayer.showTrackInfoLayout();
		audioplayer.showDialog(2);
	}
};
