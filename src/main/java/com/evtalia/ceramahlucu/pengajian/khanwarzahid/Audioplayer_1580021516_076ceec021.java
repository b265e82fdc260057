/*
 * Connects the shared list-and-info flow to this player's PlaylistManager and to its four
 * closures; the fields declared here are turned into the dialog text by updateInfoText.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1580021516_076ceec021 extends AudioplayerActivity {

    String lastErrorMessage;
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackUri;
    boolean trackInfoReady;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1580021516_076ceec021_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1580021516_076ceec021_PlaylistManager.getActionPrefix(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1580021516_076ceec021_PlaylistManager.getCurrentPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1580021516_076ceec021_PlaylistManager.setCurrentPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer1580021516076ceec021ResultListener(this, item); }

    /**
     * New closures are built for every result, each bound to this activity and the item that was
     * tapped.
     */
    static void onTrackInfo(Audioplayer_1580021516_076ceec021 a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer1580021516076ceec021MetadataListener(a, item),
                new Audioplayer1580021516076ceec021UnreadableTrack(a, item), new Audioplayer1580021516076ceec021NoTrack(a));
    }

    /**
     * Values appear in this order, one per line, with null or empty ones dropped: title "T", empty
     * artist and album "X" give "T\nX".
     */
    static void updateInfoText(Audioplayer_1580021516_076ceec021 a) {
        a.setInfoText(a.trackTitle, a.trackArtist, a.trackAlbum, a.trackYear, a.trackComment, a.trackUri);
    }
}
