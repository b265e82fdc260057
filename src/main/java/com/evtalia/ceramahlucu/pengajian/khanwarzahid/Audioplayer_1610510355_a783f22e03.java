/*
 * Connects the shared flow to this player's PlaylistManager, read and set through
 * getLoadedPlaylist and setLoadedPlaylist, and to its four closures. Those closures fill the info
 * fields and set trackInfoReady.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1610510355_a783f22e03 extends AudioplayerActivity {

    /**
     * Last HTTP or I/O error message recorded by this player's ResultListener.
     */
    String lastErrorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoPath;
    boolean trackInfoReady;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1610510355_a783f22e03_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1610510355_a783f22e03_PlaylistManager.getPrefix(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1610510355_a783f22e03_PlaylistManager.getLoadedPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1610510355_a783f22e03_PlaylistManager.setLoadedPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer1610510355A783f22e03ResultListener(this, item); }

    /**
     * Builds closures bound to this activity and the tapped item for each result.
     */
    static void onTrackInfo(Audioplayer_1610510355_a783f22e03 a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer1610510355A783f22e03MetadataListener(a, item),
                new Audioplayer1610510355A783f22e03UnreadableTrack(a, item), new Audioplayer1610510355A783f22e03NoTrack(a));
    }

    static void updateInfoText(Audioplayer_1610510355_a783f22e03 a) {
        // Title and path come from the item and always reach these arguments; blank tags are
        // skipped, so "T" and "P" alone give "T\nP".
        a.setInfoText(a.infoTitle, a.infoArtist, a.infoAlbum, a.infoGenre, a.infoComment, a.infoPath);
    }
}
