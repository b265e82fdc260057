/*
 * Runs as a background service that loads, expands and saves a Playlist one intent at a time on
 * its worker thread, and reports each outcome as a local broadcast. LOAD reads a stored playlist
 * through a PlaylistStore and keeps it as the static current playlist if it is young enough.
 * EXPAND rebuilds the current playlist with tracks from string-array resources and can then save
 * it, and SAVE writes the current playlist to a file. Each step records a PlaylistStatus in a
 * field and in shared preferences, so other components can poll progress through the static query
 * methods. A CANCEL intent is caught in onStartCommand and flags whichever loader or builder is
 * running.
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

public class Audioplayer_1580024088_d1bb656353_PlaylistManager extends IntentService {

	/**
	 * Static, so it outlives a single service instance and can be read through getCurrentPlaylist
	 * while no intent is running; only a successful load or expand, or setCurrentPlaylist,
	 * replaces it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy read it on
	 * the main thread to cancel the build in progress.
	 */
	private volatile Playlist.PlaylistBuilder playlistBuilder;
	/**
	 * Replaced by a new store on every load and every save, so a cancel only reaches the most
	 * recent one.
	 */
	private volatile Playlist.PlaylistStore playlistLoader;
	/**
	 * broadcastError reads this field to tell receivers why an operation ended, so it must be set
	 * before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager localBroadcastManager;
	private static final String BROADCAST_PLAYLIST_LOADED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.broadcast.ERROR";
	private static final String ACTION_LOAD = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager.action.CANCEL";
	private static final String EXTRA_FILENAME = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_STATUS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Name of the preferences file where setStatus keeps the status under the key "STATUS".
	 */
	private static final String preferencesName = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024088_d1bb656353.PlaylistManager";
	/**
	 * Set only from onStartCommand; LOAD checks it after loading and EXPAND checks it before
	 * building.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1580024088_d1bb656353_PlaylistManager() {
		super("Audioplayer_1580024088_d1bb656353_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here because onCreate runs before any intent is handled, so every broadcast
		// helper can rely on it.
		localBroadcastManager = LocalBroadcastManager
				.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default is one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. createLoadIntent passes
				// 0 instead, which turns the age check off.
				final long max_age_millisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				// A missing or empty name fails at once; the error broadcast then has no filename
				// extra because the name is null or empty.
				if ((filename == null) || ("".equals(filename))) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				} else {
					final Playlist in = this.loadPlaylist(filename,
							max_age_millisecs);
					// Cancellation is checked after the load returns and wins over a loaded
					// result, so that playlist never becomes current.
					if (cancelled || ((this.playlistLoader != null) && (this.playlistLoader.isCancelled())) || ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled()))) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					} else if (in == null) {
						// The status sent here is the one loadPlaylist left behind: NOT_FOUND,
						// STALE or ERROR_LOADING.
						final Intent message = new Intent();
						message.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						message.addCategory(Intent.CATEGORY_DEFAULT);
						message.putExtra(EXTRA_STATUS, this.status.name());
						message.putExtra(EXTRA_FILENAME, filename);
						this.localBroadcastManager.sendBroadcast(message);
					} else if (in != null) {
						final Intent message = new Intent();
						message.setAction(BROADCAST_PLAYLIST_LOADED);
						message.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast is sent, so a receiver that calls
						// getCurrentPlaylist sees the new playlist.
						currentPlaylist = in;
						message.putExtra(EXTRA_FILENAME, filename);
						message.putExtra(EXTRA_PLAYLIST_ID, in.playlistId);
						this.localBroadcastManager.sendBroadcast(message);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever LOAD or setCurrentPlaylist left; with no playlist it ends in
				// ERROR_EXPANDING and the error carries neither filename nor id.
				final Playlist base = currentPlaylist;
				if (base != null) {
					final String basePlaylistId = base.playlistId;
					final int files_res_id = intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titles_res_id = intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent
							.getStringExtra(EXTRA_FILENAME);
					// A save happens only if SAVE_AFTER_EXPANDING is true; a null filename passes
					// this test, and savePlaylist then reports ERROR_SAVING.
					final boolean savePlaylist = (!"".equals(filename))
							&& (intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false));
					Playlist result = null;
					// A cancel that arrived before this point ends the expand before any resources
					// are read.
					if (cancelled) {
						result = null;
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, base.playlistId);
						return;
					} else if (base != null) {
						final Resources resources = this.getResources();
						if (resources != null) {
							// Kept in the field so that onStartCommand or onDestroy can cancel it
							// during the build; the new playlist keeps the base id and title, and
							// the lines below copy the other details.
							this.playlistBuilder = new Playlist.PlaylistBuilder(base.playlistId,
									base.title);
							if (this.playlistBuilder != null) {
								final String[] files = resources
										.getStringArray(files_res_id);
								final String[] titles = resources
										.getStringArray(titles_res_id);
								final String[] descriptions = resources
										.getStringArray(descriptions_res_id);
								final String[] track_types = resources
										.getStringArray(track_types_res_id);
								this.playlistBuilder.description = base.description;
								this.playlistBuilder.date = base.date;
								this.playlistBuilder.author = base.author;
								this.playlistBuilder.imageUrl = base.imageUrl;
								result = this.playlistBuilder.addTracks(files, titles, descriptions,
										track_types).build();
							}
						}
					}
					// A builder cancelled during addTracks or build discards the result even if
					// one was produced.
					if ((this.playlistBuilder != null)
							&& (this.playlistBuilder.isCancelled())) {
						result = null;
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, basePlaylistId);
					} else if (result != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told about the new playlist before the EXPANDED
						// broadcast goes out.
						AudioService.onPlaylistExpanded(result);
						if (result != null) {
							final Intent message = new Intent();
							message.setAction(BROADCAST_PLAYLIST_EXPANDED);
							message.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = result;
							message.putExtra(EXTRA_PLAYLIST_ID,
									result.playlistId);
							this.localBroadcastManager.sendBroadcast(message);
						}
						// The save runs after the EXPANDED broadcast, so the status then moves to
						// SAVING and then to SAVED or ERROR_SAVING.
						if (savePlaylist) {
							this.savePlaylist(result, filename);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, basePlaylistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				this.setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the current playlist, which may be null; savePlaylist turns a null
				// playlist or name into ERROR_SAVING.
				this.savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startid) {
		// Runs on the main thread before the intent joins the queue, so a cancel reaches the
		// running load or build at once instead of waiting behind it; super still queues the
		// cancel intent, and onHandleIntent ignores it.
		if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
			this.cancelled = true;
			if (this.playlistLoader != null) {
				this.playlistLoader.state = Playlist.PlaylistStore.State.CANCELLED;
			}
			if (this.playlistBuilder != null) {
				this.playlistBuilder.cancel();
			}
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startid);
	}

	@Override
	public void onDestroy() {
		// Marks an unfinished load or save as cancelled when the service goes away, except while
		// the status is SAVING, so a save in progress is left alone.
		if ((this.status != PlaylistStatus.SAVING)
				&& (this.playlistLoader != null)
				&& ((this.playlistLoader.isLoading()) || (this.playlistLoader
						.isSaving()))) {
			this.playlistLoader.state = Playlist.PlaylistStore.State.CANCELLED;
		}
		if ((this.playlistBuilder != null)
				&& ((this.playlistBuilder.isAddingTracks()) || (this.playlistBuilder.isBuilding()))) {
			this.playlistBuilder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Written with commit, which is synchronous, so readStatus in another component sees the
	 * change as soon as this returns.
	 */
	private void setStatus(final PlaylistStatus in) {
		this.status = in;
		this.putStatus("STATUS", in);
	}

	/**
	 * Gives UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences stat = context.getSharedPreferences(
				preferencesName, MODE_PRIVATE);
		if ((stat != null) && (stat.contains("STATUS"))) {
			result = PlaylistStatus.valueOf(stat.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	private void putStatus(final String name, final PlaylistStatus status) {
		final SharedPreferences stat = this.getSharedPreferences(preferencesName,
				MODE_PRIVATE);
		if (stat != null) {
			final SharedPreferences.Editor edit = stat.edit();
			if (edit != null) {
				edit.putString(name, status.name());
				edit.commit();
			}
		}
	}

	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(filename, null);
		} else {
			this.setStatus(PlaylistStatus.SAVING);
			// Held in the field so that onDestroy can mark it cancelled.
			this.playlistLoader = new Playlist.PlaylistStore(playlist);
			if (this.playlistLoader == null) {
				return;
			}
			boolean saved = false;
			try {
				// Only IOException is turned into ERROR_SAVING; any other exception passes up from
				// here.
				this.playlistLoader.save(this, filename);
				saved = true;
			} catch (final IOException e) {
				e.printStackTrace();
			}
			if (saved) {
				this.setStatus(PlaylistStatus.SAVED);
				this.broadcastPlaylistSaved(filename);
			} else {
				this.setStatus(PlaylistStatus.ERROR_SAVING);
				this.broadcastError(filename, null);
			}
		}
	}

	private Playlist loadPlaylist(final String filename,
			final long max_age_millisecs) {
		Playlist result = null;
		// A new store for each load, so state left by an earlier load or save cannot leak into
		// this one.
		this.playlistLoader = new Playlist.PlaylistStore();
		if (this.playlistLoader != null) {
			boolean loaded = false;
			try {
				// Read before the load, so the time spent reading the file does not count toward
				// the playlist's age.
				final long now = System.currentTimeMillis();
				this.playlistLoader.load(this, filename);
				if ((this.playlistLoader.isCancelled())
						|| (this.playlistLoader.isFailed())) {
					result = null;
					if (this.playlistLoader.isFailed()) {
						this.setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					final long age = now - this.playlistLoader.timestamp;
					// For example, with a maximum of 86,400,000 and a timestamp 3,600,000 ms
					// before now, the age is 3,600,000 and the playlist is FRESH. A timestamp in
					// the future gives a negative age, which is STALE. A maximum of zero or less
					// accepts any age.
					if ((max_age_millisecs <= 0) || ((age >= 0) && (age <= max_age_millisecs))) {
						result = this.playlistLoader.getPlaylist(this);
						loaded = true;
						this.setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the load here, before onHandleIntent checks for
						// cancellation.
						AudioService.onPlaylistLoaded(result);
					} else {
						this.setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (final FileNotFoundException e) {
				this.setStatus(PlaylistStatus.NOT_FOUND);
			} catch (final IOException e) {
				e.printStackTrace();
				this.setStatus(PlaylistStatus.ERROR_LOADING);
			}
			// Anything other than a fresh, accepted load returns null.
			if (!loaded) {
				result = null;
			}
		}
		return result;
	}

	private void broadcastPlaylistSaved(final String filename) {
		final Intent message = new Intent();
		message.setAction(BROADCAST_PLAYLIST_SAVED);
		message.addCategory(Intent.CATEGORY_DEFAULT);
		message.putExtra(EXTRA_FILENAME, filename);
		this.localBroadcastManager.sendBroadcast(message);
	}

	private void broadcastError(final String filename,
			final String playlistId) {
		final Intent message = new Intent();
		message.setAction(BROADCAST_ERROR);
		message.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status as it stands now, which is why callers set the status first.
		message.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			message.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			message.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.localBroadcastManager.sendBroadcast(message);
	}

	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1580024088_d1bb656353_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// a maximum age of zero accepts the saved playlist whatever its age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoading(final ContextWrapper context) {
		final PlaylistStatus loaded = readStatus(context);
		// EXPANDING counts as loading here, and as saving in isSaving below.
		return ((loaded == PlaylistStatus.LOADING) || (loaded == PlaylistStatus.EXPANDING));
	}

	static boolean isSaving(final ContextWrapper context) {
		final PlaylistStatus saved = readStatus(context);
		return ((saved == PlaylistStatus.SAVING) || (saved == PlaylistStatus.EXPANDING));
	}

	public static String getPreferencesName() {
		// Appends a trailing dot to the preferences file name.
		return preferencesName + ".";
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		// Installs a playlist that a later EXPAND or SAVE will then use.
		currentPlaylist = playlist;
	}

}
