/*
 * Closes the progress dialog and shows unable_to_get_track_info as a long toast, leaving the
 * pending item, metadata task and info fields untouched.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer1580020611Ae70c96865NoTrack implements Runnable {
  Audioplayer1580020611Ae70c96865NoTrack(final Audioplayer_1580020611_ae70c96865 audioplayer) {
    outer = audioplayer;
  }

  @Override
  public final void run() {
    outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
    Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Audioplayer_1580020611_ae70c96865 outer;
}
