/*
 * Closes the progress dialog and shows unable_to_get_track_info as a long toast; the info fields,
 * pending item and metadata task stay unchanged.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer15800247442d9b5bf4abNoTrack implements Runnable {
	@Override
	public final void run() {
		activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	Audioplayer15800247442d9b5bf4abNoTrack(Audioplayer_1580024744_2d9b5bf4ab activity) {
		this.activity = activity;
	}

	final Audioplayer_1580024744_2d9b5bf4ab activity;
}
