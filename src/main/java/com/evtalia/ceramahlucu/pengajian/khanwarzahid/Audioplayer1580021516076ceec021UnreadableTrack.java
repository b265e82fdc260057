/*
 * Shows track info built from the AudioItem alone: the title and uri come from the item, while
 * artist, album, year and comment are blanked, after the progress dialog, pending item and
 * metadata task are cleared.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580021516076ceec021UnreadableTrack implements Runnable {
	final Audioplayer_1580021516_076ceec021 outer;
	final AudioItem item;

	Audioplayer1580021516076ceec021UnreadableTrack(Audioplayer_1580021516_076ceec021 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580021516_076ceec021.clearPendingItem(outer);
		// Clearing the metadata task first differs from the metadata listener, which clears it
		// only after filling the fields.
		Audioplayer_1580021516_076ceec021.clearMetadataTask(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackUri = item.uri;
		Audioplayer_1580021516_076ceec021.updateInfoText(outer);
		outer.trackInfoReady = true;
		outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
