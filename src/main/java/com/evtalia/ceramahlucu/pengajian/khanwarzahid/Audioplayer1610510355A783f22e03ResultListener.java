/*
 * Hands the DownloadSupport result for one tapped item, together with that item, to the player's
 * static onTrackInfo, and keeps error messages.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1610510355A783f22e03ResultListener implements DownloadSupport.ResultListener
{
	Audioplayer1610510355A783f22e03ResultListener(Audioplayer_1610510355_a783f22e03 player, AudioItem audioitem)
	{
		this.outer = player;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		Audioplayer_1610510355_a783f22e03.onTrackInfo(outer, item, trackinfo);
	}

	@Override
	public final void onStatus(String message, int code)
	{
		// Only HTTP and I/O error messages are stored, in lastErrorMessage; other codes leave it
		// as it was.
		if (code == DownloadSupport.ERROR_HTTP || code == DownloadSupport.ERROR_IO)
			outer.lastErrorMessage = message;
	}

	final Audioplayer_1610510355_a783f22e03 outer;
	final AudioItem item;
}
