/*
 * On metadata for an AudioItem, closes the progress dialog, fills the info fields of
 * Audioplayer_1580024744_2d9b5bf4ab from the metadata and the item's duration, refreshes the info
 * text, and shows the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer15800247442d9b5bf4abMetadataListener implements MetadataListener {
	Audioplayer15800247442d9b5bf4abMetadataListener(
			Audioplayer_1580024744_2d9b5bf4ab activity,
			AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	private final AudioItem item;
	final Audioplayer_1580024744_2d9b5bf4ab activity;

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580024744_2d9b5bf4ab.clearPendingItem(activity);
		activity.infoTitle = item.title;
		// Without metadata, artist, album and year are blanked so that the previous track's values
		// do not linger.
		if (metadata != null) {
			activity.infoArtist = metadata.artist;
			activity.infoAlbum = metadata.album;
			activity.infoYear = metadata.year;
		} else {
			activity.infoArtist = "";
			activity.infoAlbum = "";
			activity.infoYear = "";
		}
		activity.infoComment = "";
		activity.infoDuration = item.duration;
		Audioplayer_1580024744_2d9b5bf4ab.updateInfoText(activity);
		// trackInfoReady and all fields are set before clearMetadataTask and showDialog.
		activity.trackInfoReady = true;
		Audioplayer_1580024744_2d9b5bf4ab.clearMetadataTask(activity);
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
