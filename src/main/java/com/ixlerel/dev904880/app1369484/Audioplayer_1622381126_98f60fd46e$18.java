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
        Audioplayer_1622381126_98f60fd46e.access$4500(this.this$0);
        Audioplayer_1622381126_98f60fd46e.access$4700(this.this$0);
        this.this$0.infoName = this.val$item.name;
        this.this$0.infoArtist = "";
        this.this$0.infoTitle = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.location;
        Audioplayer_1622381126_98f60fd46e.access$4300(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
