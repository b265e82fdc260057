/*
 * On metadata for an AudioItem, closes the progress dialog, fills the info fields of
 * Audioplayer_1580023560_103bd0a51b, taking album, genre and year from the metadata and the title
 * and artist from the item, refreshes the info text, and shows the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580023560103bd0a51bMetadataListener implements MetadataListener {
	final Audioplayer_1580023560_103bd0a51b activity;
	final AudioItem item;

	Audioplayer1580023560103bd0a51bMetadataListener(final Audioplayer_1580023560_103bd0a51b playAudioActivity, final AudioItem audioItem) {
		activity = playAudioActivity;
		item = audioItem;
	}

	@Override
	public final void onMetadata(TrackMetadata metadata) {
		activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
		Audioplayer_1580023560_103bd0a51b.clearPendingItem(activity);
		activity.infoTitle = item.title;

		// Without metadata, album, genre and year are blanked; the artist always comes from the
		// item, whether or not metadata is present.
		if (metadata != null) {
			activity.infoAlbum = metadata.album;
			activity.infoGenre = metadata.genre;
			activity.infoYear = metadata.year;
		} else {
			activity.infoAlbum = "";
			activity.infoGenre = "";
			activity.infoYear = "";
		}

		activity.infoDescription = "";
		activity.infoArtist = item.artist;
		Audioplayer_1580023560_103bd0a51b.updateInfoText(activity);
		// infoReady is set before clearMetadataTask and showDialog.
		activity.infoReady = true;
		Audioplayer_1580023560_103bd0a51b.clearMetadataTask(activity);
		activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
	}
}
