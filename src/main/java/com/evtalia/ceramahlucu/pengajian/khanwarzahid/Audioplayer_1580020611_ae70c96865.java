/*
 * Binds the shared list-and-info flow to this player's own PlaylistManager and to its
 * ResultListener, MetadataListener, UnreadableTrack and NoTrack. updateInfoText builds the dialog
 * text from the fields declared here.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1580020611_ae70c96865 extends AudioplayerActivity {

    String trackInfoError;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment, infoLocation;
    boolean showingTrackInfo;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1580020611_ae70c96865_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1580020611_ae70c96865_PlaylistManager.getPrefix(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1580020611_ae70c96865_PlaylistManager.getCurrentPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1580020611_ae70c96865_PlaylistManager.setCurrentPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer1580020611Ae70c96865ResultListener(this, item); }

    /**
     * Each call makes fresh closures bound to this activity and the tapped item, so one lookup
     * never sees an earlier item.
     */
    static void onTrackInfo(Audioplayer_1580020611_ae70c96865 a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer1580020611Ae70c96865MetadataListener(a, item),
                new Audioplayer1580020611Ae70c96865UnreadableTrack(a, item), new Audioplayer1580020611Ae70c96865NoTrack(a));
    }

    /**
     * Argument order is line order in the dialog: title "T", empty artist and album "X" give
     * "T\nX".
     */
    static void updateInfoText(Audioplayer_1580020611_ae70c96865 a) {
        a.setInfoText(a.infoTitle, a.infoArtist, a.infoAlbum, a.infoYear, a.infoComment, a.infoLocation);
    }
}
