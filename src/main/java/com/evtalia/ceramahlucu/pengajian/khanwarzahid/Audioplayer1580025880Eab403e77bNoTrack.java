/*
 * Runs on the UI thread when no track info came back: it closes the progress dialog and shows a
 * long toast. showTrackInfo has already cleared the pending item by then.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer1580025880Eab403e77bNoTrack
  implements Runnable
{

  final Audioplayer_1580025880_eab403e77b activity;

  Audioplayer1580025880Eab403e77bNoTrack(Audioplayer_1580025880_eab403e77b activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
