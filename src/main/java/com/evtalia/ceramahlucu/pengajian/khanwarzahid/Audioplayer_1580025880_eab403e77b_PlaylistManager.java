/*
 * Runs playlist jobs one at a time on the IntentService worker thread: loading a stored playlist,
 * expanding the current playlist with tracks from string-array resources, and saving a playlist to
 * a file. Each step records a PlaylistStatus both in the volatile field and in private
 * SharedPreferences, so other components can query progress through the static isLoading, isSaving
 * and isExpanding helpers without a service instance. Outcomes go out as local broadcasts. A
 * successful load or expand stores the playlist in the static currentPlaylist, which later expand
 * and save requests read, so one of those, or setCurrentPlaylist, must come first. Cancel requests
 * arrive in onStartCommand on the main thread and reach a running job through the shared volatile
 * cancelled flag and the store and builder fields.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService queues intents and handles them one after another on a single worker thread, so
 * load, expand and save never overlap within one instance.
 */
public class Audioplayer_1580025880_eab403e77b_PlaylistManager extends IntentService {
    private static final String ACTION_LOAD = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.action.CANCEL";
    /**
     * Extra keys use a different prefix from the action and broadcast names, so getActionPrefix
     * matches the actions and broadcasts but not these extras.
     */
    private static final String EXTRA_FILENAME = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager.broadcast.ERROR";
    /**
     * Also used as the name of the SharedPreferences file that holds the status.
     */
    private static final String PLAYLIST_MANAGER = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580025880_eab403e77b.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in an int, so no overflow
     * happens before widening to long.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * Static, so it outlives a single service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager broadcaster;
    /**
     * Written on the main thread in onStartCommand and read by the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Store and builder of the job in progress are kept in fields so onStartCommand and onDestroy
     * can cancel them from another thread.
     */
    private volatile Playlist.PlaylistStore store;
    private volatile Playlist.PlaylistBuilder builder;

    public Audioplayer_1580025880_eab403e77b_PlaylistManager() {
        super(Audioplayer_1580025880_eab403e77b_PlaylistManager.class.getSimpleName());
    }

    /**
     * A max age of 0 makes loadPlaylist accept a stored playlist of any age; without this extra
     * the one-day default would apply.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1580025880_eab403e77b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return PLAYLIST_MANAGER + '.';
    }

    /**
     * Reads from preferences rather than the field, so it reflects the last status any instance
     * wrote; it gives UNKNOWN when the preferences or the key are absent.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        String statusName = status.name();
        SharedPreferences preferences = context.getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains(PREF_STATUS))
                statusName = preferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            return PlaylistStatus.valueOf(statusName);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as saving in isSaving, since an expand can end with a
     * save.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone; otherwise a pending or running store
        // is marked cancelled, and a pending or running builder is told to stop.
        if ((status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()))
            store.state = Playlist.PlaylistStore.State.CANCELLED;
        if ((builder != null) && (builder.isPending() || builder.isRunning()))
            builder.cancelBuilding();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, a stored playlist older than one day is treated as stale.
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Any of the three cancel signals sends the load to CANCELLED_LOADING even
                    // when a playlist was read. Otherwise a null result reports the status
                    // loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when no case
                    // set one.
                    if (!cancelled && ((store == null) || !store.isCancelled()) && ((builder == null) || !builder.isCancelled())) {
                        if (playlist != null)
                            broadcastPlaylistLoaded(playlist, filename);
                        else broadcastPlaylistNotLoaded(status.name(), filename);
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename fails here without touching the store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Taken into a local once, so a later setCurrentPlaylist on another thread cannot
                // swap the playlist mid-expansion.
                Playlist downloaded = currentPlaylist;
                if (downloaded != null) {
                    String playlistId = downloaded.id;
                    // Missing resource ids default to 0.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs both a non-empty filename and the extra set to
                    // true.
                    boolean saveAfterExpanding = ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
                    Playlist playlist = null;
                    // A cancel that arrived before this point stops the job before any resources
                    // are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, downloaded.id);
                        return;
                    } else if (downloaded != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the downloaded id and title; the builder goes
                            // into the field first so a cancel can reach it while tracks are
                            // added.
                            builder = new Playlist.PlaylistBuilder(downloaded.id, downloaded.title);
                            if (builder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // A local copy of the volatile field keeps every later step on the
                                // same builder even if the field is reassigned.
                                Playlist.PlaylistBuilder currentBuilder = builder;
                                currentBuilder.description = downloaded.description;
                                currentBuilder.imageUrl = downloaded.imageUrl;
                                currentBuilder.author = downloaded.author;
                                currentBuilder.website = downloaded.website;
                                playlist = currentBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled builder wins over a built playlist, so a cancel during build
                    // reports CANCELLED_EXPANDING.
                    if ((builder != null) && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast; broadcastPlaylistExpanded
                        // then makes this playlist current.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null)
                            broadcastPlaylistExpanded(playlist, playlist.id);
                        // The save runs after the broadcast, so the status moves EXPANDED, then
                        // SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever is current; with no current playlist or no filename, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect while
     * onHandleIntent is still busy; queued handling would only see it after the current job ended.
     * The cancel intent is still passed on and reaches onHandleIntent, which does nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null)
                    store.state = Playlist.PlaylistStore.State.CANCELLED;
                if (builder != null)
                    builder.cancelBuilding();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the playlist only when the read succeeds and is fresh enough; every other case
     * leaves a status and returns null.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        store = new Playlist.PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before the read, so the read's own duration does not add to
                // the age.
                long now = System.currentTimeMillis();
                store.read(this, filename);
                if (!store.isCancelled() && !store.hasFailed()) {
                    // Example: timestamp 1,000 ms before now with a one-day limit gives age 1,000,
                    // so the playlist is FRESH. A timestamp in the future gives a negative age and
                    // is STALE unless the limit is 0 or less.
                    long age = (now - store.timestamp);
                    // A non-positive maximum age accepts any stored playlist.
                    if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
                        playlist = store.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else
                        setStatus(PlaylistStatus.STALE);
                } else if (store.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException, so it must be caught first to report
                // NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Replaces the store field with one built from the playlist, so a cancel now targets this
     * write.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            store = new Playlist.PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Field and preferences are updated together; commit writes synchronously, so readStatus sees
     * the new value once this returns.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        writeStatus(PREF_STATUS, newStatus);
    }

    private void writeStatus(String field, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(field, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Along with broadcastPlaylistExpanded, the only place the service itself sets
     * currentPlaylist, so a load that is not loaded or is cancelled leaves the previous playlist
     * current.
     */
    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String status, String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * The current status goes in the extra so receivers can tell cancellation from failure and
     * which job it was; filename and id are added only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Lets callers provide a playlist for expand or save without loading one from a file.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

}
