/*
 * Forwards loader results for one audio item to the activity and records the URL of downloads that
 * fail with specific error codes.
 */
package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622380903_449a5ab8e5_AudioItemListener implements ShoutcastLoader.ItemListener {
	final Audioplayer_1622380903_449a5ab8e5 activity;
	final AudioItem item;

	Audioplayer_1622380903_449a5ab8e5_AudioItemListener(Audioplayer_1622380903_449a5ab8e5 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onResult(DownloadResult result) {
        activity.showTrackInfo(item, result);
	}
	
	@Override
	public final void onDownloadError(String url, int error) {
		// Only these two codes store the URL; other errors are ignored.
		if (error == -3 || error == -1) {
			// remember the URL that failed
			activity.lastFailedUrl = url;
		}
	}
}
