/*
 * Fills the info fields from the AudioItem alone, taking the title and duration and blanking
 * artist, album, year and comment, after clearing the progress dialog, pending item and metadata
 * task, then opens the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer15800247442d9b5bf4abUnreadableTrack implements Runnable {
	@Override
	public final void run() {
		activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580024744_2d9b5bf4ab.clearPendingItem(activity);
		// The metadata task is cleared before the fields are written, the reverse of the order in
		// the metadata listener.
		Audioplayer_1580024744_2d9b5bf4ab.clearMetadataTask(activity);
		activity.infoTitle = item.title;
		activity.infoArtist = "";
		activity.infoAlbum = "";
		activity.infoYear = "";
		activity.infoComment = "";
		activity.infoDuration = item.duration;
		Audioplayer_1580024744_2d9b5bf4ab.updateInfoText(activity);
		activity.trackInfoReady = true;
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}

	Audioplayer15800247442d9b5bf4abUnreadableTrack(
			Audioplayer_1580024744_2d9b5bf4ab activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	private final AudioItem item;
	final Audioplayer_1580024744_2d9b5bf4ab activity;
}
