/*
 * Keeps the in-memory map of downloaded audio items for one associated file at a time and drives
 * its downloads, saves and loads through other services, reporting every outcome as a local
 * broadcast. Callers go through the AudioCacheApi methods, each of which delegates to the current
 * map in cache. The AudioCacheSaver, AudioCacheLoader, FileDownloader and AudioCacheUpdater
 * services are started with intents and answer through the four inner receivers, which update
 * cache, the pending-download bookkeeping and the save and load guards. Maps are handed between
 * components through the static registry keyed by file name. A foreground notification stays up
 * while downloads are counted in pendingCount and is dropped, after a save if anything changed,
 * when the count reaches zero.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every AudioCacheApi method checks cache for null first and falls back to an empty or false
 * result, so calls made after onDestroy cleared the map do nothing instead of failing.
 */
public class AudioCacheService extends Service implements AudioCacheApi
{
    /**
     * Static registry from associated file name to its map, created lazily by registerCache and
     * readable by any class through getCache. It is how startSaver hands a map to the saver
     * service and how the loader receiver finds a map that a load produced.
     */
    private static Map<String, AudioCacheMap> cacheMaps;
    LocalBroadcastManager localBroadcastManager;
    /**
     * Name of the associated file that cache currently belongs to. It starts empty, and switchFile
     * uses that empty state to decide whether the entries already held should be merged into the
     * next file's map.
     */
    private String currentFilename = "";
    /**
     * File name of the plain load now in flight. startLoader refuses to start a second load for
     * the same name, and the loader receiver only acts on CANCELLED, FILE_NOT_FOUND and ERROR
     * results that match it. onCreate resets it to an empty string.
     */
    private String loadingFilename;
    /**
     * Name of a load that should start once the running save ends. The saver receiver starts it
     * after SAVED, CANCELLED or ERROR and then empties it, and startLoader empties it as well when
     * it starts that same name directly.
     */
    private String queuedFilename = "";
    /**
     * Name of the save now running. startSaver ignores a second request for this name until the
     * saver receiver clears the field on the save's result.
     */
    private String savingFilename;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * The active map. The constructor fills it at once so it is not null before onCreate, though
     * its status listener is only attached there.
     */
    private AudioCacheMap cache;
    /**
     * Time of the last status change in the active map, stamped by cacheStatusListener and by the
     * loader receiver after a load or merge.
     */
    private long lastChangeTime;
    /**
     * Time of the last save that the saver receiver saw finish. Compared with lastChangeTime by
     * hasChangedSinceSave.
     */
    private long lastSaveTime;
    private StatusListener statusListener;
    /**
     * URIs of downloads this service is waiting on. The set is made lazily and set back to null
     * whenever it becomes empty, so every reader must allow for null, as isPending does.
     */
    private Set<String> pendingDownloads;
    /**
     * Number of downloads started under the foreground notification and not yet ended. Each
     * receiver that ends one decrements it and clamps it at zero; reaching zero triggers a save if
     * needed and drops the foreground state.
     */
    private int pendingCount;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Turns the outcome of an eviction into a broadcast: DELETED when the file was removed,
     * otherwise an ERROR that carries the unable_to_delete_file message with the file's path.
     */
    private AudioCacheMap.EvictionListener evictionListener = new AudioCacheMap.EvictionListener() {

        @Override
        public void onEvict(String uri, String path, boolean deleted) {
            if (deleted) {
                broadcastDeleted(uri, path);
            } else {
                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Attached to every map that becomes current. Each status change stamps lastChangeTime, so
     * hasChangedSinceSave becomes true, then relays a STATUS_CHANGE broadcast with the status name
     * and the item key, and finally forwards the change to statusListener when one is set.
     */
    private StatusListener cacheStatusListener = new StatusListener() {

        @Override
        public void onStatusChanged(String key, CacheItem.Status status) {
            // Stamped before anything is sent so that a save started by a listener reacting to the
            // broadcast already sees the change.
            lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.STATUS", status.name());
            intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILE", key);
            localBroadcastManager.sendBroadcast(intent);
            if (statusListener != null) {
                statusListener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Builds a map of the same size getCacheSize returns, so cache is never null between
     * construction and onCreate.
     */
    public AudioCacheService() {
        cache = new AudioCacheMap(1 * 1024, evictionListener);
    }

    /**
     * Size handed to every new AudioCacheMap made here; the constructor uses the same 1 * 1024
     * value directly.
     */
    static int getCacheSize() {
        return 1 * 1024;
    }

    /**
     * Each call counts one more pending download before going to the foreground. All calls use the
     * same notification id, so repeated calls update one notification instead of adding new ones.
     */
    private void startForegroundNotification(Notification notification) {
        ++pendingCount;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * A null map removes the entry for the name, and a null or empty name is ignored entirely. The
     * registry is made on first use, so getCache returns null until some map has been registered.
     */
    public static void registerCache(String associatedFilename, AudioCacheMap cache) {
        if (associatedFilename != null && associatedFilename.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (cacheMaps != null) {
                if (cache != null) {
                    cacheMaps.put(associatedFilename, cache);
                } else {
                    cacheMaps.remove(associatedFilename);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty name, before any registration has happened, or when nothing
     * is registered under the name.
     */
    public static AudioCacheMap getCache(String associatedFilename) {
        AudioCacheMap cache = null;
        if (associatedFilename != null && associatedFilename.length() > 0 && cacheMaps != null) {
            cache = cacheMaps.get(associatedFilename);
        }
        return cache;
    }

    /**
     * Records in the private AudioCacheService preferences, under "notfound_" plus the name, that
     * this file should not be merge-loaded again; loadCache reads that flag back. apply() writes
     * the change asynchronously. Null or empty names are ignored.
     */
    private static void markNotFound(Context context, String associatedFilename) {
        if (associatedFilename != null && associatedFilename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + associatedFilename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * The map travels to the saver through the static registry rather than inside the intent, so
     * it is registered before the service starts and only the name is sent. Null or empty names, a
     * null map and a save already running for the same name are all ignored.
     */
    private void startSaver(String associatedFilename, AudioCacheMap cache) {
        if (associatedFilename != null && associatedFilename.length() > 0
                && cache != null && !associatedFilename.equals(savingFilename)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(associatedFilename, cache);
            intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME", associatedFilename);
            savingFilename = associatedFilename;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * With no registered map for the name, a new empty map is made, registered and handed to the
     * loader to fill, so the switch returns at once and the loaded data arrives later in the
     * loader receiver. With a registered map, that map is rewired to this service's listeners and,
     * when asked, the current entries are merged into it. Either way currentFilename becomes the
     * new name.
     */
    private void switchCache(String filename, boolean mergeIntoCurrent) {
        AudioCacheMap other = getCache(filename);
        if (other == null) {
            cache = new AudioCacheMap(getCacheSize(), evictionListener);
            cache.statusListener = cacheStatusListener;
            registerCache(filename, cache);
            startLoader(filename);
        } else {
            other.evictionListener = evictionListener;
            other.statusListener = cacheStatusListener;
            if (mergeIntoCurrent && cache != null && other != cache) {
                other.merge(cache);
            }
            cache = other;
        }
        currentFilename = filename;
    }

    /**
     * Saves the current map under currentFilename only when a status change has happened since the
     * last save that finished.
     */
    private void saveCacheIfChanged() {
        if (hasChangedSinceSave()) {
            startSaver(currentFilename, cache);
        }
    }

    /**
     * Tells listeners that a requested download was skipped because its file already exists at the
     * given path.
     */
    private void broadcastAlreadyInCache(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI", uri);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * True only when the last change is newer than the last finished save; for example a change at
     * 5000 and a save at 4000 gives true, while equal times give false.
     */
    private boolean hasChangedSinceSave() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * The builder is made once and reused, so progress updates only change its text and bar. It
     * posts to the "audio_cache" channel that onCreate creates on Android O and later.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Unlike saveCacheIfChanged, saves the current map whether or not anything changed.
     */
    private void saveCache(String associatedFilename) {
        startSaver(associatedFilename, cache);
    }

    /**
     * The set is created on first use because every path that empties it sets the field back to
     * null.
     */
    private void markPending(String uri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(uri);
    }

    /**
     * A repeated request for the load already in flight is dropped. Starting the load that was
     * queued also empties queuedFilename so the saver receiver does not start it a second time.
     */
    final void startLoader(String filename) {
        if (filename != null && filename.length() > 0 && !filename.equals(loadingFilename)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME", filename);
            loadingFilename = filename;
            this.startService(intent);
            if (filename.equals(queuedFilename)) {
                queuedFilename = "";
            }
        }
    }

    /**
     * The progress and status setters below all do nothing while cache is null.
     */
    @Override
    public final void setProgress(String uri, int progress) {
        if (cache != null) {
            cache.setProgress(uri, progress);
        }
    }

    @Override
    public final void setProgressAndStatus(String uri, int progress, CacheItem.Status status) {
        if (cache != null) {
            cache.setProgressAndStatus(uri, progress, status);
        }
    }

    @Override
    public final void setStatus(String uri, CacheItem.Status status) {
        if (cache != null) {
            cache.setStatus(uri, status);
        }
    }

    /**
     * Announces a finished download with its source URI and local path.
     */
    final void broadcastDownloaded(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI", uri);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void setPinned(String uri, boolean pinned) {
        if (cache != null) {
            cache.setPinned(uri, pinned);
        }
    }

    @Override
    public final boolean download(String uri, boolean allowOverwrite, boolean autoPlay, PendingIntent autoPlayIntent) {
        // Checked first so that a repeated request neither starts a second downloader nor counts
        // another pending download.
        if (isPending(uri)) {
            return true;
        }
        if (cache != null && uri != null && uri.length() > 0) {
            if (!allowOverwrite && cache.isInCache(uri)) {
                String destFilename = cache.getFilePath(uri);
                File existing = new File(destFilename);
                if (existing.exists()) {
                    // Setting READY goes through the status listener, so even a cache hit stamps
                    // lastChangeTime.
                    cache.setStatus(uri, CacheItem.Status.READY);
                    broadcastAlreadyInCache(uri, destFilename);
                    return true;
                }
            }
            if (ConnectivityHelper.isNetworkAvailable()) {
                // QUEUED is set before anything else so that cancelDownload can already find this
                // URI in a cancellable state.
                cache.setStatus(uri, CacheItem.Status.QUEUED);
                File audioDir = new File(cache.getDirectory());
                // The target directory is created before the downloader runs, since it may not
                // exist yet.
                audioDir.mkdirs();
                String downloadFilename = cache.createFilename(uri);
                // The new file name is stored before the intent is built so that getFilePath below
                // returns the new target path.
                cache.setFilename(uri, downloadFilename);
                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI", uri);
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH", cache.getFilePath(uri));
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.AUTOPLAY", autoPlay);
                // The receiver compares this name with currentFilename to tell whether the result
                // belongs to the map that was current when the download started.
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.AUDIO_CACHE_FILENAME", currentFilename);
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.TIMESTAMP", System.currentTimeMillis());
                if (autoPlayIntent != null) {
                    intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.AUTOPLAY_INTENT", autoPlayIntent);
                }
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.OVERWRITE", false);
                ArrayList<String> mimeTypes = new ArrayList<String>();
                mimeTypes.add("text/html");
                // Responses typed text/html are listed as unacceptable so the downloader can
                // reject them.
                intent.putStringArrayListExtra("com.example.ceramahlucu.pengajian.app.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
                // The text starts empty; PROGRESS broadcasts fill in the file name later.
                Notification notification = getNotificationBuilder().setContentText("").build();
                // Counting and going to the foreground happen before the downloader starts, so a
                // fast result cannot decrement pendingCount before it was raised.
                startForegroundNotification(notification);
                this.startService(intent);
                markPending(uri);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public final String getDirectory() {
        if (cache != null) {
            return cache.getDirectory();
        }
        return "";
    }

    final void broadcastDeleted(String uri, String path) {
        Intent intent = new Intent();
        intent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI", uri);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH", path);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Generic error with an empty FILE extra, used when no message or item key is available.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void loadCache(String associatedFilename) {
        if (associatedFilename.length() > 0) {
            boolean notFound = false;
            if (associatedFilename.length() > 0) {
                SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
                if (prefs != null) {
                    notFound = prefs.getBoolean("notfound_" + associatedFilename, false);
                }
            }
            if (!notFound && !associatedFilename.equals(currentFilename)) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME", associatedFilename);
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.MERGE_AND_DELETE", true);
                this.startService(intent);
            }
        }
    }

    final void broadcastErrorMessage(String filename, String message) {
        Intent intent = new Intent();
        intent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILE", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public final void switchFile(String filename) {
        if (filename.length() > 0) {
            if (cache != null) {
                if (filename.equals(currentFilename)) {
                    return;
                }
                if (currentFilename != null && currentFilename.length() > 0) {
                    registerCache(currentFilename, cache);
                    saveCache(currentFilename);
                    switchCache(filename, false);
                    return;
                }
                switchCache(filename, true);
                return;
            }
            switchCache(filename, false);
        }
    }

    /**
     * False for a null URI or while the pending set is null.
     */
    final boolean isPending(String uri) {
        return pendingDownloads != null && uri != null && pendingDownloads.contains(uri);
    }

    @Override
    public final boolean downloadIfAbsent(String uri) {
        return download(uri, false, false, null);
    }

    @Override
    public final void cancelDownload(String uri) {
        if (cache != null && uri != null && uri.length() > 0) {
            CacheItem.Status status = cache.getStatus(uri);
            if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.example.ceramahlucu.pengajian.app.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI", uri);
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.AUDIO_CACHE_FILENAME", currentFilename);
                this.startService(intent);
            }
        }
    }

    @Override
    public final boolean deleteCache(String uri) {
        if (cache != null && uri != null && uri.length() > 0 && cache.isInCache(uri)) {
            final String destFilename = cache.getFilePath(uri);
            if (destFilename != null && destFilename.length() > 0) {
                File dest = new File(destFilename);
                if (dest.exists()) {
                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                        @Override
                        public void onDeleted(boolean success) {
                            if (success) {
                                // The entry is unpinned and set back to READY only after the
                                // deletion succeeded, so a failed deletion leaves the item as it
                                // was and only reports the error.
                                cache.setPinned(uri, false);
                                cache.setStatus(uri, CacheItem.Status.READY);
                                broadcastDeleted(uri, destFilename);
                            } else {
                                broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, destFilename));
                            }
                        }
                    }).execute(destFilename);
                } else {
                    cache.setPinned(uri, false);
                    cache.setStatus(uri, CacheItem.Status.READY);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final CacheItem getItem(String uri) {
        if (cache != null) {
            return cache.getItem(uri);
        }
        return CacheItem.empty();
    }

    @Override
    public final boolean isDownloaded(String uri) {
        if (cache != null) {
            return cache.isDownloaded(uri);
        }
        return false;
    }

    @Override
    public final boolean isInCache(String uri) {
        if (cache != null) {
            return cache.isInCache(uri);
        }
        return false;
    }

    @Override
    public final String getFilePath(String uri) {
        if (cache != null) {
            return cache.getFilePath(uri);
        }
        return "";
    }

    @Override
    public final String getDownloadPath(String uri) {
        if (cache != null) {
            return cache.getDownloadPath(uri);
        }
        return "";
    }

    /**
     * Announces that a load finished for the given file name.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Shared by the saver and loader receivers to report a cancelled save or load by file name.
     */
    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Handles the saver service's results and acts only on the name recorded in savingFilename, so
     * results for saves that are no longer current are ignored. Every outcome clears
     * savingFilename and then starts any queued load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;
            if ("com.example.ceramahlucu.pengajian.app.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    // Recording the save time makes hasChangedSinceSave false until the next
                    // status change.
                    lastSaveTime = System.currentTimeMillis();
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME", filename);
                    localBroadcastManager.sendBroadcast(savedIntent);
                    savingFilename = "";
                    // The queued load is started only once the save for savingFilename has ended.
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.example.ceramahlucu.pengajian.app.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastCancelled(filename);
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            } else if ("com.example.ceramahlucu.pengajian.app.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
                if (filename != null && filename.equals(savingFilename)) {
                    broadcastError();
                    savingFilename = "";
                    if (queuedFilename != null && queuedFilename.length() > 0) {
                        startLoader(queuedFilename);
                        queuedFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results of both plain loads from startLoader and merge loads from loadCache, told
     * apart by the MERGE_AND_DELETE extra.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename;
            boolean mergeAndDelete;
            boolean saveIt;
            if ("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
                if (filename != null && filename.length() > 0) {
                    mergeAndDelete = intent.getBooleanExtra("com.example.ceramahlucu.pengajian.app.extra.MERGE_AND_DELETE", false);
                    // A merge load for another file: the loaded map, found through the registry,
                    // receives the current entries, becomes current and is registered under the
                    // current name. Then the source file is deleted, flagged so loadCache will not
                    // merge it again, and dropped from the registry. Nothing happens when the
                    // loaded name is the current file or no map was registered for it.
                    if (mergeAndDelete) {
                        saveIt = false;
                        if (!filename.equals(currentFilename)) {
                            AudioCacheMap local = getCache(filename);
                            if (local != null) {
                                local.evictionListener = evictionListener;
                                local.statusListener = cacheStatusListener;
                                if (local != cache && cache != null) {
                                    local.merge(cache);
                                }
                                cache = local;
                                registerCache(currentFilename, cache);
                                // The source is the file of that name in the app's private files
                                // directory.
                                File unusedFile = getFileStreamPath(filename);
                                final String unusedPath = unusedFile.getAbsolutePath();
                                if (unusedFile.exists()) {
                                    new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
                                        @Override
                                        public void onDeleted(boolean success) {
                                            if (!success) {
                                                broadcastErrorMessage(unusedPath, getString(R.string.unable_to_delete_file, unusedPath));
                                            }
                                        }
                                    }).execute(unusedPath);
                                }
                                markNotFound(AudioCacheService.this, filename);
                                if (filename.length() > 0 && cacheMaps != null) {
                                    cacheMaps.remove(filename);
                                }
                                saveIt = true;
                            }
                        }
                        if (saveIt) {
                            // Stamping the change time forces the next saveCacheIfChanged to write
                            // the merged result.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(filename);
                        }
                    } else if (filename.equals(currentFilename)) {
                        switchCache(filename, true);
                        if (filename.equals(queuedFilename)) {
                            queuedFilename = "";
                        }
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(filename);
                        loadingFilename = "";
                    }
                }
            } else if ("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
                if (filename != null && filename.equals(loadingFilename)) {
                    broadcastCancelled(filename);
                    loadingFilename = "";
                }
            } else if ("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
                mergeAndDelete = intent.getBooleanExtra("com.example.ceramahlucu.pengajian.app.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    markNotFound(AudioCacheService.this, filename);
                } else if (filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            } else if ("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
                mergeAndDelete = intent.getBooleanExtra("com.example.ceramahlucu.pengajian.app.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete && filename != null && filename.equals(loadingFilename)) {
                    broadcastError();
                    loadingFilename = "";
                }
            }
        }
    }

    /**
     * saveIt is true when the download was started for the map that is still current. Results for
     * other files are applied to the current map only when it already reports the URI as
     * downloaded.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String filename = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.AUDIO_CACHE_FILENAME");
            boolean saveIt = filename != null && filename.equals(currentFilename);
            String uri;
            String path;
            // Marking the URI pending again here makes isPending true for any download reported as
            // running.
            if ("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (saveIt || cache.isDownloaded(uri))) {
                    path = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH");
                    cache.setStatus(uri, CacheItem.Status.DOWNLOADING);
                    markPending(uri);
                    Intent downloadingIntent = new Intent();
                    downloadingIntent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.DOWNLOADING");
                    downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    downloadingIntent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI", uri);
                    downloadingIntent.putExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH", path);
                    localBroadcastManager.sendBroadcast(downloadingIntent);
                }
            }
            // Starts a second if chain, independent of the DOWNLOADING check above; each action
            // string matches only one branch, so at most one of them runs.
            if ("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI");
                if (uri != null && uri.length() > 0) {
                    if (saveIt || cache.isDownloaded(uri)) {
                        boolean isPending = false;
                        path = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH");
                        // A finished download is pinned and marked DOWNLOADED, and both changes
                        // stamp lastChangeTime through the status listener.
                        cache.setPinned(uri, true);
                        cache.setStatus(uri, CacheItem.Status.DOWNLOADED);
                        // The autoplay intent is sent only when the downloader's broadcast asks
                        // for it; a cancelled PendingIntent is ignored.
                        if (intent.getBooleanExtra("com.example.ceramahlucu.pengajian.app.extra.AUTOPLAY", false)) {
                            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.example.ceramahlucu.pengajian.app.extra.AUTOPLAY_INTENT");
                            if (autoPlayIntent != null) {
                                try {
                                    autoPlayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                }
                            }
                        }
                        // The pending state is read before the URI is removed from the set, since
                        // isPending would be false after the removal.
                        if (saveIt || isPending(uri)) {
                            isPending = true;
                        }
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(uri, path);
                        // Only downloads this service counted are uncounted, so results for other
                        // files cannot push pendingCount below the number of real downloads.
                        if (isPending) {
                            --pendingCount;
                            // When the last counted download ends, the count is clamped at zero,
                            // the map is saved if it changed, and the foreground notification is
                            // removed.
                            if (pendingCount <= 0) {
                                pendingCount = 0;
                                saveCacheIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download that belongs to another file is handed to AudioCacheUpdater with
                    // SET_DOWNLOADED, naming that file, the item key and the path; its replies
                    // arrive in AudioCacheUpdaterReceiver. Nothing is sent when any of those three
                    // values is null or empty.
                    if (!saveIt) {
                        path = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH");
                        if (filename != null && !filename.isEmpty() && uri != null && !uri.isEmpty() && path != null && !path.isEmpty()) {
                            Intent updateIntent = new Intent("com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // Carries over every extra the downloader broadcast held, such as
                                // the AUTOPLAY flags read above.
                                updateIntent.putExtras(intent.getExtras());
                            }
                            updateIntent.putExtra("com.example.ceramahlucu.pengajian.app.extra.AUDIO_CACHE_FILENAME", filename);
                            updateIntent.putExtra("com.example.ceramahlucu.pengajian.app.extra.KEY", uri);
                            updateIntent.putExtra("com.example.ceramahlucu.pengajian.app.extra.PATH", path);
                            ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
                        }
                    }
                }
            } else if ("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.PROGRESS".equals(action)) {
                uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (saveIt || cache.isDownloaded(uri))) {
                    // Missing byte counts default to 0. The notification text is the part of the
                    // target path after the last '/', or after the last '\\' when there is no '/';
                    // for example "/data/audio/a.mp3" shows "a.mp3".
                    long progressBytes = intent.getLongExtra("com.example.ceramahlucu.pengajian.app.extra.PROGRESS_BYTES", 0L);
                    long totalBytes = intent.getLongExtra("com.example.ceramahlucu.pengajian.app.extra.TOTAL_BYTES", 0L);
                    String toPath = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.TO_PATH");
                    String toFilename = "";
                    if (toPath != null) {
                        toFilename = toPath;
                        int x = toFilename.lastIndexOf('/');
                        if (x < 0) {
                            x = toFilename.lastIndexOf('\\');
                        }
                        if (x >= 0) {
                            toFilename = toFilename.substring(x + 1);
                        }
                    }
                    Notification notification = getNotificationBuilder()
                            .setContentText(toFilename)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                    // Posted under the same id as the foreground notification, so the progress bar
                    // replaces that notification's content.
                    notificationManager.notify(R.id.audio_download_notification, notification);
                }
            } else if ("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.CANCELLED".equals(action)) {
                uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (saveIt || cache.isDownloaded(uri))) {
                    // A cancellation sets CANCELLED and then ends the download's bookkeeping the
                    // same way a finished download does.
                    cache.setStatus(uri, CacheItem.Status.CANCELLED);
                    if (saveIt || isPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        --pendingCount;
                        if (pendingCount <= 0) {
                            pendingCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.ERROR".equals(action)) {
                uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI");
                if (uri != null && uri.length() > 0 && (saveIt || cache.isDownloaded(uri))) {
                    cache.setStatus(uri, CacheItem.Status.ERROR);
                    // The downloader's message is relayed with the URI as FILE; without a message
                    // only the generic error goes out. The path variable is reused to hold the
                    // message.
                    path = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.ERROR_MESSAGE");
                    if (path != null && path.length() > 0) {
                        Intent errorIntent = new Intent();
                        errorIntent.setAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast.ERROR");
                        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        errorIntent.putExtra("com.example.ceramahlucu.pengajian.app.extra.ERROR_MESSAGE", path);
                        errorIntent.putExtra("com.example.ceramahlucu.pengajian.app.extra.FILE", uri);
                        localBroadcastManager.sendBroadcast(errorIntent);
                    } else {
                        broadcastError();
                    }
                    if (saveIt || isPending(uri)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        --pendingCount;
                        if (pendingCount <= 0) {
                            pendingCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }

        }
    }

    /**
     * Handles AudioCacheUpdater's replies for downloads that were handed over because they
     * belonged to another file; the KEY extra is the item URI. SAVED may fire the autoplay intent
     * and always announces the download. SAVED, CANCELLED and ERROR each end the pending
     * bookkeeping when the URI is pending; CANCELLED and ERROR send no broadcast.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String uri;
            String path;
            if ("com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.KEY");
                if (uri != null && uri.length() > 0) {
                    path = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.PATH");
                    if (intent.getBooleanExtra("com.example.ceramahlucu.pengajian.app.extra.AUTOPLAY", false)) {
                        PendingIntent autoPlayIntent = intent.getParcelableExtra("com.example.ceramahlucu.pengajian.app.extra.AUTOPLAY_INTENT");
                        if (autoPlayIntent != null) {
                            try {
                                autoPlayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                            }
                        }
                    }
                    // The download is announced in both branches; only a pending URI also leaves
                    // the set and decrements pendingCount.
                    if (!isPending(uri)) {
                        broadcastDownloaded(uri, path);
                    } else {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(uri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(uri, path);
                        --pendingCount;
                        if (pendingCount <= 0) {
                            pendingCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            } else if ("com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.KEY");
                if (uri != null && uri.length() > 0 && isPending(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    --pendingCount;
                    if (pendingCount <= 0) {
                        pendingCount = 0;
                        saveCacheIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.KEY");
                if (uri != null && uri.length() > 0 && isPending(uri)) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(uri);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    --pendingCount;
                    if (pendingCount <= 0) {
                        pendingCount = 0;
                        saveCacheIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new CacheBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityHelper.context = getApplicationContext();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Replaces a missing map, or one identical to AudioCacheMap.EMPTY, with a new map.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap(getCacheSize(), evictionListener);
        }
        // The map made in the constructor has no status listener, so it is attached here before
        // any download can change a status.
        cache.statusListener = cacheStatusListener;
        if (downloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.ceramahlucu.pengajian.app.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.example.ceramahlucu.pengajian.app.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.example.ceramahlucu.pengajian.app.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, filter);
                // Resetting the save and load guards here means no earlier name can block a new
                // save or load.
                savingFilename = "";
            }
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.example.ceramahlucu.pengajian.app.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFilename = "";
            }
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.example.ceramahlucu.pengajian.app.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveCacheIfChanged();
        if (cache != null) {
            cache.statusListener = null;
            cache.evictionListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        String action = intent.getAction();
        if (action.equals("com.example.ceramahlucu.pengajian.app.AudioCache.action.START")) {
        } else if (action.equals("com.example.ceramahlucu.pengajian.app.AudioCache.action.SAVE_CACHE")) {
            String toSave = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
            if ((toSave == null || toSave.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                toSave = currentFilename;
            }
            boolean onlyIfChanged = intent.getBooleanExtra("com.example.ceramahlucu.pengajian.app.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasChangedSinceSave()) {
                saveCache(toSave);
            }
        } else if (action.equals("com.example.ceramahlucu.pengajian.app.AudioCache.action.LOAD_CACHE")) {
            String toLoad = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FILENAME");
            if ((toLoad == null || toLoad.length() == 0) && currentFilename != null && currentFilename.length() > 0) {
                toLoad = currentFilename;
            }
            startLoader(toLoad);
        } else if (action.equals("com.example.ceramahlucu.pengajian.app.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.example.ceramahlucu.pengajian.app.AudioCache.action.DOWNLOAD")) {
            String uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.example.ceramahlucu.pengajian.app.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.example.ceramahlucu.pengajian.app.extra.AUTOPLAY", false);
            PendingIntent autoPlayIntent = intent.getParcelableExtra("com.example.ceramahlucu.pengajian.app.extra.AUTOPLAY_INTENT");
            download(uri, overwrite, autoPlay, autoPlayIntent);
        } else if (action.equals("com.example.ceramahlucu.pengajian.app.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.example.ceramahlucu.pengajian.app.extra.FROM_URI");
            deleteCache(uri);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }
}
