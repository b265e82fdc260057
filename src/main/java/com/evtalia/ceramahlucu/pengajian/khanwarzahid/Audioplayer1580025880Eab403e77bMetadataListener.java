/*
 * Turns the tags read from a tapped track into the track info dialog. It closes the progress
 * dialog and releases the tap guard. It copies the item's title and description and the tags into
 * the player, then rebuilds the dialog text and shows the dialog.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer1580025880Eab403e77bMetadataListener
  implements MetadataListener
{

  final Audioplayer_1580025880_eab403e77b activity;
  final AudioItem item;

  Audioplayer1580025880Eab403e77bMetadataListener(Audioplayer_1580025880_eab403e77b activity,
                                        AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public final void onMetadata(TrackMetadata metadata)
  {
    activity.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
    Audioplayer_1580025880_eab403e77b.clearPendingItem(activity);
    activity.trackTitle = item.title;
    // Null metadata blanks artist, album and year, which setInfoText then skips, so title "A" with
    // description "B" gives the text "A\nB".
    if (metadata != null)
    {
      activity.trackArtist = metadata.artist;
      activity.trackAlbum = metadata.album;
      activity.trackYear = metadata.year;
    }
    else
    {
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackYear = "";
    }
    activity.trackComment = "";
    activity.trackDescription = item.description;
    // The text is rebuilt before showDialog because onPrepareDialog copies infoText into the
    // dialog.
    Audioplayer_1580025880_eab403e77b.updateInfoText(activity);
    activity.showingTrackInfo = true;
    Audioplayer_1580025880_eab403e77b.clearMetadataTask(activity);
    activity.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
  }
}
