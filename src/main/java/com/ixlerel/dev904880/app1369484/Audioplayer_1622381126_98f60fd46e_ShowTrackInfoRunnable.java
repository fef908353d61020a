/*
 * Shows track info without any lookup result. It closes the waiting dialog and clears and reveals
 * the info layout. It then sets the title and description from the item, leaves the other fields
 * blank, binds them and opens the track info dialog.
 */
package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622381126_98f60fd46e_ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1622381126_98f60fd46e activity;
    final AudioItem item;

    Audioplayer_1622381126_98f60fd46e_ShowTrackInfoRunnable(Audioplayer_1622381126_98f60fd46e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audioplayer_1622381126_98f60fd46e.DIALOG_GETTING_TRACK_INFO);
        activity.clearTrackInfo();
        activity.showTrackInfoLayout();
        activity.trackInfoTitle = item.title;
        // This runnable is given no TrackInfo, so artist, year, album and the Shoutcast field are
        // always empty here.
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.bindTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1622381126_98f60fd46e.DIALOG_TRACK_INFO);
    }
}
