/*
 * Passes a ShoutcastLoader item's callbacks to the player activity: a result is shown as that
 * item's track info, and for error code -3 or -1 the error text is kept in lastBadHtml.
 */
package com.ixlerel.dev904880.app1369484;

final class AudioItemListener implements ShoutcastLoader.ItemListener
{
	final Audioplayer_1622379718_4271e77911 activity;
	final AudioItem item;

	AudioItemListener( Audioplayer_1622379718_4271e77911 activity, AudioItem item )
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult( DownloadResult result )
	{
		activity.showTrackInfo( item, result );
	}

	@Override
	public final void onDownloadError( String text, int error )
	{
		if (error == -3 || error == -1)
			activity.lastBadHtml = text;
	}
}
