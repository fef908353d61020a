package com.ixlerel.dev904880.app1369484;

final class ShowTrackInfoRunnable
	implements Runnable
{
  final Audioplayer_1622379718_4271e77911 activity;
  final AudioItem item;

  ShowTrackInfoRunnable(Audioplayer_1622379718_4271e77911 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
	// Fills the track info from the item alone, with empty artist, album, year and shoutcast
	// fields, then closes the progress dialog and shows the track info dialog.
	activity.removeDialog(Audioplayer_1622379718_4271e77911.DIALOG_GETTING_TRACK_INFO);

	activity.clearTrackInfo();

	activity.showTrackInfoLayout();

	activity.trackInfoTitle = item.title;
	activity.trackInfoArtist = "";
	activity.trackInfoAlbum = "";
	activity.trackInfoYear = "";
	activity.trackInfoShoutcast = "";
	activity.trackInfoDescription = item.description;

	activity.bindTrackInfo();

	activity.showingTrackInfo = true;
    activity.showDialog(Audioplayer_1622379718_4271e77911.DIALOG_TRACK_INFO);
  }
}
