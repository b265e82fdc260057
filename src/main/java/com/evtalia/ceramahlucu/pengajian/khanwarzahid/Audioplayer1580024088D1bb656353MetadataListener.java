/*
 * On metadata for an AudioItem, closes the progress dialog, fills the info fields of
 * Audioplayer_1580024088_d1bb656353 from the metadata and the item's path, refreshes the info
 * text, and shows the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580024088D1bb656353MetadataListener implements MetadataListener
{

	final Audioplayer_1580024088_d1bb656353 player;
	final AudioItem item;

	Audioplayer1580024088D1bb656353MetadataListener(Audioplayer_1580024088_d1bb656353 player, AudioItem item)
	{
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata trackMetadata)
	{
		player.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580024088_d1bb656353.clearPendingItem(player);
		player.infoTitle = item.title;
		// A null metadata object blanks artist, album and year so that no stale values from an
		// earlier track remain.
		if(trackMetadata != null)
		{
			player.infoArtist = trackMetadata.artist;
			player.infoAlbum = trackMetadata.album;
			player.infoYear = trackMetadata.year;
		} else
		{
			player.infoArtist = "";
			player.infoAlbum = "";
			player.infoYear = "";
		}
		player.infoComment = "";
		player.infoPath = item.path;
		Audioplayer_1580024088_d1bb656353.updateInfoText(player);
		// trackInfoAvailable and every field are set before clearMetadataTask and showDialog.
		player.trackInfoAvailable = true;
		Audioplayer_1580024088_d1bb656353.clearMetadataTask(player);
		player.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
