/*
 * Closes the progress dialog and shows unable_to_get_track_info as a long toast; no track fields,
 * pending item or metadata task change.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer1580021516076ceec021NoTrack implements Runnable {
	final Audioplayer_1580021516_076ceec021 outer;

	Audioplayer1580021516076ceec021NoTrack(Audioplayer_1580021516_076ceec021 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
