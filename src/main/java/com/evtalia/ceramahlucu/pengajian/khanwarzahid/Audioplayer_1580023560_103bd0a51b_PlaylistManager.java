/*
 * Runs playlist jobs on an IntentService worker thread: loading a stored playlist file, expanding
 * the current playlist from string-array resources, and saving it. Each outcome is reported to
 * AudioService and through local broadcasts. Each step also writes a status name to private
 * SharedPreferences, so the static query methods can answer without a running service. The static
 * loadedPlaylist is shared across service instances: loading or expanding sets it, and expanding
 * and saving read it. Cancel intents are handled in onStartCommand on the main thread, so they
 * reach a job that is already running through the volatile flag and task fields.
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

public class Audioplayer_1580023560_103bd0a51b_PlaylistManager extends IntentService
{
	/**
	 * Every ACTION_ and BROADCAST_ string below begins with this prefix; the EXTRA_ keys use a
	 * shorter prefix and do not.
	 */
	private static final String ACTION_PREFIX = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.";
	private static final String ACTION_LOAD = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.action.CANCEL";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String EXTRA_FILENAME = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Preference file holding one key, PREF_STATUS, whose value is a PlaylistStatus name;
	 * getStatus turns it back into a constant with valueOf.
	 */
	private static final String PLAYLIST_PREFERENCES = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580023560_103bd0a51b.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	/**
	 * Static so it outlives a single service instance; the EXPAND and SAVE actions both work on
	 * whatever is stored here.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Holds the store for the current read or write; volatile because onStartCommand and onDestroy
	 * change its state on the main thread while onHandleIntent uses it on the worker thread.
	 */
	private volatile Playlist.PlaylistStore loadTask;
	private volatile Playlist.PlaylistBuilder expandTask;
	/**
	 * Set only when a cancel intent arrives; nothing here clears it, so it stays true for the rest
	 * of this instance.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Mirrors the last value persisted by setStatus; the error and not-loaded broadcasts copy its
	 * name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1580023560_103bd0a51b_PlaylistManager()
	{
		super("Audioplayer_1580023560_103bd0a51b_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept a file of any age; without this extra,
	 * onHandleIntent would fall back to one day.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1580023560_103bd0a51b_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L); 
		return(intent);
	
	}
	
	/**
	 * Returns a playlist only when the read succeeds and the file is fresh, and null in every
	 * other case. The age is the start time minus the store's timestamp. With maxage 86,400,000, a
	 * file written 90,000,000 ms earlier is marked STALE and yields null. A timestamp in the
	 * future gives a negative age, which is also STALE unless maxage <= 0. On cancellation no
	 * status is set here; the caller detects it.
	 */
	private Playlist loadPlaylist(String filename, long maxage)
	{
		Playlist playlist = null;
		loadTask = new Playlist.PlaylistStore();
		if(loadTask != null)
		{
			try
			{
				// Taken before the read, so the time spent reading does not add to the file's age.
				long time = System.currentTimeMillis();
				loadTask.read(this, filename);
				if(! loadTask.isCancelled())
				{
					if(! loadTask.isFailed())
					{
						long age = time - loadTask.timestamp;
						
						if(( maxage <= 0L ) || (( age>= 0L ) && ( age <= maxage )))
						{
							playlist = loadTask.toPlaylist(this);
							setStatus(PlaylistStatus.FRESH);    
							// AudioService receives the playlist before onHandleIntent sends the
							// loaded broadcast.
							AudioService.onPlaylistLoaded(playlist);
						}
						else 
						{
							setStatus(PlaylistStatus.STALE);		//file older than maxage
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			}
			catch(FileNotFoundException fnfe)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			} 
		}
		return(playlist);
	}
	
	/**
	 * Reads the persisted status, so any component with a context can query it. Returns UNKNOWN
	 * when the key has never been written. A stored string that names no current constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_PREFERENCES, MODE_PRIVATE);
		if((prefs != null) && (prefs.contains(PREF_STATUS)))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return(status);
	}
	
	public static String getActionPrefix()
	{
		return(ACTION_PREFIX);
	}
	
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException all fall through to
	 * ERROR_SAVING and an error broadcast carrying the filename, which may be null. Replacing
	 * loadTask here means a cancel intent arriving during the write targets this store.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if((playlist != null) && (filename != null) && (!"".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);		
			loadTask = new Playlist.PlaylistStore(playlist);
			if(loadTask == null)
			{
				return;
			}
			
			try
			{
				loadTask.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit in saveStatus is synchronous, so once this returns, getStatus from another component
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(PREF_STATUS, status);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void saveStatus(String key, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_PREFERENCES, MODE_PRIVATE);
		if(prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null)
			{
				editor.putString(key, status.name());
				editor.commit();
			}
		}	
	}
	
	/**
	 * The status extra is read from this.status, so callers must call setStatus before this.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if(filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist()
	{
		return(loadedPlaylist);
	}
	
	static boolean isExpanding(ContextWrapper wrapper)
	{
		return(getStatus(wrapper) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts as loading here, and isSaving also counts it as saving.
	 */
	static boolean isLoading(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}
	
	static boolean isSaving(ContextWrapper wrapper)
	{
		PlaylistStatus status = getStatus(wrapper);
		return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}
	
	
	/****************************************************************************************
	 OVERRIDE METHODS:
	 ****************************************************************************************/
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Must be set before any broadcast; onCreate runs before onStartCommand and
		// onHandleIntent.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// While the status is SAVING, the store is left alone so a write in progress is not marked
		// cancelled. The builder is cancelled in either case.
		if(status != PlaylistStatus.SAVING)
		{
			if(loadTask != null)
			{
				if((loadTask.isRunning()) || (loadTask.isPending()))
				{
					loadTask.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}
			}
		}
		
		if(expandTask != null) 
		{
			if((expandTask.isRunning()) || (expandTask.isPending()))
			{
				expandTask.cancel();
			}
		}
				
        super.onDestroy();
	}
	
   
    
	/**
	 * Runs on the worker thread, one queued intent at a time, and dispatches on the action.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Resources res;
		
		if(intent != null)
		{
			Playlist playlist = null;
			String action = intent.getAction();
			if(ACTION_LOAD.equals(action))
			{	
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The fallback is 24*60*60*1000 = 86,400,000 ms (one day) and applies only when
				// the extra is absent.
				long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				
				if(( filename == null ) || ( "".equals(filename) ))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{	
					playlist = loadPlaylist(filename, maxage);
					// Cancellation counts from any of three sources. That includes an expandTask
					// left cancelled by an earlier expand in this instance.
					if(cancelled || ((loadTask != null) && (loadTask.isCancelled())) || ((expandTask != null) && (expandTask.isCancelled())))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);  //loading cancelled
					}
					else if(playlist != null)
					{
						sendPlaylistLoadedBroadcast(filename, playlist);
					}
					else 
					{
						// Covers the STALE, NOT_FOUND and ERROR_LOADING outcomes; the status extra
						// tells receivers which one applied.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, this.status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notLoadedIntent);
					}
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{	
				setStatus(PlaylistStatus.EXPANDING);
					
				// Expanding needs a playlist already set by a load, an earlier expand or
				// setLoadedPlaylist; otherwise it ends with ERROR_EXPANDING and no ids in the
				// broadcast.
				playlist = loadedPlaylist;
				if(playlist != null)
				{
				    String playlistId = playlist.id;
				    Playlist sourcePlaylist = playlist;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		            int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		            String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
		            // A null filename passes this test because "".equals(null) is false. With the
		            // flag true, savePlaylist then rejects the null name and reports ERROR_SAVING
		            // after the expansion succeeds.
		            boolean saveAfterExpanding = (! "".equals(playlistFilename)) &&    
		            		intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		            
					if(cancelled)
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);  //expansion cancelled
						return;
					}
					else if(playlist != null)
					{
						res = getResources();
						if(res != null)
						{
							// The new playlist keeps the source's id, name and metadata but takes
							// its tracks only from the four string arrays.
							expandTask = new Playlist.PlaylistBuilder(playlist.id, playlist.name);
							if(expandTask != null)
							{
								// Each resource id defaults to 0 when its extra is missing, and
								// getStringArray throws Resources.NotFoundException for an id that
								// does not exist, so callers must supply all four.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expandTask.description = playlist.description;
								expandTask.author = playlist.author;
								expandTask.imageUrl = playlist.imageUrl;
								expandTask.category = playlist.category;
								playlist = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
								}
							else 
							{
								playlist = null;
							}
						}
						else 
						{
							playlist = null;
						}
					} 
					else 
					{
						playlist = null;
					}
						
					// Checked after the build as well, so a cancel arriving mid-build discards the
					// result instead of publishing it.
					if((expandTask != null) && (expandTask.isCancelled()))
					{
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);  //expansion cancelled
					}
					else if(playlist != null)
                    {
					    // The order is status, then AudioService, then the broadcast (which
					    // replaces loadedPlaylist), then the optional save of the expanded
					    // playlist.
					    setStatus(PlaylistStatus.EXPANDED);
				        AudioService.onPlaylistExpanded(playlist);
                        sendPlaylistExpandedBroadcast(playlist);
                        if((playlist != null) && (saveAfterExpanding))
                        {
                            savePlaylist(playlist, playlistFilename);
                        }
                    }
					else 
					{
						playlist = null;
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else 
				{
					playlist = null;
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if(ACTION_SAVE.equals(action))
            {   
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever loadedPlaylist currently holds; savePlaylist sets SAVING again
                // and reports its own result.
                savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
             }
			else if(ACTION_CANCEL.equals(action))
			{	
			//this section handled in onStartCommand()
			}				
		}
	}
	
	
    /**
     * Stores the playlist before broadcasting, so receivers that call getLoadedPlaylist get the
     * new one.
     */
    private void sendPlaylistLoadedBroadcast(String filename, Playlist playlist)
    {
        if(playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }
	   
	   
    /**
     * Like the loaded broadcast, this updates loadedPlaylist first; it sends only the id, not a
     * filename.
     */
    private void sendPlaylistExpandedBroadcast(Playlist playlist)
    {
        Intent intent;
        
        if(playlist != null)
        {
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(intent);
        }
    }	
	
	
	
	/**
	 * Runs on the main thread as each intent arrives, before the parent queues it. A cancel can
	 * therefore reach the job that is running instead of waiting behind it. The cancel intent is
	 * still passed to super, so it is queued and later does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			if(ACTION_CANCEL.equals(intent.getAction()))
			{	
				cancelled = true;
				if(loadTask != null)
				{
					loadTask.state = Playlist.PlaylistStore.StoreState.CANCELLED;
				}
				if(expandTask != null)
				{
					expandTask.cancel();
				}
				stopSelf();
			}				
		}
		return(super.onStartCommand(intent, flags, startId));
	}
}
