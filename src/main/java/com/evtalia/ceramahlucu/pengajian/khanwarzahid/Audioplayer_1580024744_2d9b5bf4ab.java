/*
 * Links the shared flow to this player's PlaylistManager and its four closures. updateInfoText
 * renders the fields declared here, including a numeric duration, as the dialog text.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Intent;

/** A player screen, started from the launcher; its fields are the ones its closures write. */
public class Audioplayer_1580024744_2d9b5bf4ab extends AudioplayerActivity {

    String trackInfoError;
    String infoTitle, infoArtist, infoAlbum, infoYear, infoComment;
    long infoDuration;
    boolean trackInfoReady;

    @Override
    Intent createLoadIntent(String filename) { return Audioplayer_1580024744_2d9b5bf4ab_PlaylistManager.createLoadIntent(this, filename); }

    @Override
    String getActionPrefix() { return Audioplayer_1580024744_2d9b5bf4ab_PlaylistManager.getPrefix(); }

    @Override
    Playlist getCurrentPlaylist() { return Audioplayer_1580024744_2d9b5bf4ab_PlaylistManager.getCurrentPlaylist(); }

    @Override
    void setCurrentPlaylist(Playlist playlist) { Audioplayer_1580024744_2d9b5bf4ab_PlaylistManager.setCurrentPlaylist(playlist); }

    @Override
    DownloadSupport.ResultListener createResultListener(AudioItem item) { return new Audioplayer15800247442d9b5bf4abResultListener(this, item); }

    /**
     * Closures are created per result, bound to this activity and the item that was tapped.
     */
    static void onTrackInfo(Audioplayer_1580024744_2d9b5bf4ab a, AudioItem item, TrackInfo info) {
        a.showTrackInfo(info, new Audioplayer15800247442d9b5bf4abMetadataListener(a, item),
                new Audioplayer15800247442d9b5bf4abUnreadableTrack(a, item), new Audioplayer15800247442d9b5bf4abNoTrack(a));
    }

    static void updateInfoText(Audioplayer_1580024744_2d9b5bf4ab a) {
        // A duration of 0 or less becomes null and is skipped; 245 becomes the line "245", placed
        // after the comment.
        a.setInfoText(a.infoTitle, a.infoArtist, a.infoAlbum, a.infoYear, a.infoComment, a.infoDuration > 0 ? String.valueOf(a.infoDuration) : null);
    }
}
