/*
 * Ties the shared list-and-info flow to this player's PlaylistManager and to its own four
 * closures. updateInfoText formats the fields declared here as the info dialog's message.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1580024088_d1bb656353 extends AudioplayerActivity {

    String trackInfoError;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoPath;
    boolean trackInfoAvailable;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1580024088_d1bb656353_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1580024088_d1bb656353_PlaylistManager.getPreferencesName(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1580024088_d1bb656353_PlaylistManager.getCurrentPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1580024088_d1bb656353_PlaylistManager.setCurrentPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer1580024088D1bb656353ResultListener(this, item); }

    /**
     * Each result gets new closures bound to this activity and the tapped item, so a later lookup
     * cannot show an earlier item.
     */
    static void onTrackInfo(Audioplayer_1580024088_d1bb656353 a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer1580024088D1bb656353MetadataListener(a, item),
                new Audioplayer1580024088D1bb656353UnreadableTrack(a, item), new Audioplayer1580024088D1bb656353NoTrack(a));
    }

    /**
     * Lines follow this argument order, skipping null or empty values: title "T" and path "P"
     * alone give "T\nP".
     */
    static void updateInfoText(Audioplayer_1580024088_d1bb656353 a) {
        a.setInfoText(a.infoTitle, a.infoArtist, a.infoAlbum, a.infoYear, a.infoComment, a.infoPath);
    }
}
