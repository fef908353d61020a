package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622381255_b6684dd6fa$17
    implements TrackInfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 is closed before dialog 2 opens, so only one of them is shown at a time.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.trackInfoTitle = selectedNetworkItem.title;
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
        activity.trackInfoDescription = selectedNetworkItem.description;
        // The writer is opened after all fields are set so it sees the complete track info.
        activity.bindTrackInfo();
        activity.showingTrackInfo = true;
        activity.showTrackInfoLayout();
        activity.showDialog(2);
    }

    final Audioplayer_1622381255_b6684dd6fa activity;
    final AudioItem selectedNetworkItem;

    Audioplayer_1622381255_b6684dd6fa$17(Audioplayer_1622381255_b6684dd6fa activity, AudioItem selectedNetworkItem)
    {
        this.activity = activity;
        this.selectedNetworkItem = selectedNetworkItem;
    }
}
