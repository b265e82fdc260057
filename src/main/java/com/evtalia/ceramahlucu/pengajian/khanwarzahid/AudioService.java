package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

/** The app's audio service: the playlist managers hand it the playlist they loaded or expanded. */
public class AudioService {

    /**
     * Volatile so other threads see the newest playlist; loaded and expanded share this field and
     * the last call wins.
     */
    static volatile Playlist playlist;

    static void onPlaylistLoaded(Playlist loaded) {
        playlist = loaded;
    }

    static void onPlaylistExpanded(Playlist expanded) {
        playlist = expanded;
    }

    /**
     * Aliases for the on* methods.
     */
    static void notifyPlaylistLoaded(Playlist loaded) { onPlaylistLoaded(loaded); }
    static void notifyPlaylistExpanded(Playlist expanded) { onPlaylistExpanded(expanded); }
}
