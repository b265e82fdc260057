/*
 * Closes the progress dialog and shows unable_to_get_track_info as a long toast, changing no track
 * fields or pending state.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer1580022908D4a77bf7deNoTrack implements Runnable {

	final Audioplayer_1580022908_d4a77bf7de owner;

	Audioplayer1580022908D4a77bf7deNoTrack(Audioplayer_1580022908_d4a77bf7de _owner) {
		owner = _owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

};
