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
  public final void onStatus(String s, int i) {
    if (i == -3 || i == -1) {
      outer.trackInfoError = s;
    }
  }

  final Audioplayer_1580020611_ae70c96865 outer;
  final AudioItem audioItem;
}
