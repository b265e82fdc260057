/*
 * Fills the owner's info fields from the AudioItem alone, taking the title and location and
 * blanking artist, album, year and comment, then clears pending state, refreshes the info text and
 * opens the track info dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580020611Ae70c96865UnreadableTrack implements Runnable {
  Audioplayer1580020611Ae70c96865UnreadableTrack(final Audioplayer_1580020611_ae70c96865 audioplayer, final AudioItem audioItem) {
    outer = audioplayer;
    this.audioItem = audioItem;
  }

  @Override
  public final void run() {
    outer.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
    Audioplayer_1580020611_ae70c96865.clearPendingItem(outer);
    // The metadata task is cleared before any field is set, so no later metadata callback is left
    // pending against this track.
    Audioplayer_1580020611_ae70c96865.clearMetadataTask(outer);
    outer.infoTitle = audioItem.title;
    outer.infoArtist = "";
    outer.infoAlbum = "";
    outer.infoYear = "";
    outer.infoComment = "";
    outer.infoLocation = audioItem.location;
    Audioplayer_1580020611_ae70c96865.updateInfoText(outer);
    outer.showingTrackInfo = true;
    outer.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }

  final Audioplayer_1580020611_ae70c96865 outer;
  final AudioItem audioItem;
}
