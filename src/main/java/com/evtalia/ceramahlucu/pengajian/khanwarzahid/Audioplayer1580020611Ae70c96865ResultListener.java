/*
 * Passes track info, together with its AudioItem, to the owner's static onTrackInfo, and keeps
 * status messages only when they report an error.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580020611Ae70c96865ResultListener implements DownloadSupport.ResultListener {
  Audioplayer1580020611Ae70c96865ResultListener(final Audioplayer_1580020611_ae70c96865 audioplayer, final AudioItem audioItem) {
    outer = audioplayer;
    this.audioItem = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo) {
    Audioplayer_1580020611_ae70c96865.onTrackInfo(outer, audioItem, trackinfo);
  }

  @Override
  public final void onStatus(String message, int code) {
    // Other codes are ignored, so trackInfoError keeps whatever message it last received.
    if (code == DownloadSupport.ERROR_HTTP || code == DownloadSupport.ERROR_IO) {
      outer.trackInfoError = message;
    }
  }

  final Audioplayer_1580020611_ae70c96865 outer;
  final AudioItem audioItem;
}
