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
	public final void onStatus(String filename, int errorCode)
	{
		if(errorCode == -3 || errorCode == -1)
		{
			player.trackInfoErrorFilename = filename;
		}
	}
}
