/*
 * Fills the info fields from the AudioItem alone, taking the title and artist and blanking album,
 * genre, year and description, after clearing the progress dialog, pending item and metadata task,
 * then opens the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580023560103bd0a51bUnreadableTrack implements Runnable {
	final Audioplayer_1580023560_103bd0a51b activity;
	final AudioItem item;

	Audioplayer1580023560103bd0a51bUnreadableTrack(final Audioplayer_1580023560_103bd0a51b playAudioActivity, final AudioItem audioItem) {
		activity = playAudioActivity;
		item = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580023560_103bd0a51b.clearPendingItem(activity);
		// The metadata task is cleared before any field is written, the reverse of the order in
		// the metadata listener.
		Audioplayer_1580023560_103bd0a51b.clearMetadataTask(activity);
		activity.infoTitle = item.title;
		activity.infoAlbum = "";
		activity.infoGenre = "";
		activity.infoYear = "";
		activity.infoDescription = "";
		activity.infoArtist = item.artist;

		Audioplayer_1580023560_103bd0a51b.updateInfoText(activity);
		activity.infoReady = true;
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
