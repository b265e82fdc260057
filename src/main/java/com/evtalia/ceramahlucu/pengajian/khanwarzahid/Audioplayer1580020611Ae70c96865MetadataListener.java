/*
 * Once metadata for an AudioItem arrives, closes the progress dialog, fills the info fields of the
 * owning Audioplayer_1580020611_ae70c96865 from the item and the metadata, refreshes the info
 * text, and shows the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580020611Ae70c96865MetadataListener implements MetadataListener {
  Audioplayer1580020611Ae70c96865MetadataListener(final Audioplayer_1580020611_ae70c96865 audioplayer, final AudioItem audioItem) {
    outer = audioplayer;
    this.audioItem = audioItem;
  }

  @Override
  public final void onMetadata(TrackMetadata trackmetadata) {
    outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
    Audioplayer_1580020611_ae70c96865.clearPendingItem(outer);
    outer.infoTitle = audioItem.title;
    // A null result blanks artist, album and year rather than leaving the previous track's values
    // in place.
    if (trackmetadata != null) {
      outer.infoArtist = trackmetadata.artist;
      outer.infoAlbum = trackmetadata.album;
      outer.infoYear = trackmetadata.year;
    } else {
      outer.infoArtist = "";
      outer.infoAlbum = "";
      outer.infoYear = "";
    }
    outer.infoComment = "";
    outer.infoLocation = audioItem.location;
    Audioplayer_1580020611_ae70c96865.updateInfoText(outer);
    outer.showingTrackInfo = true;
    // Here the metadata task is cleared only after all fields are filled, whereas the
    // unreadable-track runnable clears it before filling them.
    Audioplayer_1580020611_ae70c96865.clearMetadataTask(outer);
    outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }

  final Audioplayer_1580020611_ae70c96865 outer;
  final AudioItem audioItem;
}
