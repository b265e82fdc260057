/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, with
 * the intent's action choosing the branch in onHandleIntent. A load opens a
 * Playlist.PlaylistStore, rejects a file older than the requested age, reads the playlist and
 * keeps it in a static field shared by every instance. An expand builds a new playlist from four
 * string-array resources on top of that kept playlist and may then save it, and a save writes the
 * kept playlist to a file. Each step records a PlaylistStatus in a field and in shared
 * preferences, which the static helpers read back, and each outcome goes out as a local broadcast.
 * A cancel intent is acted on in onStartCommand, where it marks the running store or builder
 * cancelled.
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

public class Audioplayer_1610510355_a783f22e03_PlaylistManager extends IntentService {

    /**
     * Actions accepted by onHandleIntent; CANCEL is handled in onStartCommand instead, so it takes
     * effect without waiting behind the job already running.
     */
    private static final String ACTION_LOAD = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.action.CANCEL";

    /**
     * Keys for intent extras: FILENAME appears on requests and broadcasts, STATUS and PLAYLIST_ID
     * only on outgoing broadcasts, and the rest only on incoming requests.
     */
    private static final String EXTRA_FILENAME = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Preferences file and key under which setStatus stores the status name, which getStoredStatus
     * reads back.
     */
    private static final String SHARED_PREFS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager";
    private static final String SHARED_PREF_STATUS = "STATUS";

    /**
     * One day in milliseconds, 1000 × 60 × 60 × 24 = 86,400,000, used when a load intent carries
     * no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;

    /**
     * Local broadcast actions, one for each outcome; ERROR carries the status name and, when
     * known, the filename or playlist id.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.broadcast.ERROR";

    /**
     * The store and builder of the current or latest job are kept in fields so that onStartCommand
     * and onDestroy, which run on the main thread, can cancel work on the worker thread; volatile
     * makes those writes visible across the two threads.
     */
    private volatile Playlist.PlaylistStore loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a cancel intent; checked after a load returns and before an expansion builds
     * anything.
     */
    private volatile boolean cancelled;
    /**
     * Last value passed to setStatus; its name is copied into error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so the playlist outlives each service instance (an IntentService stops once its
     * queue is empty) and can be read or replaced through getLoadedPlaylist and setLoadedPlaylist;
     * expand and save both work on it.
     */
    private static Playlist loadedPlaylist;

    /**
     * Obtained in onCreate, which runs before any intent is handled, so every broadcast call finds
     * it set.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Returns the string that begins every ACTION_ constant declared above.
     */
    public static String getPrefix() {
        return "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1610510355_a783f22e03.PlaylistManager.";
    }

