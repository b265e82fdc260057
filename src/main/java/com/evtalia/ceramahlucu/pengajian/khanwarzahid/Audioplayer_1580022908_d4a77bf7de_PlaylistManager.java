/*
 * Runs playlist loading, expansion and saving one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Each step records a PlaylistStatus both
 * in a volatile field and in private shared preferences, so other components can query progress
 * through the static readStatus helpers without a service instance. A load reads a stored
 * playlist, rejects it as stale when it is older than a maximum age, and publishes it as the
 * static current playlist. An expand builds a larger playlist from string-array resources on top
 * of that current playlist and can then save it, and a save writes the current playlist. A cancel
 * is caught in onStartCommand on the main thread, which sets a flag and marks the running store or
 * builder cancelled; the worker checks these after its long steps.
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

public class Audioplayer_1580022908_d4a77bf7de_PlaylistManager extends IntentService {

	private static final String MANAGER = "PlaylistManager";
	private static final String PACKAGE = "com.evtalia.ceramahlucu.pengajian.khanwarzahid";
	private static final String PLAYER = ".Audioplayer_1580022908_d4a77bf7de";
	/**
	 * This name is the prefix for every action and broadcast name, and it is also the name of the
	 * preferences file that holds the status.
	 */
	private static final String PLAYER_MANAGER = PACKAGE + PLAYER + "." + MANAGER;
	private static final String BROADCAST_PREFIX = PLAYER_MANAGER + ".broadcast.";
	private static final String ACTION_PREFIX = PLAYER_MANAGER + ".action.";

	public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX
			+ "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX
			+ "PLAYLIST_EXPANDED";

	/**
	 * Extra keys use a different prefix, the package plus ".PlaylistManager.extra.", without the
	 * player segment.
	 */
	private static final String EXTRA_PREFIX = PACKAGE + "." + MANAGER + ".extra.";

	public static final String MAX_AGE_MILLIS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX
			+ "SAVE_AFTER_EXPANDING";
	public static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * Only one preferences key is used, so each new status overwrites the previous one.
	 */
	private static final String PREF_KEY = PLAYER_MANAGER;
	private static final String STATUS_KEY = "STATUS";

	/**
	 * store and builder are volatile because onStartCommand and onDestroy mark them cancelled on
	 * the main thread while onHandleIntent is using them on the worker thread.
	 */
	private volatile Playlist.PlaylistStore store;
	private volatile Playlist.PlaylistBuilder builder;
	/**
	 * Static, so it is not tied to one service instance; a successful load or expansion sets it,
	 * and expand and save read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set to true only by a cancel intent in onStartCommand; both load and expand check it.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcaster;

	public Audioplayer_1580022908_d4a77bf7de_PlaylistManager() {
		super("Audioplayer_1580022908_d4a77bf7de_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a playlist of any age is
	 * accepted. Without this extra, onHandleIntent falls back to 86400000 ms.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(Audioplayer_1580022908_d4a77bf7de_PlaylistManager.ACTION_LOAD, null, context,
				Audioplayer_1580022908_d4a77bf7de_PlaylistManager.class);
		intent.putExtra(FILENAME, filename);
		intent.putExtra(MAX_AGE_MILLIS, 0L);

		return intent;
	}

	/**
	 * Returns the playlist only when the store neither failed nor was cancelled and the playlist
	 * is fresh; otherwise returns null with the status set. Example: staleAfterMS 86400000 and a
	 * timestamp 90000000 ms before now give an age of 90000000, which is over the limit, so the
	 * status is STALE and the result is null. With the check on, a timestamp in the future
	 * (negative age) also counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long staleAfterMS) {
		Playlist result = null;
		store = new Playlist.PlaylistStore();

		if (store != null) {
			try {
				// now is taken before the load, so time spent reading the file does not add to the
				// age.
				long now = System.currentTimeMillis();
				store.load(this, filename);

				// If the store was cancelled without failing, the status stays LOADING and null is
				// returned; onHandleIntent then sees the cancelled store and reports
				// CANCELLED_LOADING.
				if (!store.isCancelled() && !store.hasFailed()) {
					long playlistAge = now - store.timestamp;

					if (staleAfterMS > 0L
							&& (playlistAge < 0L || playlistAge > staleAfterMS)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						AudioService.onPlaylistLoaded(result);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnfe) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	// This method is thread-safe (i.e. does not touch the activity's UI)
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE);

		if (prefs != null && prefs.contains(STATUS_KEY)) {
			result = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}

		return result;
	}

	/**
	 * The returned prefix matches the start of both action names (".action.") and broadcast names
	 * (".broadcast.").
	 */
	public static String getActionPrefix() {
		return PLAYER_MANAGER + ".";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast
	 * carrying the filename, which may be null. On success the status becomes SAVED before the
	 * saved broadcast goes out.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			store = new Playlist.PlaylistStore(playlist);

			try {
				if (store != null) {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Updates both the field that broadcasts read and the persisted value that the static helpers
	 * read.
	 */
	private void setStatus(PlaylistStatus _status) {
		status = _status;
		putStatus(STATUS_KEY, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction(Audioplayer_1580022908_d4a77bf7de_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(FILENAME, filename);

		broadcaster.sendBroadcast(broadcastIntent);
	}

	/**
	 * commit() writes synchronously, which is acceptable here because this runs on the worker
	 * thread, and readers see the value once it returns.
	 */
	private void putStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREF_KEY, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra carries the current status name so receivers can tell which failure or
	 * cancellation happened; the filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction(Audioplayer_1580022908_d4a77bf7de_PlaylistManager.BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(STATUS, status.name());

		if (filename != null) {
			broadcastIntent.putExtra(FILENAME, filename);
		}

		if (playlistId != null) {
			broadcastIntent.putExtra(PLAYLIST_ID, playlistId);
		}

		broadcaster.sendBroadcast(broadcastIntent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any intent is handled; every broadcast method depends on it.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The store is not marked cancelled while saving, so a save in progress is left to finish;
		// the builder is cancelled whenever it is pending or running.
		if (status != PlaylistStatus.SAVING && store != null
				&& (store.isPending() || store.isRunning())) {
			store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
		}

		if (builder != null && (builder.isPending() || builder.isRunning())) {
			builder.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (Audioplayer_1580022908_d4a77bf7de_PlaylistManager.ACTION_LOAD.equals(action)) {
				// LOADING is stored before the filename is checked, so status readers see the load
				// at once.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME);
				long staleAfterMS = intent.getLongExtra(MAX_AGE_MILLIS,
						86400000L);
				Playlist playlist = null;

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, staleAfterMS);

					// Cancellation can come from three places: the flag, the store, or a builder
					// left from an earlier expand in this same instance.
					if (!cancelled
							&& (store == null || !store.isCancelled())
							&& (builder == null || !builder
									.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(Audioplayer_1580022908_d4a77bf7de_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// The current playlist is set before the broadcast, so receivers
								// that call getCurrentPlaylist get the new one.
								Audioplayer_1580022908_d4a77bf7de_PlaylistManager.setCurrentPlaylist(playlist);
								broadcastIntent.putExtra(FILENAME, filename);
								broadcastIntent.putExtra(PLAYLIST_ID,
										playlist.id);

								broadcaster.sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(Audioplayer_1580022908_d4a77bf7de_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the status set by loadPlaylist, such as STALE, NOT_FOUND or
							// ERROR_LOADING, so receivers can tell why there is no playlist.
							broadcastIntent.putExtra(STATUS, status.name());
							broadcastIntent.putExtra(FILENAME, filename);

							broadcaster.sendBroadcast(broadcastIntent);
						}
					} else {
						// A cancelled load is reported through the error broadcast with
						// CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
			} else if (Audioplayer_1580022908_d4a77bf7de_PlaylistManager.ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist original = getCurrentPlaylist();
				Playlist expandedPlaylist = null;

				if (original != null) {
					String originalPlaylistId = original.id;
					// Each resource id defaults to 0 when its extra is absent.
					int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(FILENAME);
					boolean saveAfterExpanding = false;

					// A save is requested only when the filename is not empty. A null filename
					// passes this test, and savePlaylist then rejects it with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								SAVE_AFTER_EXPANDING, false);
					}

					// Cancellation is checked once before building and ends the intent early with
					// CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, original.id);
						return;
					} else if (original != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The new playlist keeps the original id and title and copies its
							// description, creator, category and image, then gets tracks from four
							// parallel string arrays.
							builder = new Playlist.PlaylistBuilder(original.id,
									original.title);

							if (builder != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);

								builder.description = original.description;
								builder.creator = original.creator;
								builder.category = original.category;
								builder.image = original.image;
								expandedPlaylist = builder.addTracks(files,
										titles, descriptions, trackTypes).build();
							}
						}
					}

					// A builder cancelled during build() is reported as CANCELLED_EXPANDING, even
					// if a playlist was produced.
					if (builder == null || !builder.isCancelled()) {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(expandedPlaylist);

							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(Audioplayer_1580022908_d4a77bf7de_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the current one before the
								// broadcast and before the optional save.
								Audioplayer_1580022908_d4a77bf7de_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
								broadcastIntent.putExtra(PLAYLIST_ID,
										expandedPlaylist.id);

								broadcaster.sendBroadcast(broadcastIntent);

							}
							

							// Saving moves the status on from EXPANDED to SAVING and then to SAVED
							// or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, originalPlaylistId);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
					
				} else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// carries neither a filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (Audioplayer_1580022908_d4a77bf7de_PlaylistManager.ACTION_SAVE.equals(action)) {
				// Saves the static current playlist. The status is set to SAVING here and again
				// inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(FILENAME);
				final Playlist playlistToSave = getCurrentPlaylist();

				savePlaylist(playlistToSave, filename);
			} else if (Audioplayer_1580022908_d4a77bf7de_PlaylistManager.ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * This runs on the main thread before the intent is queued, so a cancel takes effect while an
	 * earlier intent is still running on the worker. The cancel intent is still passed to super
	 * and reaches onHandleIntent, which does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (Audioplayer_1580022908_d4a77bf7de_PlaylistManager.ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (store != null) {
					store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}

				if (builder != null) {
					builder.cancel();
				}

				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
