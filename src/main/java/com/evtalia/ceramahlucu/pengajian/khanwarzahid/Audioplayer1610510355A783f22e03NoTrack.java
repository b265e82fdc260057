/*
 * Runs on the UI thread when no track info came back: it closes the progress dialog and shows a
 * long toast. The tap guard was already released in showTrackInfo.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer1610510355A783f22e03NoTrack implements Runnable
{
	Audioplayer1610510355A783f22e03NoTrack(Audioplayer_1610510355_a783f22e03 player)
	{
		this.outer = player;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1610510355_a783f22e03 outer;
}
