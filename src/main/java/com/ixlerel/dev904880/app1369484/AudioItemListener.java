package com.ixlerel.dev904880.app1369484;

/**
 * Passes the fetch result for one audio item back to the player.
 */
final class AudioItemListener implements com.ixlerel.dev904880.app1369484.ShoutcastLoader.ItemListener
{
	final com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911 outer;
	final com.ixlerel.dev904880.app1369484.AudioItem item;

	AudioItemListener( com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911 paramAudioplayer, com.ixlerel.dev904880.app1369484.AudioItem paramAudioItem )
	{
		outer = paramAudioplayer;
		item = paramAudioItem;
	}

	@Override
	public final void onResult( com.ixlerel.dev904880.app1369484.DownloadResult paramFetchResult )
	{
		outer.fetchTrackInfo( item, paramFetchResult );
	}

	@Override
	public final void onDownloadError( String paramString, int paramInt )
	{
		// Only error codes -3 and -1 keep the returned text in lastBadHtml; other codes are
		// ignored.
		if (paramInt == -3 || paramInt == -1)
			outer.lastBadHtml = paramString;
	}
}
