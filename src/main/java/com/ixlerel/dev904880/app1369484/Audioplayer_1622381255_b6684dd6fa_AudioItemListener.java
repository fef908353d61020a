/*
 * Passes a ShoutcastLoader download outcome for one item to the activity: a result is shown as
 * that item's track info, and an error with code -3 or -1 keeps its status text on the activity.
 */
package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622381255_b6684dd6fa_AudioItemListener
    implements ShoutcastLoader.ItemListener
{

    @Override
    public final void onResult(DownloadResult result)
    {
        activity.showTrackInfo(item, result);
    }

    @Override
    public final void onDownloadError(String status, int error)
    {
        // Other error codes are ignored, so lastBadHtml keeps its earlier value.
        if(error == -3 || error == -1)
            activity.lastBadHtml = status;
    }

    final Audioplayer_1622381255_b6684dd6fa activity;
    final AudioItem item;

    Audioplayer_1622381255_b6684dd6fa_AudioItemListener(Audioplayer_1622381255_b6684dd6fa activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