    /**
     * Builds a load request for filename; a max age of 0 turns off the staleness check in
     * loadPlaylist, which runs only when maxAge > 0.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent i = new Intent(ACTION_LOAD, null, context, Audioplayer_1610510355_a783f22e03_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return i;
    }

    /**
     * IntentService takes a name for its worker thread; the simple class name is used.
     */
    public Audioplayer_1610510355_a783f22e03_PlaylistManager() {
        super(Audioplayer_1610510355_a783f22e03_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the main thread when the service stops, possibly while the worker thread is still
     * inside a store or builder call, so it flags that work to stop.
     */
    @Override
    public void onDestroy() {
        // Stop the store's running work unless the status is SAVING.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isReading() || loader.isWriting())) {
            loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        }

        // Cancel a running expansion.
        if (expander != null && (expander.isStarted() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread as soon as an intent arrives, before super queues it for the worker
     * thread, so a cancel reaches the job already in progress.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                // Stop any running load, save or expansion.
                if (loader != null) {
                    loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf without a start id stops the service even if other intents are still
                // queued; onDestroy then checks the store and builder again.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the worker thread for one intent at a time, so load, expand and save never overlap
     * within the service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day; createLoadIntent always sends 0, which
                // disables the age check.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // An empty or missing filename fails at once without creating a store; when the
                // filename is null the error broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    final Playlist loaded = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after loadPlaylist returns, so a load cancelled
                    // midway reports CANCELLED_LOADING even when a playlist came back, and that
                    // playlist is not kept.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Loading was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loaded != null) {
                            if (loaded != null) {
                                Intent b = new Intent();
                                b.setAction(ACTION_PLAYLIST_LOADED);
                                b.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored before the broadcast is sent, so a receiver reacting to
                                // PLAYLIST_LOADED finds it through getLoadedPlaylist.
                                loadedPlaylist = loaded;
                                b.putExtra(EXTRA_FILENAME, filename);
                                b.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
                                broadcastManager.sendBroadcast(b);
                            }
                        } else {
                            // Broadcast that the playlist could not be loaded.
                            Intent b = new Intent();
                            b.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            b.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is whatever loadPlaylist set, for example NOT_FOUND,
                            // STALE or ERROR_LOADING.
                            b.putExtra(EXTRA_STATUS, status.name());
                            b.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(b);
                        }
                    }
                }
            } else {
                if (ACTION_EXPAND.equals(action)) {
                    setStatus(PlaylistStatus.EXPANDING);
                    // Read once into a local so a call to setLoadedPlaylist during the expansion
                    // cannot swap the playlist midway.
                    final Playlist playlistToExpand = loadedPlaylist;
                    if (playlistToExpand == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, null);
                    } else {
                        final String playlistId = playlistToExpand.id;
                        Playlist expandedPlaylist = null;
                        Resources res;
                        // A missing id extra gives 0, which getStringArray cannot resolve, so it
                        // throws Resources.NotFoundException.
                        final int resIdFiles = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        final int resIdTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        final int resIdDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        final int resIdTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        final String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // Saving needs the flag set and a filename that is not empty; a null
                        // filename passes this test, and savePlaylist then rejects it with
                        // ERROR_SAVING.
                        final boolean saveExpandedPlaylist = !"".equals(filename)
                                && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        // A cancel that arrived before this job began ends it before any builder
                        // is created.
                        if (cancelled) {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistToExpand.id);
                            return;
                        } else if (playlistToExpand == null) {
                            // Nothing to expand.
                        } else if ((res = getResources()) != null) {
                            // The builder takes the source's id and title here and its current
                            // track, repeat, shuffle and creation time below, while the tracks it
                            // adds come from the four resource arrays.
                            expander = new Playlist.PlaylistBuilder(playlistToExpand.id, playlistToExpand.title);
                            if (expander != null) {
                                final String[] uris = res.getStringArray(resIdFiles);
                                final String[] titles = res.getStringArray(resIdTitles);
                                final String[] descriptions = res.getStringArray(resIdDescriptions);
                                final String[] trackTypes = res.getStringArray(resIdTrackTypes);
                                expander.currentTrack = playlistToExpand.currentTrack;
                                expander.repeat = playlistToExpand.repeat;
                                expander.shuffle = playlistToExpand.shuffle;
                                expander.created = playlistToExpand.created;
                                expandedPlaylist = expander.addTracks(uris, titles, descriptions, trackTypes).build();
                            }
                        }
                        // Checked after build returns: a cancel from onStartCommand or onDestroy
                        // during addTracks or build shows up here and ends the job without
                        // replacing loadedPlaylist or saving.
                        if (expander == null || !expander.isCancelled()) {
                        } else {
                            // Expanding was cancelled.
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                            return;
                        }
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            // AudioService is told before the broadcast goes out.
                            AudioService.onPlaylistExpanded(expandedPlaylist);

                            if (expandedPlaylist != null) {
                                Intent b = new Intent();
                                b.setAction(ACTION_PLAYLIST_EXPANDED);
                                b.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the loaded one, so a later save
                                // or expand works on it.
                                loadedPlaylist = expandedPlaylist;
                                b.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(b);
                            }

                            // Save the expanded playlist if requested.
                            if (saveExpandedPlaylist) {
                                // Runs on this same worker thread, so the save finishes before the
                                // next queued intent is handled; it reports its own PLAYLIST_SAVED
                                // or ERROR broadcast.
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            // Reached when build returned null or getResources gave null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else if (ACTION_SAVE.equals(action)) {
                    // Saves whatever loadedPlaylist holds at this moment, which may be an expanded
                    // playlist; savePlaylist reports ERROR_SAVING if it is null.
                    setStatus(PlaylistStatus.SAVING);
                    final Playlist playlistToSave = loadedPlaylist;
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    savePlaylist(playlistToSave, filename);
                } else if (ACTION_CANCEL.equals(action)) {
                    // Do nothing, handled by onStartCommand()
                }
            }
        }
    }

    // Internal implementations of the actions.

    private Playlist loadPlaylist(String filename, long maxAge) {
        // Returns the read playlist or null, and reports why it failed only through the status it
        // sets; onHandleIntent turns a null into the cancelled or not-loaded broadcast.
        Playlist loaded = null;
        // Stored in the field before opening so a cancel arriving during open or read can reach
        // this store.
        loader = new Playlist.PlaylistStore();
        if (loader != null) {
            try {
                // Taken before open, so time spent opening does not count toward the file's age.
                final long timeLoadingStarted = System.currentTimeMillis();
                loader.open(this, filename);
                if (loader.isCancelled() || loader.isStopped()) {
                    // The loading has been stopped and need to abort loading the playlist
                    // here; a failed load is an error.
                    if (loader.isStopped()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return loaded;
                } else {
                    final long lastModifiedDate = loader.lastModified;
                    final long age = timeLoadingStarted - lastModifiedDate;
                    // Checked only when maxAge > 0: with maxAge 86,400,000 and a file last
                    // modified 90,000,000 ms before the start, age exceeds maxAge and the load
                    // ends STALE; a modification time after the start gives a negative age, which
                    // is also STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                        return loaded;
                    } else {
                        loaded = loader.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService receives the playlist here, before onHandleIntent checks
                        // for cancellation.
                        AudioService.onPlaylistLoaded(loaded);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    /**
     * Writes through a new store that replaces loader, so a cancel from onStartCommand during the
     * write reaches this store; success and failure each send their own broadcast.
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // Set again because the expand path calls this while the status is EXPANDED, and
            // onDestroy leaves the store alone only while the status is SAVING.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistStore(playlistToSave);
            if (loader != null) {
                try {
                    loader.write(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private void broadcastSaved(String filename) {
        Intent b = new Intent();
        b.setAction(ACTION_PLAYLIST_SAVED);
        b.addCategory(Intent.CATEGORY_DEFAULT);
        b.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(b);
    }

    /**
     * Reads the status field, so callers set the status first; a null filename or id is left off
     * the broadcast.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast the error.
        Intent b = new Intent();
        b.setAction(ACTION_ERROR);
        b.addCategory(Intent.CATEGORY_DEFAULT);
        b.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            b.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            b.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(b);
    }

    // Keeps the status in memory and writes it into the shared preferences.
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREF_STATUS, status);
    }

    /**
     * commit writes synchronously on the worker thread, so a getStoredStatus call made afterwards
     * sees the new value.
     */
    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences pref = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (pref != null && pref.contains(SHARED_PREF_STATUS)) {
            status = PlaylistStatus.valueOf(pref
                    .getString(SHARED_PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    /**
     * Lets other components replace the playlist that expand and save work on.
     */
    static void setLoadedPlaylist(Playlist p) {
        loadedPlaylist = p;
    }

    /**
     * Based on the stored status, so it reflects the last setStatus even after the service has
     * stopped; EXPANDING counts as loading.
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus status = getStoredStatus(context);
        // EXPANDING counts here too; an expansion can go on to save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
}
