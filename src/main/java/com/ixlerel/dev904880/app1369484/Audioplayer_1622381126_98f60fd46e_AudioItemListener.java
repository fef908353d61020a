/*
 * Receives ShoutcastLoader callbacks for one AudioItem and passes them to the given activity:
 * results go to showTrackInfo, and for error types -1 and -3 the message is stored in lastBadHtml.
 */
package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622381126_98f60fd46e_AudioItemListener implements ShoutcastLoader.ItemListener {
    final Audioplayer_1622381126_98f60fd46e activity;
    final AudioItem item;

    Audioplayer_1622381126_98f60fd46e_AudioItemListener(Audioplayer_1622381126_98f60fd46e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onDownloadError(String msg, int type) {
        if (type == -3 || type == -1) {
            activity.lastBadHtml = msg;
        }
    }
}
