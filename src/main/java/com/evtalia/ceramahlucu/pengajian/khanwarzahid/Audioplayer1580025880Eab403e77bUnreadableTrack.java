/*
 * Shows the track info dialog from the playlist item alone when its tags could not be read. It
 * closes the progress dialog, releases the tap guard and the metadata task, and blanks every tag
 * field.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580025880Eab403e77bUnreadableTrack
  implements Runnable
{

  final Audioplayer_1580025880_eab403e77b activity;
  final AudioItem item;

  Audioplayer1580025880Eab403e77bUnreadableTrack(Audioplayer_1580025880_eab403e77b activity,
                                        AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void run()
  {
    activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
    Audioplayer_1580025880_eab403e77b.clearPendingItem(activity);
    Audioplayer_1580025880_eab403e77b.clearMetadataTask(activity);
    activity.trackTitle = item.title;
    activity.trackArtist = "";
    activity.trackAlbum = "";
    activity.trackYear = "";
    activity.trackComment = "";
    activity.trackDescription = item.description;
    // setInfoText skips the blank fields, so only the title and description appear, one per line.
    Audioplayer_1580025880_eab403e77b.updateInfoText(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
