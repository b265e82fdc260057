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
 * IntentService handles one intent at a time on a worker thread and stops when the queue is empty.
 * The last status is persisted so that other components can query it through the static helpers
 * after the service has stopped.
 */
public class Audioplayer_1580028597_46267984d0_PlaylistManager extends IntentService {

    /*
     * Static constants.
     */
    private static final String NAME_PREFIX = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580028597_46267984d0";
    /**
     * Extras use their own prefix rather than NAME_PREFIX, so they do not start with
     * getActionPrefix.
     */
    private static final String EXTRA_PREFIX = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra";
    
    /*
     * PlaylistManager actions.
     */
    private static final String ACTION_LOAD = NAME_PREFIX + ".PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = NAME_PREFIX + ".PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = NAME_PREFIX + ".PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = NAME_PREFIX + ".PlaylistManager.action.CANCEL";

    /*
     * PlaylistManager broadcasts
     */
    private static final String BROADCAST_PREFIX = NAME_PREFIX + ".PlaylistManager.broadcast";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + ".PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";
    
    /*
     * PlaylistManager extras.
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    
    /*
     * Shared Preferences names/keys.
     */
	private static final String PREFERENCES_MANAGER = NAME_PREFIX + ".PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    
    /*
     * The playlist this service is currently working on.
     */
    private static Playlist currentPlaylist;
    
    /*
     * The playlist builder currently building a playlist.
     */
    private volatile Playlist.PlaylistBuilder builder;
    
    /*
     * Status flags.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile. It
     * is never reset, so once it is set, any later LOAD or EXPAND handled by this instance ends as
     * cancelled.
     */
    private volatile boolean cancelled = false;
    
    /*
     * Used to store/load playlists.
     */
    private volatile Playlist.PlaylistStore store;
    
    /*
     * Used to broadcast messages.
     */
	private LocalBroadcastManager broadcastManager;

	
	
	/********************************************************************************************************
	 * Constructors
	 ********************************************************************************************************/
	
    /**
     * Constructs a new Audioplayer_1580028597_46267984d0_PlaylistManager.
     */
    public Audioplayer_1580028597_46267984d0_PlaylistManager() {
        // The name is used for the worker thread.
        super("Audioplayer_1580028597_46267984d0_PlaylistManager");
    }
    
    
    
	/********************************************************************************************************
	 * Static methods.
	 ********************************************************************************************************/
    
