/*
 * Shows the track info dialog for a track whose tags could not be read, using only the item's URL
 * and description. It first closes the progress dialog and frees the tap guard and metadata task.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer158002859746267984d0UnreadableTrack implements Runnable {
    
    @Override
    public final void run() {
        owner.removeDialog(AudioplayerActivity.DIALOG_PROGRESS);
        Audioplayer_1580028597_46267984d0.clearPendingItem(owner);
        Audioplayer_1580028597_46267984d0.clearMetadataTask(owner);
        owner.trackInfoUrl = item.url;
        // The title is blanked too, so setInfoText leaves just the description and the URL, one
        // per line.
        owner.trackInfoTitle = "";
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoComment = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1580028597_46267984d0.updateInfoText(owner);
        owner.trackInfoReady = true;
        owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO);
    }

    final Audioplayer_1580028597_46267984d0 owner;
    final AudioItem item;

    Audioplayer158002859746267984d0UnreadableTrack(Audioplayer_1580028597_46267984d0 player, AudioItem audioitem) {
        owner = player;
        item = audioitem;
    }
}
