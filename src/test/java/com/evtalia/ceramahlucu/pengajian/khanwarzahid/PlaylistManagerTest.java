/*
 * Runs each of ten playlist-manager services with intents, as the player would, and checks the
 * local broadcasts they send. Each copy has its own class and action prefix, and static method
 * names that differ per copy. call therefore finds a static method by return and argument types.
 * start registers a receiver for the five broadcast actions and pauses the service's worker
 * looper, so every intent reaches onStartCommand before any is handled. It then drains the worker
 * and main loopers and tears the service down.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each PlaylistManager started with its intents, as the player (the host) starts it. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Extras keys share this one prefix in every copy; only the action prefix differs.
     */
    static final String X = "com.evtalia.ceramahlucu.pengajian.khanwarzahid.PlaylistManager.extra.";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers() {
        List<Object[]> tokens = new ArrayList<>();
        for (String token : new String[] {"1580019737_c07b636d44", "1580020611_ae70c96865", "1580021516_076ceec021",
                "1580022908_d4a77bf7de", "1580023560_103bd0a51b", "1580024088_d1bb656353", "1580024744_2d9b5bf4ab",
                "1580025880_eab403e77b", "1580028597_46267984d0", "1610510355_a783f22e03"}) {
            tokens.add(new Object[] {token});
        }
        return tokens;
    }

    private final Class<?> manager;
    private final String prefix;
    private final Context context = RuntimeEnvironment.getApplication();

    public PlaylistManagerTest(String token) throws Exception {
        manager = Class.forName(getClass().getPackage().getName() + ".Audioplayer_" + token + "_PlaylistManager");
        // The static no-argument String method is the action prefix getter.
        prefix = (String) call(manager, String.class);
        // For example, token 1580019737_c07b636d44 must give the class-style name followed by
        // ".PlaylistManager.", with a trailing dot.
        assertEquals("com.evtalia.ceramahlucu.pengajian.khanwarzahid.Audioplayer_" + token + ".PlaylistManager.", prefix);
    }

    /** Calls the manager's one static method of that result and argument types (its names differ per copy). */
    static Object call(Class<?> manager, Class<?> result, Object... args) throws Exception {
        for (Method m : manager.getDeclaredMethods()) {
            // Only the last argument's type is checked. A null last argument matches any type, and
            // the first match in getDeclaredMethods order is used.
            if (Modifier.isStatic(m.getModifiers()) && m.getReturnType() == result && m.getParameterCount() == args.length
                    && (args.length == 0 || args[args.length - 1] == null
                    || m.getParameterTypes()[args.length - 1].isInstance(args[args.length - 1]))) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        // No static method fits these types.
        throw new NoSuchMethodException(result + " " + Arrays.toString(args));
    }

    /** Starts one service with these intents (each reaches onStartCommand first) and returns its local broadcasts. */
    static List<Intent> start(Class<?> manager, String prefix, Intent... intents) {
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(prefix + "broadcast." + action);
        }
        // An intent filter matches only if it holds every category of the broadcast, so DEFAULT is
        // added for broadcasts that carry it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        };
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.registerReceiver(receiver, filter);
        @SuppressWarnings("unchecked")
        ServiceController<IntentService> service = Robolectric.buildService((Class<IntentService>) manager).create();
        // This is the looper of IntentService's own worker thread, where onHandleIntent runs.
        ShadowLooper worker = shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper"));
        // Paused so no intent is handled between the startCommand calls below. A later cancel can
        // then act before the earlier work.
        worker.pause();
        for (int i = 0; i < intents.length; i++) {
            // Start ids run from 1 in the order the intents were given.
            service.withIntent(intents[i]).startCommand(0, i + 1);
        }
        // The worker handles the queued intents in order, then the main looper delivers the local
        // broadcasts they posted.
        worker.idle();
        shadowOf(Looper.getMainLooper()).idle();
        worker.unPause();
        service.destroy();
        broadcasts.unregisterReceiver(receiver);
        return received;
    }

    static Intent loadIntent(Class<?> manager, String filename) throws Exception {
        // Uses the manager's own static builder taking a Context and a filename.
        return (Intent) call(manager, Intent.class, RuntimeEnvironment.getApplication(), filename);
    }

    static Intent expandIntent(Class<?> manager, String prefix, String filename) {
        // Built by hand, unlike the load intent: four array resource ids, the target filename, and
        // a request to save after expanding.
        return new Intent(prefix + "action.EXPAND", null, RuntimeEnvironment.getApplication(), manager)
                .putExtra(X + "FILES_RES_ID", R.array.playlist_files)
                .putExtra(X + "TITLES_RES_ID", R.array.playlist_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.playlist_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.playlist_track_types)
                .putExtra(X + "FILENAME", filename)
                .putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    private void assertBroadcast(Intent broadcast, String action, String extra, String value) {
        assertEquals(prefix + "broadcast." + action, broadcast.getAction());
        assertEquals(value, broadcast.getStringExtra(X + extra));
    }

    /**
     * Sets the current playlist through the static void(Playlist) method, then runs an expand. A
     * given cancel intent goes into the same start, behind the expand.
     */
    private List<Intent> expandAndSave(String filename, Intent... cancel) throws Exception {
        Playlist playlist = new Playlist();
        playlist.id = playlist.playlistId = "lectures";
        playlist.name = playlist.title = "Ceramah";
        call(manager, void.class, playlist);
        Intent expand = expandIntent(manager, prefix, filename);
        return cancel.length > 0 ? start(manager, prefix, expand, cancel[0]) : start(manager, prefix, expand);
    }

    @Test
    public void loadOfMissingFileIsNotFound() throws Exception {
        List<Intent> broadcasts = start(manager, prefix, loadIntent(manager, "missing.playlist"));
        assertEquals(1, broadcasts.size());
        assertBroadcast(broadcasts.get(0), "PLAYLIST_NOT_LOADED", "STATUS", "NOT_FOUND");
    }

    @Test
    public void expandBuildsOneTrackPerFileAndSaves() throws Exception {
        List<Intent> broadcasts = expandAndSave("lectures.playlist");
        // Expanded comes before saved, and the saved broadcast names the file written.
        assertEquals(2, broadcasts.size());
        assertBroadcast(broadcasts.get(0), "PLAYLIST_EXPANDED", "PLAYLIST_ID", "lectures");
        assertBroadcast(broadcasts.get(1), "PLAYLIST_SAVED", "FILENAME", "lectures.playlist");
        List<AudioItem> tracks = ((Playlist) call(manager, Playlist.class)).tracks;
        String[] titles = context.getResources().getStringArray(R.array.playlist_titles);
        assertEquals(titles.length, tracks.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tracks.get(i).title);
        }
        // The manager's current playlist and the service's playlist are one object.
        assertSame(call(manager, Playlist.class), AudioService.playlist);
    }

    @Test
    public void cancelBeforeExpandSendsOneCancelledError() throws Exception {
        List<Intent> broadcasts = expandAndSave("lectures.playlist", new Intent(prefix + "action.CANCEL"));
        assertEquals(1, broadcasts.size());
        assertBroadcast(broadcasts.get(0), "ERROR", "STATUS", "CANCELLED_EXPANDING");
    }

    @Test
    public void loadOfUnreadableFileIsAnError() throws Exception {
        // Three bytes are not a readable playlist; mode 0 is private.
        try (OutputStream out = context.openFileOutput("broken.playlist", 0)) {
            out.write(new byte[] {1, 2, 3});
        }
        List<Intent> broadcasts = start(manager, prefix, loadIntent(manager, "broken.playlist"));
        assertBroadcast(broadcasts.get(0), "PLAYLIST_NOT_LOADED", "STATUS", "ERROR_LOADING");
    }

    @Test
    public void loadOfSavedFileIsFreshUntilOlderThanMaxAge() throws Exception {
        expandAndSave("lectures.playlist");
        // The cast makes one null argument rather than a null array. This clears the current
        // playlist, so the load below must come from the file.
        call(manager, void.class, (Object) null);
        Intent load = loadIntent(manager, "lectures.playlist").putExtra(X + "MAX_AGE_MILLISECS", 60000L);
        List<Intent> broadcasts = start(manager, prefix, load);
        assertBroadcast(broadcasts.get(0), "PLAYLIST_LOADED", "PLAYLIST_ID", "lectures");
        // Status is kept in preferences named after the prefix without its trailing dot.
        String status = context.getSharedPreferences(prefix.substring(0, prefix.length() - 1), 0).getString("STATUS", null);
        assertEquals("FRESH", status);
        assertEquals("lectures", AudioService.playlist.id);
        assertEquals(3, AudioService.playlist.tracks.size());
        assertEquals(AudioService.playlist, call(manager, Playlist.class));

        // Waits 5ms, so the saved file is older than the 1ms max age below and reads as STALE.
        Thread.sleep(5);
        broadcasts = start(manager, prefix, loadIntent(manager, "lectures.playlist").putExtra(X + "MAX_AGE_MILLISECS", 1L));
        assertBroadcast(broadcasts.get(0), "PLAYLIST_NOT_LOADED", "STATUS", "STALE");
    }
}
