package com.ixlerel.dev904880.app1369484;

import android.widget.Toast;

final class Audioplayer_1622381255_b6684dd6fa$19
    implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // 1 is Toast.LENGTH_LONG. The progress dialog 3 is closed first so the message is not
        // hidden behind it.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final Audioplayer_1622381255_b6684dd6fa activity;

    Audioplayer_1622381255_b6684dd6fa$19(Audioplayer_1622381255_b6684dd6fa activity)
    {
        this.activity = activity;
    }
}
