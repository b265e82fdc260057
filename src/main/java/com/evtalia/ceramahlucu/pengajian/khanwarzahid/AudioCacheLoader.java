/*
 * Reads the cache file named by the FILENAME extra, registers the parsed map with
 * AudioCacheService, and reports the result through a local broadcast that carries the incoming
 * extras back.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/** Reads the cache saved under FILENAME and registers it with AudioCacheService before broadcasting LOADED. */
public class AudioCacheLoader extends IntentService
{
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
        File file = getFileStreamPath(filename);
        AudioCacheMap cache = AudioCacheMap.read(file);
        if (cache != null) {
            AudioCacheService.registerCache(filename, cache);
        }
        // read returns null both when the file is missing and when it cannot be parsed, so
        // file.exists() is what separates ERROR from FILE_NOT_FOUND.
        String event = cache != null ? "LOADED" : file.exists() ? "ERROR" : "FILE_NOT_FOUND";
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast." + event).putExtras(intent));
    }
}
