package com.ixlerel.dev904880.app1369484;

import android.widget.Toast;

final class Audioplayer_1622381126_98f60fd46e$19 implements Runnable {
    final Audioplayer_1622381126_98f60fd46e this$0;

    Audioplayer_1622381126_98f60fd46e$19(Audioplayer_1622381126_98f60fd46e activity) {
        this.this$0 = activity;
    }

    @Override
    public final void run() {
        // The wait dialog is removed before the failure toast so it does not stay on screen; 1 is
        // a long toast.
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
