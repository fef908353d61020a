package com.ixlerel.dev904880.app1369484;

/**
 * Fills the track info fields from the lookup result and the item, then opens the track info
 * dialog.
 */
final class Audioplayer_1622381126_98f60fd46e_TrackInfoLoadedListener implements TrackInfoListener {
    final Audioplayer_1622381126_98f60fd46e activity;
    final AudioItem item;

    Audioplayer_1622381126_98f60fd46e_TrackInfoLoadedListener(Audioplayer_1622381126_98f60fd46e activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // The progress dialog is dismissed before the track info dialog is shown with the collected fields.
        activity.removeDialog(Audioplayer_1622381126_98f60fd46e.DIALOG_GETTING_TRACK_INFO);
        activity.clearTrackInfo();
        // Title and description always come from the item, so they are set even when the lookup
        // returned null.
        activity.trackInfoTitle = item.title;
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoYear = trackInfo.year;
            activity.trackInfoAlbum = trackInfo.album;
        } else {
            // Without track info the fields are blanked so values from an earlier item are not
            // shown.
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
            activity.trackInfoAlbum = "";
        }
        // The Shoutcast field is always emptied here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.bindTrackInfo();
        // The ready flag is set before the track info dialog is shown, which reads these fields.
        activity.showingTrackInfo = true;
        activity.showTrackInfoLayout();
        activity.showDialog(Audioplayer_1622381126_98f60fd46e.DIALOG_TRACK_INFO);
    }
}
