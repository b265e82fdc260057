/*
 * Runs on the UI thread when no track info came back: it closes the progress dialog and shows a
 * long toast. The pending item was already cleared by showTrackInfo.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer158002859746267984d0NoTrack implements Runnable {

    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1580028597_46267984d0 owner;

    Audioplayer158002859746267984d0NoTrack(Audioplayer_1580028597_46267984d0 player) {
        owner = player;
    }
}
