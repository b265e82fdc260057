/*
 * Turns tags read from a tapped track into the info dialog: it closes the progress dialog and
 * releases the tap guard. It takes title and path from the item and artist, album and genre from
 * the tags, rebuilds the text and shows the dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1610510355A783f22e03MetadataListener implements MetadataListener
{
	Audioplayer1610510355A783f22e03MetadataListener(Audioplayer_1610510355_a783f22e03 player, AudioItem audioitem)
	{
		this.outer = player;
		item = audioitem;
	}

	@Override
	public final void onMetadata(TrackMetadata trackmetadata)
	{
		outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1610510355_a783f22e03.clearPendingItem(outer);
		outer.infoTitle = item.title;
		if (trackmetadata != null)
		{
			outer.infoArtist = trackmetadata.artist;
			outer.infoAlbum = trackmetadata.album;
			outer.infoGenre = trackmetadata.genre;
		} else
		{
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoGenre = "";
		}
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1610510355_a783f22e03.updateInfoText(outer);
		outer.trackInfoReady = true;
		Audioplayer_1610510355_a783f22e03.clearMetadataTask(outer);
		outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}

	final Audioplayer_1610510355_a783f22e03 outer;
	final AudioItem item;
}
