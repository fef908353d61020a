package com.ixlerel.dev904880.app1369484;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable
{
  final Audioplayer_1622379718_4271e77911 activity;

  TrackInfoFailedRunnable(Audioplayer_1622379718_4271e77911 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Closes the progress dialog and shows a long toast instead of the track info.
    activity.removeDialog(Audioplayer_1622379718_4271e77911.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
