/*
 * Wires the shared flow to this player's PlaylistManager, which it reads and sets through
 * getLoadedPlaylist and setLoadedPlaylist, and to its four closures. updateInfoText builds the
 * dialog text from the fields here.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1580023560_103bd0a51b extends AudioplayerActivity {

    String downloadMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoYear, infoDescription;
    boolean infoReady;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1580023560_103bd0a51b_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1580023560_103bd0a51b_PlaylistManager.getActionPrefix(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1580023560_103bd0a51b_PlaylistManager.getLoadedPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1580023560_103bd0a51b_PlaylistManager.setLoadedPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer1580023560103bd0a51bResultListener(this, item); }

    /**
     * The closures are created per result and bound to this activity and the tapped item.
     */
    static void onTrackInfo(Audioplayer_1580023560_103bd0a51b a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer1580023560103bd0a51bMetadataListener(a, item),
                new Audioplayer1580023560103bd0a51bUnreadableTrack(a, item), new Audioplayer1580023560103bd0a51bNoTrack(a));
    }

    /**
     * Values become dialog lines in this order, skipping null or empty ones; genre "G" and year
     * "Y" alone give "G\nY".
     */
    static void updateInfoText(Audioplayer_1580023560_103bd0a51b a) {
        a.setInfoText(a.infoTitle, a.infoArtist, a.infoAlbum, a.infoGenre, a.infoYear, a.infoDescription);
    }
}
