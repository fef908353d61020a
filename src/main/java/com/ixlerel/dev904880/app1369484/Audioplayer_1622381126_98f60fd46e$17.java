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
        Audioplayer_1622381126_98f60fd46e.access$4500(this.this$0);
        this.this$0.infoName = this.val$item.name;
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoTitle = trackInfo.title;
            this.this$0.infoAlbum = trackInfo.album;
        } else {
            // Without track info the fields are blanked so values from an earlier item are not
            // shown.
            this.this$0.infoArtist = "";
            this.this$0.infoTitle = "";
            this.this$0.infoAlbum = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.location;
        Audioplayer_1622381126_98f60fd46e.access$4300(this.this$0);
        // The ready flag is set before dialog 2 is shown, which reads these fields.
        this.this$0.infoReady = true;
        Audioplayer_1622381126_98f60fd46e.access$4700(this.this$0);
        this.this$0.showDialog(2);
    }
}
