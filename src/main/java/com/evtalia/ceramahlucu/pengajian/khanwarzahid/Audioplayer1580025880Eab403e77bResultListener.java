/*
 * Forwards the DownloadSupport result for one tapped item: the track info goes, with that same
 * item, to the player's static onTrackInfo, which picks the next step.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580025880Eab403e77bResultListener
  implements DownloadSupport.ResultListener
{

  final Audioplayer_1580025880_eab403e77b activity;
  final AudioItem item;

  Audioplayer1580025880Eab403e77bResultListener(Audioplayer_1580025880_eab403e77b activity,
                                        AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onStatus(String message, int code)
  {
    // Only HTTP and I/O errors keep their message, in trackInfoError; any other code is ignored.
    if ((code == DownloadSupport.ERROR_HTTP) || (code == DownloadSupport.ERROR_IO))
      activity.trackInfoError = message;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    Audioplayer_1580025880_eab403e77b.onTrackInfo(activity, item, trackInfo);
  }
}
