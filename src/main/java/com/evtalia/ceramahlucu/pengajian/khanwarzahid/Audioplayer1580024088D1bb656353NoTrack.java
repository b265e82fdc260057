/*
 * Closes the progress dialog and shows unable_to_get_track_info as a long toast, without touching
 * the info fields or pending state.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.widget.Toast;

final class Audioplayer1580024088D1bb656353NoTrack implements Runnable
{

	final Audioplayer_1580024088_d1bb656353 player;

	Audioplayer1580024088D1bb656353NoTrack(Audioplayer_1580024088_d1bb656353 player)
	{
		this.player = player;
	}

	@Override
	public final void run()
	{
		player.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
