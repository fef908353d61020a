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
		Audioplayer_1622380903_449a5ab8e5.access$4500(audioplayer);
        // Called before the fields are set here, whereas the info listener calls it after; keep
        // the order in mind if it reads these fields.
        Audioplayer_1622380903_449a5ab8e5.access$4700(audioplayer);
		audioplayer.infoTitle = item.title;
		audioplayer.infoArtist = "";
		audioplayer.infoAlbum = "";
		audioplayer.infoGenre = "";
		audioplayer.infoComment = "";
		audioplayer.infoFileName = item.fileName;
		Audioplayer_1622380903_449a5ab8e5.access$4300(audioplayer);
		audioplayer.showingTrackInfo = true;
		audioplayer.showDialog(2);
	}
};
