/*
 * Shows the track info dialog from the item's title and description alone: it closes the progress
 * dialog, clears the fields, then fills, binds and opens them.
 */
package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622381255_b6684dd6fa_ShowTrackInfoRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(Audioplayer_1622381255_b6684dd6fa.DIALOG_GETTING_TRACK_INFO);
        activity.clearTrackInfo();
        activity.showTrackInfoLayout();
        // The layout is shown before the fields are set here, unlike the listener path.
        activity.trackInfoTitle = item.title;
        // Artist, album, year and Shoutcast are set to empty strings because this path has no
        // loaded track info.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // Binding comes after every field is assigned, so the dialog shows these values.
        activity.bindTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1622381255_b6684dd6fa.DIALOG_TRACK_INFO);
    }

    final Audioplayer_1622381255_b6684dd6fa activity;
    final AudioItem item;

    Audioplayer_1622381255_b6684dd6fa_ShowTrackInfoRunnable(Audioplayer_1622381255_b6684dd6fa activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
