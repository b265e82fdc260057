/*
 * On metadata for an AudioItem, closes the progress dialog, fills the track fields of
 * Audioplayer_1580022908_d4a77bf7de from the metadata and from the item's description, refreshes
 * the info text, and shows the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580022908D4a77bf7deMetadataListener implements MetadataListener {

	final Audioplayer_1580022908_d4a77bf7de owner;
	final AudioItem item;

	Audioplayer1580022908D4a77bf7deMetadataListener(Audioplayer_1580022908_d4a77bf7de _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}
	
	@Override
	public final void onMetadata(final TrackMetadata metadata) {
		owner.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580022908_d4a77bf7de.clearPendingItem(owner);
		owner.trackTitle = item.title;
		// A null metadata object blanks artist, album and year so that the previous track's values
		// are not shown.
		if (metadata != null) {
			owner.trackArtist = metadata.artist;
	            owner.trackAlbum = metadata.album;
	            owner.trackYear = metadata.year;
		} else {
			owner.trackArtist = "";
	        owner.trackAlbum = "";
	        owner.trackYear = "";
		}
        // The date is always blanked here, even when metadata is present.
        owner.trackDate = "";
        owner.trackDescription = item.description;
        Audioplayer_1580022908_d4a77bf7de.updateInfoText(owner);
		// Re-show dialog using updated item data.
        owner.trackInfoLoaded = true;
        Audioplayer_1580022908_d4a77bf7de.clearMetadataTask(owner);
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
};
