/*
 * Callback told when the cache status of the entry under key changes.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

public interface StatusListener
{
    void onStatusChanged(String key, CacheItem.Status status);
}
