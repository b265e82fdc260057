/*
 * Passes track info with its AudioItem to the owner's static onTrackInfo and keeps a status
 * message only for the two error codes.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580024088D1bb656353ResultListener implements DownloadSupport.ResultListener
{
	final Audioplayer_1580024088_d1bb656353 player;
    final AudioItem item;

	Audioplayer1580024088D1bb656353ResultListener(Audioplayer_1580024088_d1bb656353 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		Audioplayer_1580024088_d1bb656353.onTrackInfo(player, item, trackInfo);
	}

	@Override
	public final void onStatus(String message, int code)
	{
		// For any other code, trackInfoError is left holding its last error message.
		if(code == DownloadSupport.ERROR_HTTP || code == DownloadSupport.ERROR_IO)
		{
			player.trackInfoError = message;
		}
	}
}
