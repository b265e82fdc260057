/*
 * Mutable per-entry cache record: a status that starts READY, a progress value, a pinned flag and
 * an empty filename.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

public class CacheItem
{
    public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    Status status = Status.READY;
    int progress;
    boolean pinned;
    String filename = "";

    static CacheItem empty() {
        return new CacheItem();
    }
}
