/*
 * Binds the shared flow to this player's PlaylistManager and its four closures. The closures set
 * the trackInfo fields and trackInfoReady, and updateInfoText formats the fields into the dialog
 * message.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1580028597_46267984d0 extends AudioplayerActivity {

    /**
     * Message of the most recent HTTP or I/O error passed to this player's ResultListener.
     */
    String statusMessage;
    String trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoComment, trackInfoDescription, trackInfoUrl;
    boolean trackInfoReady;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1580028597_46267984d0_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1580028597_46267984d0_PlaylistManager.getActionPrefix(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1580028597_46267984d0_PlaylistManager.getCurrentPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1580028597_46267984d0_PlaylistManager.setCurrentPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer158002859746267984d0ResultListener(this, item); }

    /**
     * New closures per result, each bound to this activity and the tapped item.
     */
    static void onTrackInfo(Audioplayer_1580028597_46267984d0 a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer158002859746267984d0MetadataListener(a, item),
                new Audioplayer158002859746267984d0UnreadableTrack(a, item), new Audioplayer158002859746267984d0NoTrack(a));
    }

    static void updateInfoText(Audioplayer_1580028597_46267984d0 a) {
        // Lines follow this order with empty values dropped; an unreadable track, whose title is
        // blanked, shows just description and URL.
        a.setInfoText(a.trackInfoTitle, a.trackInfoArtist, a.trackInfoAlbum, a.trackInfoComment, a.trackInfoDescription, a.trackInfoUrl);
    }
}
