/*
 * Fills the info fields from the AudioItem alone, taking the title and path and blanking artist,
 * album, year and comment, after clearing the progress dialog, pending item and metadata task,
 * then opens the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580024088D1bb656353UnreadableTrack implements Runnable
{

	final Audioplayer_1580024088_d1bb656353 player;
	final AudioItem item;

	Audioplayer1580024088D1bb656353UnreadableTrack(Audioplayer_1580024088_d1bb656353 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void run()
	{
		player.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580024088_d1bb656353.clearPendingItem(player);
		// The metadata task is cleared before any field is set here, whereas the metadata listener
		// clears it afterwards.
		Audioplayer_1580024088_d1bb656353.clearMetadataTask(player);
		player.infoTitle = item.title;
		player.infoArtist = "";
		player.infoAlbum = "";
		player.infoYear = "";
		player.infoComment = "";
		player.infoPath = item.path;
		Audioplayer_1580024088_d1bb656353.updateInfoText(player);
		player.trackInfoAvailable = true;
		player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}

}
