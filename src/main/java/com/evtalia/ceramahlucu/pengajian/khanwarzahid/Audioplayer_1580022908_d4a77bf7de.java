/*
 * Plugs this player's PlaylistManager and its own result and metadata closures into the shared
 * flow of AudioplayerActivity. updateInfoText renders the fields declared here as the info
 * dialog's text.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1580022908_d4a77bf7de extends AudioplayerActivity {

    String trackInfoError;
    String trackTitle, trackArtist, trackAlbum, trackYear, trackDate, trackDescription;
    boolean trackInfoLoaded;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1580022908_d4a77bf7de_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1580022908_d4a77bf7de_PlaylistManager.getActionPrefix(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1580022908_d4a77bf7de_PlaylistManager.getCurrentPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1580022908_d4a77bf7de_PlaylistManager.setCurrentPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer1580022908D4a77bf7deResultListener(this, item); }

    /**
     * Fresh closures per result tie the next step to this activity and the tapped item, so no
     * earlier item is reused.
     */
    static void onTrackInfo(Audioplayer_1580022908_d4a77bf7de a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer1580022908D4a77bf7deMetadataListener(a, item),
                new Audioplayer1580022908D4a77bf7deUnreadableTrack(a, item), new Audioplayer1580022908D4a77bf7deNoTrack(a));
    }

    /**
     * Order here is the dialog's line order; null or empty values vanish, so title "T" with only
     * year "2001" gives "T\n2001".
     */
    static void updateInfoText(Audioplayer_1580022908_d4a77bf7de a) {
        a.setInfoText(a.trackTitle, a.trackArtist, a.trackAlbum, a.trackYear, a.trackDate, a.trackDescription);
    }
}
