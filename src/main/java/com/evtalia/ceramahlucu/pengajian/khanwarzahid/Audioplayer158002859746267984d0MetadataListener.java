/*
 * Fills the player's track info from tags read off a tapped track and shows the info dialog, after
 * closing the progress dialog and releasing the tap guard. Title, artist and album come from the
 * tags; URL and description come from the item.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer158002859746267984d0MetadataListener implements MetadataListener {
    
    @Override
    public final void onMetadata(TrackMetadata trackmetadata) {
        owner.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
        Audioplayer_1580028597_46267984d0.clearPendingItem(owner);
        owner.trackInfoUrl = item.url;
        if (trackmetadata != null) {
            owner.trackInfoTitle = trackmetadata.title;
            owner.trackInfoArtist = trackmetadata.artist;
            owner.trackInfoAlbum = trackmetadata.album;
        } else {
            owner.trackInfoTitle = "";
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
        }
        owner.trackInfoComment = "";
        owner.trackInfoDescription = item.description;
        // Must run before showDialog, since onPrepareDialog copies infoText into the dialog.
        Audioplayer_1580028597_46267984d0.updateInfoText(owner);
        owner.trackInfoReady = true;
        Audioplayer_1580028597_46267984d0.clearMetadataTask(owner);
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    final Audioplayer_1580028597_46267984d0 owner;

    final AudioItem item;

    Audioplayer158002859746267984d0MetadataListener(Audioplayer_1580028597_46267984d0 player, AudioItem audioitem) {
        owner = player;
        item = audioitem;
    }
}
