/*
 * Loads, expands and saves playlists on the IntentService worker thread, one intent at a time, and
 * reports each outcome through a local broadcast. onHandleIntent reads the intent's action: LOAD
 * runs loadPlaylist, EXPAND builds a new playlist from currentPlaylist plus four string-array
 * resources and can then save it, and SAVE writes currentPlaylist to a file. Every step records a
 * PlaylistStatus in this instance and in private SharedPreferences, so the static helpers can
 * answer from the stored value without a service instance. Cancel intents are handled in
 * onStartCommand on the main thread; they flag the volatile loader, expander and cancelled fields
 * that the worker checks.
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

public class Audioplayer_1580020611_ae70c96865_PlaylistManager extends IntentService {
	private static final String PREFS_NAME = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580020611_ae70c96865.PlaylistManager";
	private static final String ACTION_LOAD = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580020611_ae70c96865.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580020611_ae70c96865.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580020611_ae70c96865.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580020611_ae70c96865.PlaylistManager.action.CANCEL";
	private static final String EXTRA_PREFIX = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.";
	private static final String EXTRA_FILENAME	= EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	private static final String ACTION_RESULT = PREFS_NAME + ".broadcast.";
	private static final String ACTION_RESULT_PLAYLIST_LOADED = ACTION_RESULT + "PLAYLIST_LOADED";
	private static final String ACTION_RESULT_PLAYLIST_EXPANDED = ACTION_RESULT + "PLAYLIST_EXPANDED";
	private static final String ACTION_RESULT_PLAYLIST_SAVED = ACTION_RESULT + "PLAYLIST_SAVED";
	private static final String ACTION_RESULT_PLAYLIST_NOT_LOADED = ACTION_RESULT + "PLAYLIST_NOT_LOADED";
	private static final String ACTION_RESULT_ERROR = ACTION_RESULT + "ERROR";

	private static final String STATUS_PREF = "STATUS";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, and the product fits in an int. It applies
	 * only when a LOAD intent lacks the max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Static, so it is shared by every instance and by callers of the static getter and setter. It
	 * persists after the service is destroyed.
	 */
	private static Playlist currentPlaylist;
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;

	public Audioplayer_1580020611_ae70c96865_PlaylistManager() {
		super("Audioplayer_1580020611_ae70c96865_PlaylistManager");
	}

	static Intent createLoadIntent(Context context, String filename) {
		Intent loadIntent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1580020611_ae70c96865_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness test in loadPlaylist, which checks age only when
		// maxAgeMilliSecs > 0.
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return loadIntent;
	}

	/**
	 * Loads a playlist from a file.
	 * @param filename The filename of the file containing a playlist.
	 * @param maxAgeMilliSecs The maximum age of the playlist in milliseconds.
	 * @return The loaded playlist.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before reading the header, so the age is measured from the
				// start of the load.
				long loadStartTime = System.currentTimeMillis();
				loader.readHeader(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Example: start 1,000,000, header timestamp 900,000, age 100,000. With a max
					// of 86,400,000 the playlist is fresh. A negative age, meaning a timestamp
					// later than the start, also counts as stale.
					long playlistAge =
							loadStartTime - loader.timestamp;
					if (maxAgeMilliSecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliSecs)) {
						// A stale playlist is not read, so null is returned and onHandleIntent
						// broadcasts NOT_LOADED carrying STALE.
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told about the playlist before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status from preferences and returns it.
	 * @param context A ContextWrapper.
	 * @return The status.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			// When nothing has been stored yet, the method returns UNKNOWN. The stored value is an
			// enum name written by storeStatus.
			if (preferences.contains(STATUS_PREF)) {
				status = PlaylistStatus.valueOf(preferences.getString(STATUS_PREF,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	public static String getPrefix() {
		return PREFS_NAME + ".";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Saves a playlist to a file.
	 * @param playlist The playlist.
	 * @param filename The filename of the file to save to.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename sets ERROR_SAVING and broadcasts an error
		// without a playlist id. This also covers SAVE when currentPlaylist is null.
		if (playlist == null || filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replacing the loader field lets cancel and onDestroy reach the loader that is writing.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) {
			return;
		}
		try {
			loader.write(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Sets the status and stores it in preferences.
	 * @param status The status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// The field and the preference are updated together: broadcasts read the field, and the
		// static helpers read the preference.
		storeStatus(STATUS_PREF, status);
	}

	/**
	 * Broadcasts the result after the playlist is saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(ACTION_RESULT_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(i);
	}

	/**
	 * Stores the status in preferences.
	 * @param key The name of the preference.
	 * @param status The status.
	 */
	private void storeStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the new status is stored
				// before the next step runs.
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra carries the current field value, so callers call setStatus before this
	 * method.
	 */
	private void broadcastError(String filename, String playlistKey) {
		Intent i = new Intent();
		i.setAction(ACTION_RESULT_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistKey != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistKey);
		}
		localBroadcastManager.sendBroadcast(i);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * These helpers read the stored status, not an instance field, so any ContextWrapper can ask
	 * while the service runs or after it stops.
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

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// For a cancel, the flags are set here on the main thread while the worker may still
			// be inside onHandleIntent. The intent still goes to super and is queued, but
			// onHandleIntent matches no action for it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While saving, the loader's state is left alone. Loaders that are pending or running for
		// a load are marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// The status is stored as LOADING before any validation, so isLoadingOrExpanding
				// is true for the whole request.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist _playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Cancellation is checked first, so a playlist loaded just before a cancel is
					// still reported as CANCELLED_LOADING and is not made current.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (_playlist != null) {
						broadcastPlaylistLoaded(filename, _playlist);
					} else {
						broadcastPlaylistNotLoaded(filename);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String expandedPlaylistKey = null;
				// Expansion always starts from the static current playlist. If no load or
				// setCurrentPlaylist has set it, the request fails with ERROR_EXPANDING.
				final Playlist _playlist = currentPlaylist;
				if (_playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					expandedPlaylistKey = _playlist.id;
					// Each id defaults to 0, so a caller must supply all four string-array
					// resource ids.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					Playlist expandedPlaylist = null;
					boolean saveAfterExpanding = false;
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test because "".equals(null) is false. A
					// requested save then reaches savePlaylist and ends as ERROR_SAVING.
					if(!"".equals(filename)) {
						saveAfterExpanding =
								intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// A cancel that arrived before expansion stops here with CANCELLED_EXPANDING,
					// and no expander is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, _playlist.id);
						return;
					} else if (_playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander =
									new Playlist.PlaylistExpander(_playlist.id, _playlist.title);
							if (expander != null) {
								final String[] filesArray = resources.getStringArray(filesResId);
								final String[] titlesArray = resources.getStringArray(titlesResId);
								final String[] descriptionsArray =
										resources.getStringArray(descriptionsResId);
								final String[] trackTypesArray =
										resources.getStringArray(trackTypesResId);
								// The new playlist takes the source's id, title, description,
								// artwork, author and genre. Only its tracks come from the
								// resource arrays.
								expander.description = _playlist.description;
								expander.artwork = _playlist.artwork;
								expander.author = _playlist.author;
								expander.genre = _playlist.genre;
								// The four arrays are passed in parallel to addTracks, and build
								// produces the expanded playlist.
								expandedPlaylist =
										expander.addTracks(filesArray, titlesArray, descriptionsArray,
												trackTypesArray)
												.build();
							}
						}
					}
					// A cancel during addTracks or build takes precedence over a built playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistKey);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is notified first. The broadcast then makes the expanded
						// playlist current, and only after that is it optionally written to the
						// file.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						broadcastPlaylistExpanded(expandedPlaylist);
						if(saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPlaylistKey);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVE writes whatever playlist is current at this moment, which may be the result
				// of the latest load or expand.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent i = new Intent();
			i.setAction(ACTION_RESULT_PLAYLIST_LOADED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is replaced only on a successful load broadcast. Stale, missing or
			// cancelled loads leave the previous playlist current.
			currentPlaylist = playlist;
			i.putExtra(EXTRA_FILENAME, filename);
			i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(i);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent i = new Intent();
			i.setAction(ACTION_RESULT_PLAYLIST_EXPANDED);
			i.addCategory(Intent.CATEGORY_DEFAULT);
			// The expanded playlist becomes current before receivers get the broadcast, so
			// getCurrentPlaylist returns it when they handle it.
			currentPlaylist = playlist;
			i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(i);
		}
	}

	private void broadcastPlaylistNotLoaded(String filename) {
		Intent i = new Intent();
		i.setAction(ACTION_RESULT_PLAYLIST_NOT_LOADED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// On this path the status is STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the loader
		// was cancelled without the cancel being detected, so receivers can tell why nothing was
		// loaded.
		i.putExtra(EXTRA_STATUS, status.name());
		i.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(i);
	}
}
