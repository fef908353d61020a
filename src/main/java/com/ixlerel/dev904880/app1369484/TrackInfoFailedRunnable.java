package com.ixlerel.dev904880.app1369484;

import android.widget.Toast;

final class TrackInfoFailedRunnable implements Runnable
{
  final com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911 outer;

  TrackInfoFailedRunnable(com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911 paramAudioplayer)
  {
    this.outer = paramAudioplayer;
  }

  @Override
  public final void run()
  {
    // Closes dialog 3 and shows a long toast instead of the track info.
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
