package com.ixlerel.dev904880.app1369484;

/**
 * Fallback when track info cannot be looked up: shows dialog 2 with only the title and file name.
 */
final class Audioplayer_1622380903_449a5ab8e5$18 implements Runnable {
	final Audioplayer_1622380903_449a5ab8e5 audioplayer;
	final AudioItem item;

	Audioplayer_1622380903_449a5ab8e5$18(Audioplayer_1622380903_449a5ab8e5 audioplayer, AudioItem item) {
		this.audioplayer = audioplayer;
		this.item = item;
	}

	@Override
	public final void run() {
		audioplayer.removeDialog(3);
		audioplayer.clearTrackInfo();
        // Called before the fields are set here, whereas the info listener calls it after; keep
        // the order in mind if it reads these fields.
        audioplayer.showTrackInfoLayout();
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoComment = "";
		audioplayer.infoFileName = item.uri;
		audioplayer.bindTrackInfo();
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
};
