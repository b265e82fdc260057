/*
 * Closes the progress dialog and shows unable_to_get_track_info as a long toast; the info fields
 * and pending state stay as they were.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer1580023560103bd0a51bNoTrack implements Runnable {
	final Audioplayer_1580023560_103bd0a51b activity;

	Audioplayer1580023560103bd0a51bNoTrack(final Audioplayer_1580023560_103bd0a51b playAudioActivity) {
		activity = playAudioActivity;
	}

	@Override
	public final void run() {
		activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
