package com.ixlerel.dev904880.app1369484;

final class TrackInfoLoadedListener implements com.ixlerel.dev904880.app1369484.TrackInfoListener
{
	final com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911 outer;
	final com.ixlerel.dev904880.app1369484.AudioItem item;

	TrackInfoLoadedListener( com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911 paramAudioplayer, com.ixlerel.dev904880.app1369484.AudioItem paramAudioItem )
	{
		outer = paramAudioplayer;
		item = paramAudioItem;
	}

	@Override
	public final void onTrackInfo( com.ixlerel.dev904880.app1369484.TrackInfo paramTrackInfo )
	{
		// Closes dialog 3 first, before dialog 2 shows the loaded track info.
		outer.removeDialog(3);

		outer.clearTrackInfo();

		// The title and description always come from the item; a null TrackInfo leaves artist,
		// album and year as empty strings.
		outer.trackInfoTitle = item.title;
		if (paramTrackInfo != null) {
			outer.trackInfoArtist = paramTrackInfo.artist;
			outer.trackInfoAlbum = paramTrackInfo.album;
			outer.trackInfoYear = paramTrackInfo.year;
		} else {
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;

		// Binds the fields only after all of them are set, so no value left from an earlier track
		// is shown.
		outer.bindTrackInfo();

		outer.showingTrackInfo = true;

		outer.showTrackInfoLayout();
		outer.showDialog(2);
	}
}
