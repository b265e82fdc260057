package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

/** The tags read from a track file; a tag the file lacks is null. */
final class TrackMetadata {

    String title;
    String artist;
    String album;
    /**
     * Kept as the text the file holds, not parsed.
     */
    String year;
    String genre;
}
