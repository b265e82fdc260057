/*
 * Writes the cache registered with AudioCacheService under the FILENAME extra to the app-private
 * file of that name, then broadcasts SAVED or ERROR locally with the incoming extras echoed back.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/** Writes the cache registered under FILENAME to the app's private file of that name. */
public class AudioCacheSaver extends IntentService
{
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the service in the foreground, under notification id 2 on the audio_cache channel,
        // for as long as it exists.
        startForeground(2, new NotificationCompat.Builder(this, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download).build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
        AudioCacheMap cache = AudioCacheService.getCache(filename);
        // When no cache is registered under that name, save is never attempted and ERROR is sent.
        String event = cache != null && cache.save(getFileStreamPath(filename)) ? "SAVED" : "ERROR";
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.example.ceramahlucu.pengajian.app.AudioCacheSaver.broadcast." + event).putExtras(intent));
    }
}
