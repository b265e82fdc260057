/*
 * Shows the info dialog from the item alone when a track's tags could not be read. It closes the
 * progress dialog, frees the tap guard and the metadata task, and blanks artist, album, genre and
 * comment.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1610510355A783f22e03UnreadableTrack implements Runnable
{
	Audioplayer1610510355A783f22e03UnreadableTrack(Audioplayer_1610510355_a783f22e03 player, AudioItem audioitem)
	{
		this.outer = player;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1610510355_a783f22e03.clearPendingItem(outer);
		Audioplayer_1610510355_a783f22e03.clearMetadataTask(outer);
		outer.infoTitle = item.title;
		// setInfoText drops the blank fields, so the dialog lists just the title and the path.
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoPath = item.path;
		Audioplayer_1610510355_a783f22e03.updateInfoText(outer);
		outer.trackInfoReady = true;
		outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}

	final Audioplayer_1610510355_a783f22e03 outer;
	final AudioItem item;
}
