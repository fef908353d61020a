/*
 * Shows the loaded track info for one item in the player activity. onTrackInfo closes the progress
 * dialog and clears the old values. It takes the title and description from the item, and the
 * artist, album and year from the result, using empty strings when the result is null. It then
 * binds the values, marks the info as showing and opens the track info dialog.
 */
package com.ixlerel.dev904880.app1369484;

final class TrackInfoLoadedListener implements TrackInfoListener
{
	final Audioplayer_1622379718_4271e77911 activity;
	final AudioItem item;

	TrackInfoLoadedListener( Audioplayer_1622379718_4271e77911 activity, AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo( TrackInfo trackInfo )
	{
		// Closes the progress dialog first, before the track info dialog shows the loaded track info.
		activity.removeDialog(Audioplayer_1622379718_4271e77911.DIALOG_GETTING_TRACK_INFO);

		activity.clearTrackInfo();

		activity.trackInfoTitle = item.title;
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;

		activity.bindTrackInfo();

		activity.showingTrackInfo = true;

		activity.showTrackInfoLayout();
		activity.showDialog(Audioplayer_1622379718_4271e77911.DIALOG_TRACK_INFO);
	}
}
