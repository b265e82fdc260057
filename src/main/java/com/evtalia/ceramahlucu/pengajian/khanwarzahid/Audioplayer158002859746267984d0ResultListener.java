/*
 * Passes the DownloadSupport result for one tapped item, together with that item, to the player's
 * static onTrackInfo, and records error messages.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

final class Audioplayer158002859746267984d0ResultListener implements DownloadSupport.ResultListener {

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        Audioplayer_1580028597_46267984d0.onTrackInfo(owner, item, trackInfo);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Only HTTP and I/O error messages are kept, in statusMessage; any other code leaves it
        // unchanged.
        if (code == DownloadSupport.ERROR_HTTP || code == DownloadSupport.ERROR_IO) {
            owner.statusMessage = message;
        }
    }

    final Audioplayer_1580028597_46267984d0 owner;

    final AudioItem item;

    Audioplayer158002859746267984d0ResultListener(Audioplayer_1580028597_46267984d0 player, AudioItem audioitem) {
        owner = player;
        item = audioitem;
    }
}
