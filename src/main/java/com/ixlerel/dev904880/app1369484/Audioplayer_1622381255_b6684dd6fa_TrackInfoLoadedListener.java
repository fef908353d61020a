package com.ixlerel.dev904880.app1369484;

/**
 * Receives the tags read for one item and shows them, with the item's own title and description,
 * in the activity's track info dialog.
 */
final class Audioplayer_1622381255_b6684dd6fa_TrackInfoLoadedListener
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // The progress dialog is closed before the track info dialog opens, so only one of them is shown at a time.
        activity.removeDialog(Audioplayer_1622381255_b6684dd6fa.DIALOG_GETTING_TRACK_INFO);
        activity.clearTrackInfo();
        // Title and description always come from the item, never from the tags.
        activity.trackInfoTitle = item.title;
        // A null info still opens the dialog, with artist, album and year blank, so the user
        // always sees title and description.
        if(info != null)
        {
            activity.trackInfoArtist = info.artist;
            activity.trackInfoAlbum = info.album;
            activity.trackInfoYear = info.year;
        } else
        {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Network items never have Shoutcast data here, so the field is always cleared to avoid
        // showing a previous track's value.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        // The fields are bound after all of them are set, so the complete track info is shown.
        activity.bindTrackInfo();
        activity.showingTrackInfo = true;
        activity.showTrackInfoLayout();
        activity.showDialog(Audioplayer_1622381255_b6684dd6fa.DIALOG_TRACK_INFO);
    }

    final Audioplayer_1622381255_b6684dd6fa activity;
    final AudioItem item;

    /**
     * The item is kept from the request, so the dialog describes the track that was asked about.
     */
    Audioplayer_1622381255_b6684dd6fa_TrackInfoLoadedListener(Audioplayer_1622381255_b6684dd6fa activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }
}
