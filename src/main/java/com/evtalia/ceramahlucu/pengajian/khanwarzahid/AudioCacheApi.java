/*
 * Declares the operations callers use on an audio cache keyed by uri: per-uri progress, status and
 * pinning, starting or cancelling a download with an optional auto-play PendingIntent, loading or
 * switching the backing cache file, deleting entries, and looking up items, state and file paths.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.app.PendingIntent;

public interface AudioCacheApi
{
    void setProgress(String uri, int progress);

    void setProgressAndStatus(String uri, int progress, CacheItem.Status status);

    void setStatus(String uri, CacheItem.Status status);

    void setPinned(String uri, boolean pinned);

    boolean download(String uri, boolean allowOverwrite, boolean autoPlay, PendingIntent autoPlayIntent);

    String getDirectory();

    void loadCache(String associatedFilename);

    void switchFile(String filename);

    boolean downloadIfAbsent(String uri);

    void cancelDownload(String uri);

    boolean deleteCache(String uri);

    CacheItem getItem(String uri);

    boolean isDownloaded(String uri);

    boolean isInCache(String uri);

    String getFilePath(String uri);

    String getDownloadPath(String uri);
}
