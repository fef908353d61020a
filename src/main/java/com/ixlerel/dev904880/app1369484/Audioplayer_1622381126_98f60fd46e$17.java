package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622381126_98f60fd46e$17 implements TrackInfoListener {
    final Audioplayer_1622381126_98f60fd46e this$0;
    final AudioItem val$item;

    Audioplayer_1622381126_98f60fd46e$17(Audioplayer_1622381126_98f60fd46e activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is dismissed before the info dialog 2 is shown with the collected fields.
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.trackInfoTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoYear = trackInfo.year;
            this.this$0.trackInfoAlbum = trackInfo.album;
        } else {
            // Without track info the fields are blanked so values from an earlier item are not
            // shown.
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoYear = "";
            this.this$0.trackInfoAlbum = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.bindTrackInfo();
        // The ready flag is set before dialog 2 is shown, which reads these fields.
        this.this$0.showingTrackInfo = true;
        this.this$0.showTrackInfoLayout();
        this.this$0.showDialog(2);
    }
}
