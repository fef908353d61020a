package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622381255_b6684dd6fa$18
    implements Runnable
{

    @Override
    public final void run()
    {
        // Fallback used when no track info is available: it shows the same dialog as the listener,
        // with only title and description filled in.
        activity.removeDialog(3);
        activity.clearTrackInfo();
        activity.showTrackInfoLayout();
        // Fields are set after refreshSelectionIcons here, unlike the listener path, so the icons
        // are refreshed before the new track info is set.
        activity.trackInfoTitle = selectedNetworkItem.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = selectedNetworkItem.description;
        activity.bindTrackInfo();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audioplayer_1622381255_b6684dd6fa activity;
    final AudioItem selectedNetworkItem;

    Audioplayer_1622381255_b6684dd6fa$18(Audioplayer_1622381255_b6684dd6fa activity, AudioItem selectedNetworkItem)
    {
        this.activity = activity;
        this.selectedNetworkItem = selectedNetworkItem;
    }
}
