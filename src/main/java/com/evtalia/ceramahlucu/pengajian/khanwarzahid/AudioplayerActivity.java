/*
 * Drives a screen that lists a playlist's tracks and looks up one track's info on tap. onCreate
 * registers for the manager's playlist broadcasts and starts a load of a file named after the
 * concrete class. A not-loaded reply sends an expand request; a loaded or expanded reply fills the
 * list. A tap runs DownloadSupport, whose result reaches showTrackInfo through the subclass, and
 * the closures clear pendingItem and metadataTask through the static helpers.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The flow every Audioplayer_X shares: load (or else expand and save) the player's playlist through its
 * PlaylistManager, list the track titles, and show a chosen track's info (each player's ResultListener,
 * MetadataListener, UnreadableTrack and NoTrack do the rest).
 */
public abstract class AudioplayerActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Managed dialog ids, shared with the closures that call showDialog and removeDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_PROGRESS = 3;
    static final String EXTRA_PREFIX = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.";

    private final List<AudioItem> tracks = new ArrayList<>();
    private ListView listView;
    private String playlistFile;
    /**
     * The tapped item while its lookup runs; while it is non-null, further taps are ignored.
     */
    AudioItem pendingItem;
    /**
     * Kept so onDestroy can cancel a tag read still running; the closures set it back to null.
     */
    TrackMetadataTask metadataTask;
    /**
     * Message of the track info dialog, rebuilt by setInfoText before the dialog is shown.
     */
    String infoText = "";

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched by suffix, so both PLAYLIST_LOADED and PLAYLIST_EXPANDED reach
            // the else branch and list the current playlist.
            if (intent.getAction().endsWith("PLAYLIST_NOT_LOADED")) {
                expandPlaylist();
            } else {
                showTracks(getCurrentPlaylist());
            }
        }
    };

    // the binding to the player's own PlaylistManager and closures
    abstract Intent createLoadIntent(String filename);

    abstract String getActionPrefix();

    abstract Playlist getCurrentPlaylist();

    abstract void setCurrentPlaylist(Playlist playlist);

    abstract DownloadSupport.ResultListener createResultListener(AudioItem item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setOnItemClickListener(this);
        setContentView(listView);
        // For example, Audioplayer_1580025880_eab403e77b loads
        // Audioplayer_1580025880_eab403e77b.playlist, so each player class gets its own file.
        playlistFile = getClass().getSimpleName() + ".playlist";
        IntentFilter filter = new IntentFilter();
        filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the load starts, so the manager's reply cannot be sent before a
        // receiver exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(createLoadIntent(playlistFile));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        if (metadataTask != null) {
            metadataTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Sets an empty playlist with the file name as its id as current. It then asks the manager,
     * through action EXPAND, to expand it from the four playlist array resources and save it. The
     * PLAYLIST_EXPANDED reply then refreshes the list.
     */
    private void expandPlaylist() {
        Playlist playlist = new Playlist();
        playlist.id = playlistFile;
        setCurrentPlaylist(playlist);
        // the load intent already names the manager and the file
        Intent intent = createLoadIntent(playlistFile).setAction(getActionPrefix() + "action.EXPAND");
        intent.putExtra(EXTRA_PREFIX + "FILES_RES_ID", R.array.playlist_files);
        intent.putExtra(EXTRA_PREFIX + "TITLES_RES_ID", R.array.playlist_titles);
        intent.putExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions);
        intent.putExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", R.array.playlist_track_types);
        intent.putExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", true);
        startService(intent);
    }

    private void showTracks(Playlist playlist) {
        // tracks and titles are filled in the same order, so a list position indexes tracks
        // directly; a null playlist gives an empty list.
        tracks.clear();
        List<String> titles = new ArrayList<>();
        if (playlist != null) {
            for (AudioItem item : playlist.tracks) {
                tracks.add(item);
                titles.add(item.title);
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One lookup at a time: the guard is cleared here when no track info comes back, or by the
        // metadata closures.
        if (pendingItem == null) {
            pendingItem = tracks.get(position);
            showDialog(DIALOG_PROGRESS);
            new DownloadSupport(this, createResultListener(pendingItem)).execute(pendingItem.location);
        }
    }

    /** What each player's onTrackInfo does: no track file -> noTrack (toast); else its tags go to listener, or unreadable. */
    void showTrackInfo(TrackInfo info, MetadataListener listener, Runnable unreadable, Runnable noTrack) {
        // No track info: the guard is released here before the toast closure is posted to the UI
        // thread.
        if (info == null) {
            pendingItem = null;
            runOnUiThread(noTrack);
        } else {
            metadataTask = new TrackMetadataTask(listener, unreadable);
            metadataTask.execute(info.path);
        }
    }

    /** Called by each player's MetadataListener and UnreadableTrack through the player's class name. */
    static void clearPendingItem(AudioplayerActivity a) { a.pendingItem = null; }

    static void clearMetadataTask(AudioplayerActivity a) { a.metadataTask = null; }

    /** What each player's updateInfoText does: the track info dialog's text, each non-empty value on its own line. */
    void setInfoText(String... values) {
        StringBuilder text = new StringBuilder();
        for (String value : values) {
            // Null and empty values are skipped, and a newline goes only between kept values, so
            // ("A", "", null, "B") gives "A\nB".
            if (value != null && value.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(value);
            }
        }
        infoText = text.toString();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_TRACK_INFO) {
            return new AlertDialog.Builder(this).setTitle(R.string.track_info).setMessage(infoText)
                    .setPositiveButton(android.R.string.ok, null).create();
        } else if (id == DIALOG_PROGRESS) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.getting_track_info));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Managed dialogs are cached after the first showDialog, so the message is reset on every
        // show; otherwise a second track would show the first one's info.
        if (id == DIALOG_TRACK_INFO) {
            ((AlertDialog) dialog).setMessage(infoText);
        }
    }
}
