package com.ixlerel.dev904880.app1369484;

final class ShowTrackInfoRunnable
	implements Runnable
{
  final com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911 outer;
  final com.ixlerel.dev904880.app1369484.AudioItem item;

  ShowTrackInfoRunnable(com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911 paramAudioplayer, com.ixlerel.dev904880.app1369484.AudioItem paramAudioItem)
  {
    this.outer = paramAudioplayer;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
	// Fills the track info from the item alone, with empty artist, album, year and shoutcast
	// fields, then closes dialog 3 and shows dialog 2.
	outer.removeDialog(3);

	outer.clearTrackInfo();

	outer.showTrackInfoLayout();

	outer.trackInfoTitle = item.title;
	outer.trackInfoArtist = "";
	outer.trackInfoAlbum = "";
	outer.trackInfoYear = "";
	outer.trackInfoShoutcast = "";
	outer.trackInfoDescription = item.description;

	outer.bindTrackInfo();

	outer.showingTrackInfo = true;
    outer.showDialog(2);
  }
}
