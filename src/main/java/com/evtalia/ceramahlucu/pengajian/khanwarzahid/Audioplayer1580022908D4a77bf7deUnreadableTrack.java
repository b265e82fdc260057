/*
 * Builds the track info from the AudioItem alone, taking the title and description and blanking
 * artist, album, year and date, after clearing the progress dialog, pending item and metadata
 * task, then opens the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580022908D4a77bf7deUnreadableTrack implements Runnable {

	final Audioplayer_1580022908_d4a77bf7de owner;
	final AudioItem item;

	Audioplayer1580022908D4a77bf7deUnreadableTrack(Audioplayer_1580022908_d4a77bf7de _owner, AudioItem _item) {
		owner = _owner;
		item = _item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580022908_d4a77bf7de.clearPendingItem(owner);
		// Unlike the metadata listener, this clears the metadata task before the fields are set.
		Audioplayer_1580022908_d4a77bf7de.clearMetadataTask(owner);
		owner.trackTitle = item.title;
        owner.trackArtist = "";
        owner.trackAlbum = "";
        owner.trackYear = "";
        owner.trackDate = "";
        owner.trackDescription = item.description;
        Audioplayer_1580022908_d4a77bf7de.updateInfoText(owner);
        owner.trackInfoLoaded = true;
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);			
	}

};
