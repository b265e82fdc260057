/*
 * On metadata for an AudioItem, closes the progress dialog, fills the track fields of
 * Audioplayer_1580021516_076ceec021 from the item and the metadata, refreshes the info text, and
 * shows the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580021516076ceec021MetadataListener implements MetadataListener {
	final Audioplayer_1580021516_076ceec021 outer;
	final AudioItem item;

	Audioplayer1580021516076ceec021MetadataListener(Audioplayer_1580021516_076ceec021 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onMetadata(TrackMetadata trackInfo) {
		outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580021516_076ceec021.clearPendingItem(outer);
		outer.trackTitle = item.title;
		// Without metadata, artist, album and year become empty strings instead of keeping the
		// previous track's values.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		outer.trackComment = "";
		outer.trackUri = item.uri;
		Audioplayer_1580021516_076ceec021.updateInfoText(outer);
		// The ready flag and all fields are set before clearMetadataTask and showDialog run.
		outer.trackInfoReady = true;
		Audioplayer_1580021516_076ceec021.clearMetadataTask(outer);
		outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
