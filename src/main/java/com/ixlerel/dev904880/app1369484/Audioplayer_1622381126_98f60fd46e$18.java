package com.ixlerel.dev904880.app1369484;

final class Audioplayer_1622381126_98f60fd46e$18 implements Runnable {
    final Audioplayer_1622381126_98f60fd46e this$0;
    final AudioItem val$item;

    Audioplayer_1622381126_98f60fd46e$18(Audioplayer_1622381126_98f60fd46e activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.clearTrackInfo();
        this.this$0.showTrackInfoLayout();
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        this.this$0.bindTrackInfo();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
