/*
 * An IntentService that loads, expands and saves a playlist on its worker thread and reports
 * progress in two ways: a status enum persisted in private SharedPreferences, and local
 * broadcasts. onHandleIntent dispatches on the intent action. A load reads a file through
 * Playlist.PlaylistStore and may reject it as stale. An expand rebuilds the current playlist from
 * four string-array resources through Playlist.PlaylistBuilder and can chain a save. A save writes
 * the current playlist to a file. The resulting playlist is kept in a static field shared with
 * callers. Cancel requests arrive in onStartCommand on the main thread, so loader, builder,
 * cancelled and status are volatile fields read by both threads.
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

public class Audioplayer_1580019737_c07b636d44_PlaylistManager extends IntentService {

    /**
     * Action suffixes only: every accepted action and every sent broadcast action is
     * getActionPrefix() plus one of these constants.
     */
    private static final String ACTION_LOAD = "action.LOAD";
    private static final String ACTION_SAVE = "action.SAVE";
    private static final String ACTION_EXPAND = "action.EXPAND";
    private static final String ACTION_CANCEL = "action.CANCEL";

    private static final String EXTRA_FILENAME = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS";

    private static final String EXTRA_FILES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Sent after a load request, telling the UI whether a playlist came back.
     */
    private static final String UI_BROADCAST_PLAYLIST_LOADED = "broadcast.PLAYLIST_LOADED";
    private static final String UI_BROADCAST_PLAYLIST_NOT_LOADED = "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Sent after expand or save, or on any error; error broadcasts carry the current status name.
     */
    private static final String PLAYLIST_BROADCAST_PLAYLIST_EXPANDED = "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_BROADCAST_PLAYLIST_SAVED = "broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_BROADCAST_UPDATE_UI_ERROR = "broadcast.ERROR";

    /**
     * Used both as the SharedPreferences file name and, with a trailing dot, as the action prefix.
     */
    private final static String SHARED_PREFS_NAME = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580019737_c07b636d44.PlaylistManager";
    private final static String SHARED_PREF_STATUS = "STATUS";

    /**
     * Replaced by each load or save so onDestroy and a cancel request can mark the running store
     * operation CANCELLED.
     */
    private volatile Playlist.PlaylistStore loader;
    private volatile Playlist.PlaylistBuilder builder;
    private volatile boolean cancelled;
    /**
     * In-memory copy of the persisted status; broadcastError reads it, so setStatus must run
     * before any error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private LocalBroadcastManager broadcastManager;

    /**
     * Max age 0 disables the staleness check in loadPlaylist, which tests age only when
     * maxAgeMillis > 0; the one-day default in onHandleIntent applies only when this extra is
     * absent.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(getActionPrefix() + Audioplayer_1580019737_c07b636d44_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1580019737_c07b636d44_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0L);
        return intent;
    }

    /**
     * Static, so the playlist outlives this service instance, which stops itself once its intent
     * queue drains.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1580019737_c07b636d44_PlaylistManager() {
        super("Audioplayer_1580019737_c07b636d44_PlaylistManager");
    }

    public static String getActionPrefix() {
        return SHARED_PREFS_NAME + ".";
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when no status was ever written; otherwise parses the name stored by
     * saveStatus back into the enum.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            String key = SHARED_PREF_STATUS;
            if (sharedPref.contains(key)) {
                status = PlaylistStatus.valueOf(sharedPref.getString(key, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * These static checks read the persisted value, so other components can query progress without
     * a reference to the service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * commit() writes synchronously, which keeps the worker thread ordered: the status is on disk
     * before the broadcast that follows.
     */
    private void saveStatus(final String key, PlaylistStatus status) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            if (sharedPrefEditor != null) {
                sharedPrefEditor.putString(key, status.name());
                sharedPrefEditor.commit();
            }
        }
    }

    /**
     * Returns null for a stale, missing, failed or cancelled load. A cancelled load leaves the
     * status untouched so onHandleIntent can detect the cancellation and report it.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistStore();
        if (loader != null) {
            try {
                // The current time is taken before load() runs. It is then compared with the
                // file's saved time.
                final long dateLastModified = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: with maxAge 86400000 and a file saved two days earlier, timeDiff is
                    // 172800000, which exceeds the limit, so the status becomes STALE. A negative
                    // difference, meaning a saved time in the future, is also treated as stale.
                    if ((maxAgeMillis > 0)) {
                        final long timeDiff = dateLastModified - loader.savedTimeMillis;
                        if ((timeDiff < 0) || (timeDiff > maxAgeMillis)) {
                            // previously loaded file is too old
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }
                    // AudioService is told about the playlist here, before onHandleIntent stores
                    // it and broadcasts to the UI.
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (final FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Keeps the field and the persisted preference in step; every status change in this class goes
     * through here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(SHARED_PREF_STATUS, this.status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + PLAYLIST_BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * success becomes true only when save() returns without throwing. A null playlist, a null or
     * empty filename, or an IOException all end in ERROR_SAVING plus an error broadcast carrying
     * the filename, which may be null.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean success = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set here as well as by the SAVE branch, because the expand path calls this method
            // directly.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistStore(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    success = true;
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!success) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Receivers tell the cause from the STATUS extra. The filename and playlist id extras are
     * added only when non-null, so a listener can see which operation failed.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(getActionPrefix() + PLAYLIST_BROADCAST_UPDATE_UI_ERROR);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast helper uses this manager, so they work only after onCreate has run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left running, so an in-progress save is not
        // marked cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isLoading() || loader.isSaving()) {
                    loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
                }
            }
        }
        // A builder is cancelled only while running or pending; an idle or finished builder is
        // left as is.
        if (builder != null && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Handled on the main thread before the intent is queued, so the flags reach the
            // worker while it is still busy with an earlier load or expand.
            if ((getActionPrefix() + ACTION_CANCEL).equals(intent.getAction())) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistStore.StoreState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // The cancel intent is still passed to super and queued, where onHandleIntent
                // ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + ACTION_LOAD).equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the sender omitted the extra, the age limit defaults to one day.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L); // 1 days
                Playlist playlist = null;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation can come from the flag, the store state or the builder, all set
                    // from onStartCommand or onDestroy. Any of them turns the result into
                    // CANCELLED_LOADING, even when a playlist was returned.
                    if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled())) {
                        // operation cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // null to send specific broadcast since no playlist id available
                        broadcastError(filename, null);
                        return;
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // null to send specific broadcast since no playlist id available
                    broadcastError(filename, null);
                    return;
                }

                // notify UI whether a playlist was loaded
                if (playlist != null) {
                    Intent playlistLoadedIntent = new Intent();
                    playlistLoadedIntent.setAction(getActionPrefix() + UI_BROADCAST_PLAYLIST_LOADED);
                    playlistLoadedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                    // The playlist is stored before broadcasting, so receivers that call
                    // getCurrentPlaylist see the new one.
                    setCurrentPlaylist(playlist);
                    playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(playlistLoadedIntent);
                } else {
                    Intent playlistNotLoadedIntent = new Intent();
                    playlistNotLoadedIntent.setAction(getActionPrefix() + UI_BROADCAST_PLAYLIST_NOT_LOADED);
                    playlistNotLoadedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                    // The status tells the UI why nothing loaded, for example STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                    playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(playlistNotLoadedIntent);
                }
            } else if ((getActionPrefix() + ACTION_EXPAND).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.id;
                    // Missing resource ids default to 0 and are passed straight to getStringArray.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so a save can be requested
                    // with no name; savePlaylist then records ERROR_SAVING.
                    final boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;
                    // The cancel flag is checked once before building. A cancel that arrives
                    // during the build is caught by the builder check below.
                    if (!cancelled) {
                        if (playlist != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // The builder starts from the current playlist's id and name. It
                                // then copies the server, subtitle, title and description, and
                                // gets its tracks from the resource arrays.
                                builder = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
                                if (builder != null) {
                                    final String[] files = res.getStringArray(filesResId);
                                    final String[] titles = res.getStringArray(titlesResId);
                                    final String[] descriptions = res.getStringArray(descriptionsResId);
                                    final String[] trackTypes = res.getStringArray(trackTypesResId);
                                    builder.contentServer = playlist.contentServer;
                                    builder.subtitle = playlist.subtitle;
                                    builder.title = playlist.title;
                                    builder.description = playlist.description;
                                    expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }

                    // builder.isCancelled() covers a cancel that arrived from the main thread
                    // while build() was running.
                    final boolean operationCancelled = builder != null && builder.isCancelled();
                    if (operationCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // The order is: notify AudioService, replace the shared playlist,
                            // broadcast EXPANDED, then optionally save.
                            AudioService.onPlaylistExpanded(expandedPlaylist);
                            if (expandedPlaylist != null) {
                                Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction(getActionPrefix() + PLAYLIST_BROADCAST_PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                                broadcastManager.sendBroadcast(playlistExpandedIntent);
                            }
                            // A chained save ends with the status SAVED or ERROR_SAVING,
                            // overwriting EXPANDED.
                            if (savePlaylist) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    // Expanding needs a previously loaded playlist. Without one, the error
                    // broadcast carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + ACTION_SAVE).equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist was last loaded or expanded; a null playlist is reported
                // as ERROR_SAVING by savePlaylist.
                final Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if ((getActionPrefix() + ACTION_CANCEL).equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

}
