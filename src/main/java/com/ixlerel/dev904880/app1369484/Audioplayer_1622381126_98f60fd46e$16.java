package com.ixlerel.dev904880.app1369484;

/**
 * Forwards Shoutcast lookup results to the activity for this item; errors only record a message.
 */
final class Audioplayer_1622381126_98f60fd46e$16 implements ShoutcastLoader.ItemListener {
    final Audioplayer_1622381126_98f60fd46e this$0;
    final AudioItem val$item;

    Audioplayer_1622381126_98f60fd46e$16(Audioplayer_1622381126_98f60fd46e activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onResult(DownloadResult r) {
        this.this$0.showTrackInfo(this.val$item, r);
    }

    @Override
    public final void onDownloadError(String msg, int type) {
        // Only error types -3 and -1 keep the message; any other type is ignored.
        if (type == -3 || type == -1) {
            this.this$0.lastBadHtml = msg;
        }
    }
}
