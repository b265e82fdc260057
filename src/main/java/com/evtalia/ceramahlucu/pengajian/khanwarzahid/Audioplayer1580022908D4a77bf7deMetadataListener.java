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
		owner.removeDialog(3);
		Audioplayer_1580022908_d4a77bf7de.clearPendingItem(owner);
		owner.trackTitle = item.title;
		if (metadata != null) {
			owner.trackName = metadata.artist;
	            owner.trackLocation = metadata.album;
	            owner.trackPlace = metadata.year;
		} else {
			owner.trackName = "";
	        owner.trackLocation = "";
	        owner.trackPlace = "";
		}
        owner.trackDate = "";
        owner.trackDescription = item.description;
        Audioplayer_1580022908_d4a77bf7de.updateInfoText(owner);
		// Re-show dialog using updated item data.
        owner.trackInfoLoaded = true;
        Audioplayer_1580022908_d4a77bf7de.clearMetadataTask(owner);
		owner.showDialog(2);
	}
};
