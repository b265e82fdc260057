/*
 * Loads a playlist from a file, expands the current playlist with track data read from
 * string-array resources, and saves a playlist to a file, one request at a time on the
 * IntentService worker thread. Each outcome is announced through a local broadcast whose action
 * starts with getActionPrefix(). The static currentPlaylist carries the playlist from one request
 * to the next, so EXPAND and SAVE act on whatever the last LOAD, EXPAND or setCurrentPlaylist left
 * there. Progress is written to SharedPreferences as well as to a field, so other components can
 * query it through the static helpers even when the service is not running.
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

public class Audioplayer_1580021516_076ceec021_PlaylistManager extends IntentService {

    /**
     * Static, so it outlives any one service instance. It is replaced after a successful LOAD or
     * EXPAND, or by setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    static private Playlist currentPlaylist;

    private LocalBroadcastManager broadcaster;

    /**
     * Mirrors the value persisted by setStatus. It is volatile because the worker thread writes it
     * and onDestroy on the main thread reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by a CANCEL intent and polled by the worker thread in onHandleIntent.
     */
    private volatile boolean cancelled;
    /**
     * Holds the store of the load or save that ran most recently, so a cancel arriving on the main
     * thread can mark that store CANCELLED.
     */
    private volatile Playlist.PlaylistStore store;
    /**
     * Holds the builder of the expansion that ran most recently, so a cancel can reach it while
     * build() is running.
     */
    private volatile Playlist.PlaylistBuilder expander;
    
    // Default maximum playlist age: one day.
    private static final long PLAYLIST_MAX_AGE = 1000 * 60 * 60 * 24;

    /**
     * Every request action and broadcast action is this prefix plus a suffix, e.g. the load
     * request is prefix + "action.LOAD".
     */
    public static String getActionPrefix() { 
    	return "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580021516_076ceec021.PlaylistManager.";
    }

    /**
     * A max age of 0 disables the staleness test in loadPlaylist, which applies only when the age
     * is > 0. PLAYLIST_MAX_AGE is used only when the extra is absent.
     */
    static Intent createLoadIntent(Context context, String file) {
		Intent i =  new Intent(Audioplayer_1580021516_076ceec021_PlaylistManager.getActionPrefix() + "action.LOAD",
                null, context, Audioplayer_1580021516_076ceec021_PlaylistManager.class);
        i.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", file); 
        i.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
	}

    static Playlist getCurrentPlaylist() { return currentPlaylist; }
    
    static void setCurrentPlaylist(Playlist playlist) 
    	{ currentPlaylist = playlist; }


    /**
     * Reads the persisted status rather than the field, so it reflects the last status any
     * instance wrote, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus existingStatus = readStatus(wrapper);
        return existingStatus == PlaylistStatus.LOADING  
        	|| existingStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus existingStatus = readStatus(wrapper);
        return existingStatus == PlaylistStatus.SAVING 
    		|| existingStatus == PlaylistStatus.EXPANDING;
    }

    public Audioplayer_1580021516_076ceec021_PlaylistManager() {
        super("Audioplayer_1580021516_076ceec021_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Runs on the main thread before the intent is queued, so a CANCEL takes effect while a
    	// long load or expansion is still running on the worker. The intent is still handed to
    	// super, and onHandleIntent later ignores it.
    	if (intent != null) {
		    final String action = intent.getAction();
		    if (action != null && 
		    	(getActionPrefix() + "action.CANCEL").equals(action)) {
		    	cancelled = true;
		    	if (store != null)          
		    		store.state = Playlist.PlaylistStore.State.CANCELLED;
		    	if (expander != null) 
		    		expander.cancel();
		    	stopSelf();
		    }
		}

    	return super.onStartCommand(intent, flags, startId);
    }

	@Override
    public void onDestroy() {
		// While the status is SAVING the store is left alone, so a save in progress is not marked
		// cancelled when the service is destroyed.
		if (status != PlaylistStatus.SAVING && store != null 
			&& (store.isLoading() || store.isSaving()))
            store.state = Playlist.PlaylistStore.State.CANCELLED;
		if (expander != null && (expander.isPreparing() || expander.isExpanding()))
			expander.cancel();

		super.onDestroy();
	}

	@Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored here and leaves the stored status unchanged.
        if (intent == null) return;

        final String action = intent.getAction();
        if ((getActionPrefix() + "action.LOAD").equals(action)) {
        	// LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
        	// request, including the validation below.
        	setStatus(PlaylistStatus.LOADING);
        	String filename = intent.getStringExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME");
        	long maxAgeMillisecs = intent.getLongExtra(
    			"com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS", PLAYLIST_MAX_AGE);
        	if (filename == null || "".equals(filename)) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
        		return;
        	}
        	// A cancel takes priority over the result: even a successfully loaded playlist is
        	// discarded, and the status becomes CANCELLED_LOADING.
        	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        	if (cancelled || (store != null && store.isCancelled()) 
        		|| (expander != null && expander.isCancelled())) {
        		setStatus(PlaylistStatus.CANCELLED_LOADING);
        		broadcastError(filename, null);
        		return;
        	} 
        	// The STATUS extra carries the reason loadPlaylist set (STALE, NOT_FOUND,
        	// ERROR_LOADING and so on), so receivers can tell the failures apart.
        	if (playlist == null) {
	        	Intent resultIntent = new Intent();
	    		resultIntent.setAction(getActionPrefix() 
	    			+ "broadcast.PLAYLIST_NOT_LOADED");
	    		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    		resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS", status.name());
	    		resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", filename);
	    		broadcaster.sendBroadcast(resultIntent);
	    		return;
        	} 
        	if (playlist != null) {
            	// Notify listeners that the playlist has been loaded.            	
            	Intent resultIntent = new Intent();
        		resultIntent.setAction(getActionPrefix() 
        			+ "broadcast.PLAYLIST_LOADED");
        		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is replaced before the broadcast goes out, so a receiver calling
                // getCurrentPlaylist sees the new playlist.
                currentPlaylist = playlist;
                resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", filename);
                resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID", 
                	playlist.id);
            	broadcaster.sendBroadcast(resultIntent);
            }
        } else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
            // When there was no prior load and no call to setCurrentPlaylist, this is null and the
            // request ends in ERROR_EXPANDING, with neither a filename nor an id in the broadcast.
            Playlist originalPlaylist = currentPlaylist;
            if (originalPlaylist != null) {
            	// Read the resource IDs of the track data.
                String originalPlaylistId = originalPlaylist.id;
				int filesResId = intent.getIntExtra(
					"com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra(
					"com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra(
					"com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra(
					"com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String targetFilename = intent.getStringExtra(
					"com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME");
				// Saving happens only when the flag is set and the filename is not empty. A null
				// filename passes this test, and savePlaylist then rejects it with ERROR_SAVING.
				boolean save = 
					!"".equals(targetFilename) 
					&& intent.getBooleanExtra(
						"com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				// Expand the playlist. 
		        Playlist expandedPlaylist = null;
                // This cancel check runs before any resources are read.
                if (cancelled) { 
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, originalPlaylist.id);
                	return;
                } else {
	                expandedPlaylist = expandPlaylistFromResIds(
                		originalPlaylist, filesResId, titlesResId, 
                		descriptionsResId, trackTypesResId); 
                }
                // expander.cancel() may run on the main thread during build(), so the builder's
                // own flag is checked after expansion finishes.
                if (expander != null && expander.isCancelled()) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, originalPlaylistId);
                	return;
                }
                if (expandedPlaylist != null) {
            		// EXPANDED is persisted and AudioService is notified before listeners receive
            		// the broadcast.
            		setStatus(PlaylistStatus.EXPANDED);
            		AudioService.onPlaylistExpanded(expandedPlaylist);
	            	// Notify listeners that the playlist has been expanded.  
                    if (expandedPlaylist != null) {
	                	Intent resultIntent = new Intent();
	            		resultIntent.setAction(getActionPrefix() 
	            			+ "broadcast.PLAYLIST_EXPANDED");
	            		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                    // Replacing currentPlaylist here means a later SAVE request writes the
	                    // expanded version.
	                    currentPlaylist = expandedPlaylist;
	                    resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID", 
	                                    	expandedPlaylist.id);
	                	broadcaster.sendBroadcast(resultIntent);
                    }
                    if (save && expandedPlaylist != null && save) {
                    	// The status moves on from EXPANDED to SAVING and then to SAVED or
                    	// ERROR_SAVING, and a PLAYLIST_SAVED or ERROR broadcast follows the
                    	// PLAYLIST_EXPANDED one.
                    	savePlaylist(expandedPlaylist, targetFilename);
                    }
                } else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING); 
		        	broadcastError(null, originalPlaylistId);
                }
            } else {
            	setStatus(PlaylistStatus.ERROR_EXPANDING); 
	        	broadcastError(null, null);
            }
        } else if ((getActionPrefix() + "action.SAVE").equals(action)) { 
        	setStatus(PlaylistStatus.SAVING);
        	// Writes currentPlaylist. If it is null, or the filename is missing or empty, the
        	// result is ERROR_SAVING.
        	savePlaylist(currentPlaylist,
        		intent.getStringExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME"));
        } else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
        	// Cancelling is handled in onStartCommand.
        }
	}

	/**
	 * Returns null when the load is cancelled, fails, is stale, finds no file or throws an
	 * IOException, and the status written along the way tells which. On a cancel the status is
	 * left as LOADING for onHandleIntent to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		
		// The store goes into the field before load() starts, so onStartCommand can cancel it
		// mid-load.
		store = new Playlist.PlaylistStore();
		if (store == null)
			return result;
		
        try {
	    	// Reference time is taken before the load, so the time spent reading does not count
	    	// toward the age.
	    	final long referenceTime = System.currentTimeMillis();
	    	store.load(this, filename);
	    	if (store.hasFailed())
	    		setStatus(PlaylistStatus.ERROR_LOADING);
	    	if (store.isCancelled() || store.hasFailed())
	    		return result;
	        // Example: saved with a timestamp of 1,000 and loaded at 86,401,001 with the default
	        // limit gives an age of 86,400,001, which is more than 86,400,000, so STALE. A future
	        // timestamp gives a negative age, which also counts as stale.
	        final long playlistAge = referenceTime - store.timestamp;
	
			if (maxAgeMillisecs > 0 
	            && (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
	            // Too old ...
	            setStatus(PlaylistStatus.STALE);
	            return null;
	        }
			// Return as playlist, if possible.
			result = store.toPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
	        AudioService.onPlaylistLoaded(result);
		} catch (FileNotFoundException fnfe) {
    		setStatus(PlaylistStatus.NOT_FOUND);
    	} catch (IOException ioe) {
    		ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
    	return result;
	}

	/**
	 * The parameter shadows the static field, so whatever is passed in is saved, not necessarily
	 * currentPlaylist.
	 */
	private void savePlaylist(Playlist currentPlaylist, String targetFilename) {
    	if (currentPlaylist == null || targetFilename == null 
			|| "".equals(targetFilename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(targetFilename, null);
    		return;
    	}
    	setStatus(PlaylistStatus.SAVING);
		// The store is replaced so onStartCommand can cancel the save. onDestroy skips it while
		// the status is SAVING.
		store = new Playlist.PlaylistStore(currentPlaylist);
    	if (store == null)
    		return;
		try {
			store.save(this, targetFilename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(targetFilename);
			return;
		} catch (IOException e) {
			e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(targetFilename, null);
		}		
	}


    /**
     * The builder keeps the original id and name and copies the description, author, image path
     * and category. addTracks then receives the four resource arrays, which are expected to be
     * parallel.
     */
    private Playlist expandPlaylistFromResIds(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
    	
    	Playlist result = null;
    	
        if (playlist == null) 
        	return result;

        Resources resources = getResources();
        if (resources == null) 
        	return result;

    	// Construct the target playlist, give it an ID, pin the aggregate properties 
    	// and add the expanded tracks.
        String playlistId = playlist.id;
        String playlistName = playlist.name;
        // Stored in the field before the arrays are read, so a cancel can reach the builder during
        // addTracks and build.
        expander = new Playlist.PlaylistBuilder(playlistId, playlistName); 
        if (expander == null)
        	return result;

        String[] files = resources.getStringArray(filesResId);
        String[] titles = resources.getStringArray(titlesResId);
        String[] descriptions = resources.getStringArray(descriptionsResId);
        String[] trackTypes = resources.getStringArray(trackTypesResId);

        expander.description = playlist.description;
        expander.author = playlist.author;
        expander.imagePath = playlist.imagePath;
        expander.category = playlist.category;

        return expander.addTracks(files, titles, descriptions, trackTypes).build();
	}

	/**
	 * Updates the field for onDestroy and the preferences for readStatus; every status change goes
	 * through here.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		storeStatus("STATUS", status);
	}

    private void broadcastPlaylistSaved(String targetFilename) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(getActionPrefix() 
			+ "broadcast.PLAYLIST_SAVED");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", targetFilename);
		broadcaster.sendBroadcast(resultIntent);
	}

	/**
	 * STATUS always carries the current status name. FILENAME and PLAYLIST_ID are added only when
	 * they are non-null.
	 */
	private void broadcastError(String usedFilename, String playlistId) {
		Intent resultIntent = new Intent();
		resultIntent.setAction(getActionPrefix() 
			+ "broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS", status.name());
		if (usedFilename != null)
			resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", usedFilename);
		if (playlistId != null)
			resultIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		broadcaster.sendBroadcast(resultIntent);
	}

	private void storeStatus(String name, PlaylistStatus valueToStore) {
    	SharedPreferences settings = getSharedPreferences(
			"com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580021516_076ceec021.PlaylistManager", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null)
			{
				editor.putString(name, valueToStore.name());
		        // commit() writes synchronously, so a readStatus that follows from another
		        // component sees the new value.
		        editor.commit();
			}
		}
    }

	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise it returns the enum constant
	 * named by the stored string.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences settings = 
    		wrapper.getSharedPreferences(
    			"com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580021516_076ceec021.PlaylistManager", MODE_PRIVATE);
    	if (settings != null) {
    		if (settings.contains("STATUS")) {
    			String statusAsString = 
    				settings.getString("STATUS", 
    				PlaylistStatus.UNKNOWN.name());
    			result = PlaylistStatus.valueOf(statusAsString);
    		}						
    	}					
    	return result;
	}

}
