package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

/** A fetched track: the local file that holds it. */
final class TrackInfo {

    /**
     * An absolute local path, either given by the caller or in the cache dir.
     */
    final String path;

    TrackInfo(String path) {
        this.path = path;
    }
}
