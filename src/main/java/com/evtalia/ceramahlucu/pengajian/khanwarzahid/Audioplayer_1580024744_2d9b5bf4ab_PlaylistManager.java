/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while a cancel request is acted on as soon as it arrives. A load reads a stored playlist file,
 * rejects it when it is older than an allowed age, and makes the result the static current
 * playlist. An expand builds a new playlist from that current playlist plus track data from
 * string-array resources, and may save it straight away. A save writes the current playlist to a
 * file. Every step records a status in SharedPreferences for other components to poll, and results
 * go out as local broadcasts.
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

public class Audioplayer_1580024744_2d9b5bf4ab_PlaylistManager
  extends IntentService
{
  /**
   * Shared start of the action names built below; the extra keys use a shorter prefix, so they do
   * not begin with this string.
   */
  public static String getPrefix()
  {
    return "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab" + ".PlaylistManager.";
  }
  private static final String PREFS_NAME = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager";
  /**
   * Static, so it outlives a single service instance and can be read through the getters; it is
   * replaced only by a successful load or expand.
   */
  private static Playlist currentPlaylist;
  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread and mark these objects
   * cancelled while the worker thread is still using them.
   */
  private volatile Playlist.PlaylistStore playlistStore;
  private volatile Playlist.PlaylistBuilder playlistBuilder;
  private volatile boolean cancelled;
  /**
   * In-memory copy of the status, used in broadcast extras and by onDestroy; setStatus also writes
   * the persisted copy.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1580024744_2d9b5bf4ab_PlaylistManager()
  {
    super("Audioplayer_1580024744_2d9b5bf4ab_PlaylistManager");
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  /**
   * Reads the persisted status, so callers need no running service instance; with no stored key
   * the answer is UNKNOWN. The stored string is the enum name written by putStatus, and valueOf
   * maps it back.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    SharedPreferences sharedPreferences = wrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    if ((sharedPreferences != null) && (sharedPreferences.contains("STATUS")))
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return playlistStatus;
  }

  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus playlistStatus = getStatus(wrapper);
    return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
  }
 
  static Intent createLoadIntent(Context context, String fileName)
  {
    Intent intent = new Intent("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.action.LOAD", null, context, Audioplayer_1580024744_2d9b5bf4ab_PlaylistManager.class);
    intent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", fileName);
    // A max age of 0 turns off the staleness check in loadPlaylist, so a load started here accepts
    // a file of any age.
    intent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A running save is left to finish, so a written file is not cut off; only a load in progress
    // is marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.playlistStore != null) && ((this.playlistStore.isPending()) || (this.playlistStore.isRunning())))
      this.playlistStore.state = Playlist.PlaylistStore.State.CANCELLED;
    if ((this.playlistBuilder != null) && ((this.playlistBuilder.isPending()) || (this.playlistBuilder.isRunning())))
      this.playlistBuilder.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.action.LOAD".equals(action))
      {
        // The status moves to LOADING before any checks, so pollers see work has started even if
        // it fails at once.
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME");
        // If the extra is missing, the default is 86400000 ms, which is 24 hours.
        long maxAge = intent.getLongExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((fileName == null) || ("".equals(fileName)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }
        Playlist loadedPlaylist = loadPlaylist(fileName, maxAge);
        // Checked before the null result, so a cancelled load is reported as CANCELLED_LOADING
        // rather than as not loaded.
        if ((this.cancelled) || ((this.playlistStore != null) && (this.playlistStore.isCancelled())) || ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled())))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }
        if (loadedPlaylist == null)
        {
          Intent notLoadedIntent = new Intent();
          notLoadedIntent.setAction("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The status was set inside loadPlaylist (NOT_FOUND, STALE or ERROR_LOADING), so
          // receivers learn why nothing was loaded.
          notLoadedIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS", this.status.name());
          notLoadedIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", fileName);
          this.broadcastManager.sendBroadcast(notLoadedIntent);
          return;
        }
        if (loadedPlaylist != null)
        {
          Intent loadedIntent = new Intent();
          loadedIntent.setAction("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.broadcast.PLAYLIST_LOADED");
          loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = loadedPlaylist;
          loadedIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", fileName);
          loadedIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID", loadedPlaylist.id);
          this.broadcastManager.sendBroadcast(loadedIntent);
          return;
        }
      }
      else if ("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expanding needs a current playlist from an earlier load or from setCurrentPlaylist;
        // without one the request fails with ERROR_EXPANDING.
        Playlist sourcePlaylist = currentPlaylist;
        if (sourcePlaylist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        // Captured now so the error broadcasts below can still name the source playlist.
        String playlistId = sourcePlaylist.id;
        int filesResId = intent.getIntExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILES_RES_ID", 0);
        int titlesResId = intent.getIntExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TITLES_RES_ID", 0);
        int descriptionsResId = intent.getIntExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int trackTypesResId = intent.getIntExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String fileName = intent.getStringExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME");
        boolean saveAfterExpanding = false;
        // A null file name also passes this check; savePlaylist then rejects it and reports
        // ERROR_SAVING.
        if (!"".equals(fileName))
        {
          saveAfterExpanding = intent.getBooleanExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        }
        Playlist expandedPlaylist;
        if (this.cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, sourcePlaylist.id);
          expandedPlaylist = null;
          return;
        }
        else if (sourcePlaylist != null)
        {
          Resources resources = getResources();
          if (resources != null)
          {
            // Stored in the field so that a cancel on the main thread can reach the builder while
            // tracks are being added.
            this.playlistBuilder = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
            if (this.playlistBuilder != null)
            {
              String[] files = resources.getStringArray(filesResId);
              String[] titles = resources.getStringArray(titlesResId);
              String[] descriptions = resources.getStringArray(descriptionsResId);
              String[] trackTypes = resources.getStringArray(trackTypesResId);
              Playlist.PlaylistBuilder builder = this.playlistBuilder;
              builder.createdTime = sourcePlaylist.createdTime;
              builder.author = sourcePlaylist.author;
              builder.description = sourcePlaylist.description;
              builder.imageUrl = sourcePlaylist.imageUrl;
              // The four arrays are read as parallel lists, one entry per track, and the metadata
              // is copied from the source so only the tracks change.
              expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes).build();
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
        }
        else
        {
          expandedPlaylist = null;
        }
        // Checked again after the build, because a cancel can arrive while the build is running.
        if ((this.playlistBuilder != null) && (this.playlistBuilder.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (expandedPlaylist != null)
        {
          // The status is EXPANDED before the broadcast goes out; if saving follows, it then moves
          // through SAVING to SAVED or ERROR_SAVING.
          setStatus(PlaylistStatus.EXPANDED);
          AudioService.notifyPlaylistExpanded(expandedPlaylist);
          if (expandedPlaylist != null)
          {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the source, so a later SAVE writes the expanded
            // version.
            currentPlaylist = expandedPlaylist;
            expandedIntent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
            this.broadcastManager.sendBroadcast(expandedIntent);
          }
          if (saveAfterExpanding)
          {
            savePlaylist(expandedPlaylist, fileName);
            return;
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
      }
      else
      {
        if ("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.action.SAVE".equals(action))
        {
          setStatus(PlaylistStatus.SAVING);
          savePlaylist(currentPlaylist, intent.getStringExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME"));
          return;
        }
        // cancelling is handled in onStartCommand
      }
    }
  }
 
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread before the intent is queued, so a cancel takes effect
    // while earlier work is still running instead of waiting behind it.
    if ((intent != null) && ("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      // The flag is never reset, so it stays true for the rest of this service instance's life;
      // stopSelf ends that instance.
      this.cancelled = true;
      if (this.playlistStore != null)
        this.playlistStore.state = Playlist.PlaylistStore.State.CANCELLED;
      if (this.playlistBuilder != null)
        this.playlistBuilder.cancel();
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
 
  private Playlist loadPlaylist(String fileName, long maxAge)
  {
    this.playlistStore = new Playlist.PlaylistStore();
    Playlist playlist = null;
    PlaylistStatus errorStatus;
      if (this.playlistStore != null)
    {
      try
      {
        long now = System.currentTimeMillis();
        this.playlistStore.read(this, fileName);
        if ((this.playlistStore.isCancelled()) || (this.playlistStore.hasError()))
        {
          if (this.playlistStore.hasError())
            setStatus(PlaylistStatus.ERROR_LOADING);
          playlist = null;
        }
        else
        {
          // For example, with maxAge 86400000 and a timestamp 90000000 ms before now, age is
          // 90000000, which is greater than maxAge, so the file is STALE and null is returned. A
          // timestamp later than now gives a negative age, which also counts as stale.
          long age = now - this.playlistStore.timestamp;
          if ((maxAge > 0L) && ((age < 0L) || (age > maxAge)))
          {
            setStatus(PlaylistStatus.STALE);
            playlist = null;
          }
          else
          {
            playlist = this.playlistStore.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.notifyPlaylistLoaded(playlist);
          }
        }
        // A cancelled read returns null without setting a status; the caller then sees the
        // cancellation and reports CANCELLED_LOADING.
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        // A missing file gets its own status so that receivers can tell it apart from a read
        // error.
        errorStatus = PlaylistStatus.NOT_FOUND;
      }
      catch (IOException ioException)
      {
        errorStatus = PlaylistStatus.ERROR_LOADING;
        ioException.printStackTrace();
      }
      setStatus(errorStatus);
    }
    return playlist;
  }
 
  private void savePlaylist(Playlist playlist, String fileName)
  {
    // A null playlist, a null name or an empty name skips the write and falls through to the
    // ERROR_SAVING report below.
    if ((playlist != null) && (fileName != null) && (!"".equals(fileName)))
    {
      setStatus(PlaylistStatus.SAVING);
      // Held in the field so that onDestroy can see a save is in progress and leave it running.
      this.playlistStore = new Playlist.PlaylistStore(playlist);
      if (this.playlistStore == null)
        return;
      try
      {
        this.playlistStore.write(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(fileName);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    // Reached on a failed precondition or an IOException; a null file name is left out of the
    // broadcast by broadcastError.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
 
  private void setStatus(PlaylistStatus playlistStatus)
  {
    // The in-memory field and the persisted copy are updated together, so broadcasts and getStatus
    // report the same value.
    this.status = playlistStatus;
    putStatus("STATUS", playlistStatus);
  }
 
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    // The extras carry the status name, which tells receivers which operation failed and how; the
    // file name and playlist id are added only when they are known.
    intent.setAction("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
      intent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", fileName);
    if (playlistId != null)
      intent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcastManager.sendBroadcast(intent);
  }
 
  private void broadcastPlaylistSaved(String fileName)
  {
    Intent intent = new Intent();
    // Goes through LocalBroadcastManager, so only receivers inside this app process get the saved
    // notice.
    intent.setAction("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_1580024744_2d9b5bf4ab.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.FILENAME", fileName);
    this.broadcastManager.sendBroadcast(intent);
  }
 
  private void putStatus(String key, PlaylistStatus playlistStatus)
  {
    SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString(key, playlistStatus.name());
        // commit writes synchronously, so a getStatus call made after setStatus returns reads the
        // new value.
        editor.commit();
      }
    }
  }
}
