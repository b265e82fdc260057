/*
 * Handles the SET_DOWNLOADED action by marking one uri in a named cache as downloaded and pinned,
 * with a given file, then saving that cache file and broadcasting SAVED or ERROR with the incoming
 * extras. It updates the registered in-memory map when one exists, otherwise a map read from disk
 * or a new empty one.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/** SET_DOWNLOADED: records KEY as downloaded at PATH in the cache file AUDIO_CACHE_FILENAME (not the current one). */
public class AudioCacheUpdater extends IntentService
{
    private static final String EXTRA = "com.example.ceramahlucu.pengajian.app.extra.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(3, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other action returns without sending a broadcast.
        if (!"com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.action.SET_DOWNLOADED".equals(intent.getAction())) {
            return;
        }
        String filename = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(EXTRA + "KEY");
        File file = getFileStreamPath(filename);
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        if (cache == null) {
            // read returns null for an unreadable file; that skips the update, so ERROR is sent.
            cache = file.exists() ? AudioCacheMap.read(file) : new AudioCacheMap(AudioCacheService.getCacheSize(), null);
        }
        boolean saved = false;
        if (cache != null) {
            // Only the last path segment is stored, and the map resolves it against its own
            // directory, so /a/b/x.mp3 is recorded as x.mp3.
            cache.setFilename(key, new File(intent.getStringExtra(EXTRA + "PATH")).getName());
            // Pinning keeps this entry out of evictFor's reach.
            cache.setPinned(key, true);
            cache.setStatus(key, CacheItem.Status.DOWNLOADED);
            saved = cache.save(file);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.broadcast." + (saved ? "SAVED" : "ERROR")).putExtras(intent));
    }
}