	/**
	 * Creates an intent for loading a playlist in the background.
	 * @param context		A reference to the calling context.
	 * @param filename		The filename used when loading the playlist.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1580028597_46267984d0_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 disables the age check in loadPlaylist, so this intent accepts a cached
		// playlist of any age. The one-day default applies only when the extra is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	
	/**
	 * Returns the status the last time PlaylistManager was run.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = wrapper.getSharedPreferences(PREFERENCES_MANAGER, MODE_PRIVATE);
		if ((preferences != null) && preferences.contains(KEY_STATUS)) {
			// valueOf throws if the stored text is not a PlaylistStatus constant name, so renaming
			// a constant breaks reading a status that was saved earlier.
			status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}


	/**
	 * Returns the common prefix for PlaylistManager action and broadcast intents.
	 */
	public static String getActionPrefix() {
		// The trailing dot matches both the ".PlaylistManager.action." and
		// ".PlaylistManager.broadcast" names built from NAME_PREFIX.
		return NAME_PREFIX + ".PlaylistManager.";
	}
	
	
	/**
	 * Sets the current playlist to be expanded.
	 * @param playlist	The playlist to work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
   
	
	/**
	 * Returns the current playlist to be expanded.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	/**
	 * Returns true if the service was expanding when it was last shut down, false otherwise.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		// This reflects the persisted status, which can still read EXPANDING if the process died
		// mid-expansion.
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}


	/**
	 * Returns true if the service was loading or expanding when it was last shut down, false otherwise.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	
	/**
	 * Returns true if the service was saving or expanding when it was last shut down, false otherwise.
	 */
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}


	
	/********************************************************************************************************
	 * Methods
	 ********************************************************************************************************/

    
    /**
     * Called when the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
	

    
    /**
     * Called to free up resources when the service is being destroyed.
     */
    @Override
    public void onDestroy() {
    	/*
    	 * If a playlist is being saved, the save can be completed in the foreground.
    	 * If a playlist is being expanded or loaded, it must be cancelled.
    	 */
		if (status != PlaylistStatus.SAVING) {
	   		// A save is left to finish, but a load or expansion is cancelled so the worker thread
	   		// can stop early.
	   		if ((store != null) && (store.isLoading() || store.isSaving())) {
	   			store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
	   		}
		}
		
		if ((builder != null) && (builder.isRunning() || builder.isPending())) {
			builder.cancel();
		}
		
    	super.onDestroy();
    }
    

    
    /**
     * Performs the IntentService work.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
        		setStatus(PlaylistStatus.LOADING);

        		/*
        		 * Get parameters; the maximum age defaults to one day.
        		 */
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86,400,000 ms equals 24 × 60 × 60 × 1000, which is one day.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                
                /*
                 * Check for a filename.
                 */
                if ((filename == null) || "".equals(filename)) {
            		// The status is set first because broadcastError includes it.
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
            		return;
                }
                
                /*
                 * Load the playlist from file, and check if it was cancelled.
                 */
                Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation can arrive while the load is blocked, so the flags are checked only
                // after it returns and take precedence over any result.
                if (cancelled || ((store != null) && store.isCancelled()) || ((builder != null) && builder.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
                	broadcastError(filename, null);
            		return;
                }

                /*
                 * Broadcast that the playlist was loaded.
                 */
                if (playlist != null) {
                    if (playlist != null) {
            			Intent broadcast = new Intent();
            			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
            			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            			// currentPlaylist is static, so a later EXPAND or SAVE intent, even one
            			// handled by a new service instance, works on this loaded playlist.
            			currentPlaylist = playlist;
            			broadcast.putExtra(EXTRA_FILENAME, filename);
            			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            			broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                	broadcastPlaylistNotLoaded(filename);
                }
        		
        		/*
        		 * Stop the service.
        		 */
        		return;
        		
            } else if (ACTION_EXPAND.equals(action)) {
            	/*
            	 * Set the status to "expanding playlist"
            	 */
                setStatus(PlaylistStatus.EXPANDING);
                
                /*
                 * Local reference to the current playlist; the expanded playlist is built as a new one.
                 */
                Playlist playlistCopy = currentPlaylist;
                if (playlistCopy == null) {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
            		return;
                }
                // The id is captured so that later error broadcasts can name the playlist even
                // after currentPlaylist changes.
                String playlistId = playlistCopy.id;
                
            	/*
            	 * Get extras.
            	 */
                Playlist playlist = null;
            	// All four array ids must be supplied. 0 is not a valid resource id, and
            	// getStringArray throws for it.
            	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
				// An empty filename turns off saving. A null filename still lets the flag through,
				// and savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = ("".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
            	
                /*
                 * Expand the playlist.
                 */
                if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
                	return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        /*
                         * Create a new Playlist by duplicating the fields of the currentPlaylist,
                         * and adding files, titles, descriptions and track types defined in arrays.
                         */
                    	builder = new Playlist.PlaylistBuilder(playlistCopy.id, playlistCopy.name);
                    	if (builder != null) {
                    		String[] files = resources.getStringArray(filesResId);
                    		String[] titles = resources.getStringArray(titlesResId);
                    		String[] descriptions = resources.getStringArray(descriptionsResId);
                    		String[] trackTypes = resources.getStringArray(trackTypesResId);
                    		Playlist.PlaylistBuilder playlistBuilder = builder;
                    		playlistBuilder.title = playlistCopy.title;
                    		playlistBuilder.author = playlistCopy.author;
                    		playlistBuilder.description = playlistCopy.description;
                    		playlistBuilder.image = playlistCopy.image;
                    		playlist = playlistBuilder.addTracks(files, titles, descriptions, trackTypes).build();
                    	}
                    }
                }
                

                // The builder may have been cancelled during build, in which case any result is
                // dropped.
                if ((builder != null) && builder.isCancelled()) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
            		return;
                }

                if (playlist != null) {
            		setStatus(PlaylistStatus.EXPANDED);
                    
                    /*
                     * Notify the AudioService, passing the playlist that was expanded.
                     */
                    AudioService.onPlaylistExpanded(playlist);
                    
                    /*
                     * Broadcast that the playlist has been expanded.
                     */
                    if (playlist != null) {
            			Intent broadcast = new Intent();
            			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            			// The expanded playlist replaces the static one, so a following SAVE
            			// writes the expanded version.
            			currentPlaylist = playlist;
            			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            			broadcastManager.sendBroadcast(broadcast);
                    }
                    
                    /*
                     * Optionally save the expanded playlist to disk.
                     */
                    if (saveAfterExpanding) {
                		savePlaylist(playlist, filename);
                    }
                } else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, playlistId);
                }
            	
                /*
                 * Stop the service.
                 */

                return;
            } else if (ACTION_SAVE.equals(action)) {
            	setStatus(PlaylistStatus.SAVING);
        		// This saves whatever playlist is held statically. If there is none, the outcome
        		// is ERROR_SAVING.
        		savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        		return;
            } else if (ACTION_CANCEL.equals(action)) {
            	/*
            	 * Take no action.
            	 * onStartCommand will cancel any current operation and stop the service.
            	 */
            	return;
            }
        }
    }
    
    
    /**
     * Cancel any current operations and stop the service if ACTION_CANCEL was issued.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
    	if (intent != null) {
    		// This runs on the main thread before the intent is queued, so a cancel reaches the
    		// load, expansion or save already running on the worker thread. Handling it in
    		// onHandleIntent would only happen after that work had finished.
    		if (ACTION_CANCEL.equals(intent.getAction())) {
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
    	// The superclass queues the intent for onHandleIntent, including ACTION_CANCEL, which does
    	// nothing there.
    	return super.onStartCommand(intent, flags, startId);
    }
    

    
    /*
     * Saves a playlist to private storage.
     * 
     * @param playlist	The playlist to be saved.
     * @param filename	The filename used for storage.
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	if ((playlist != null) && (filename != null) && !"".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
        	
            // The field is replaced before saving so that onDestroy and a cancel can see that a
            // save is in progress.
            store = new Playlist.PlaylistStore(playlist);
            if (store != null) {
                try {
					store.save(this, filename);
			    	setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
    	}
    	// Reached on a null playlist, a null or empty filename, or an IOException.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }
    
    /*
     * Saves a playlist status to shared preferences, and sets the in-memory status field.
     * 
     * @param status	The current playlist status.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
        // commit writes synchronously, so the persisted status is in place before any broadcast
        // that follows. The static is... helpers read only this persisted value.
        saveStatus(KEY_STATUS, status);
    }

	
    /*
     * Loads a playlist from private storage.
     * 
     * @param filename			The filename used when loading the playlist.
     * @param maxAgeMillisecs	The maximum age of the cached playlist, in milliseconds.
     * @return					The restored playlist, or null if there was a problem.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
        
        store = new Playlist.PlaylistStore();
        if (store != null) {
            try {
				long timeNow = System.currentTimeMillis();

				store.load(this, filename);
                // A cancelled store falls through both branches, leaving the status at LOADING and
                // returning null. The caller then reports CANCELLED_LOADING.
                if (!store.isCancelled() && !store.hasFailed()) {
				    long ageMillisecs = timeNow - store.timestamp;
				    // A max age of zero or less accepts any age. Otherwise the age must lie
				    // between 0 and the limit. For example, a playlist saved 2 hours ago gives
				    // 7,200,000 ms, which is within the one-day limit of 86,400,000 ms and so is
				    // FRESH. A timestamp in the future gives a negative age and is STALE.
				    if ((maxAgeMillisecs <= 0) || ((ageMillisecs >= 0) && (ageMillisecs <= maxAgeMillisecs))) {
	                	playlist = store.toPlaylist(this);
                		setStatus(PlaylistStatus.FRESH);
	    				// The service is notified only for a fresh playlist. A stale one returns
	    				// null and is reported as not loaded.
	    				AudioService.onPlaylistLoaded(playlist);
				    } else {
                		setStatus(PlaylistStatus.STALE);
				    }
                } else if (store.hasFailed()) {
				    setStatus(PlaylistStatus.ERROR_LOADING);
                }
			} catch (FileNotFoundException e) {
        		// A missing file is recorded as its own status, separate from a read error, and is
        		// reported through the not-loaded broadcast.
        		setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }

        return playlist;
    }

    
    /*
     * Broadcasts that a playlist has been saved.
     * 
     * @param filename		The filename used to save the playlist.
     */
    private void broadcastSaved(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
    }
    
    
    /*
     * Broadcasts that a playlist has NOT been loaded.
     * 
     * @param filename		The filename used to load the playlist.
     */
    private void broadcastPlaylistNotLoaded(String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell NOT_FOUND, STALE and ERROR_LOADING apart.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcast);
    }
    
    
    /*
     * Broadcasts an error.
     * 
     * @param filename		The filename used to load the playlist.
     * @param playlistId	The unique playlist ID.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status set just before this call explains which operation failed. The filename and
		// id are added only when they are known.
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcast);
    }
    

    
    /*
     * Save a status to shared preferences.
     */
    private void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_MANAGER, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
            	editor.putString(key, value.name());
                editor.commit();
            }
        }
    }

}
