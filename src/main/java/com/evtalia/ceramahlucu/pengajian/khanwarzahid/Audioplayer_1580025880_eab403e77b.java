/*
 * Wires the shared flow to this player's PlaylistManager and its four closures. Those closures
 * fill the track fields here and set showingTrackInfo, and updateInfoText turns the fields into
 * the dialog text.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1580025880_eab403e77b extends AudioplayerActivity {

    /**
     * Holds the message of the last HTTP or I/O error reported to this player's ResultListener.
     */
    String trackInfoError;
    String trackTitle, trackArtist, trackAlbum, trackYear, trackComment, trackDescription;
    boolean showingTrackInfo;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1580025880_eab403e77b_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1580025880_eab403e77b_PlaylistManager.getActionPrefix(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1580025880_eab403e77b_PlaylistManager.getCurrentPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1580025880_eab403e77b_PlaylistManager.setCurrentPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer1580025880Eab403e77bResultListener(this, item); }

    /**
     * Fresh closures bound to this activity and the tapped item are made for each result.
     */
    static void onTrackInfo(Audioplayer_1580025880_eab403e77b a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer1580025880Eab403e77bMetadataListener(a, item),
                new Audioplayer1580025880Eab403e77bUnreadableTrack(a, item), new Audioplayer1580025880Eab403e77bNoTrack(a));
    }

    /**
     * Argument order is line order; empty tags set by the closures drop out, so title "A" and
     * description "B" give "A\nB".
     */
    static void updateInfoText(Audioplayer_1580025880_eab403e77b a) {
        a.setInfoText(a.trackTitle, a.trackArtist, a.trackAlbum, a.trackYear, a.trackComment, a.trackDescription);
    }
}
