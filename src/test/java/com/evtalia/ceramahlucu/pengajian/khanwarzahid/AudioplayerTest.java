/*
 * Runs each of nine player activities the way a launcher would and checks what the user sees. A
 * local HTTP server on a free port serves fixed bytes at /talk.mp3 and a 404 for any other path.
 * Creating a player queues a playlist-manager service intent. The test plays the host by running
 * that intent itself through runNextService, then idling the main looper so results reach the
 * activity. startWithSavedTrack writes a one-track playlist under the pending intent's filename
 * before running it, so the player lists that track. chooseTrack then clicks it, which starts the
 * download and the tag reading.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each player as the launcher starts it; the test does the host's part by running the PlaylistManager intents. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioplayerTest {

    /**
     * Served body for /talk.mp3, 20 bytes; the download test compares the cached file with it byte
     * for byte. Tags come from the shadow retriever, not from these bytes.
     */
    private static final byte[] AUDIO = "ID3 not really audio".getBytes();
    /**
     * Started once in serve and stopped once in stop, so every parameter and test shares one port.
     */
    private static HttpServer server;

    /**
     * The {0} name labels each run with its player class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> players() {
        List<Object[]> players = new ArrayList<>();
        for (Class<?> player : Arrays.asList(Audioplayer_1580020611_ae70c96865.class, Audioplayer_1580021516_076ceec021.class,
                Audioplayer_1580022908_d4a77bf7de.class, Audioplayer_1580023560_103bd0a51b.class,
                Audioplayer_1580024088_d1bb656353.class, Audioplayer_1580024744_2d9b5bf4ab.class,
                Audioplayer_1580025880_eab403e77b.class, Audioplayer_1580028597_46267984d0.class,
                Audioplayer_1610510355_a783f22e03.class)) {
            players.add(new Object[] {player});
        }
        return players;
    }

    private final Class<? extends Activity> player;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startWithSavedTrack so the tag-failure test can accept the track URL as fallback
     * text.
     */
    private String url;

    public AudioplayerTest(Class<? extends Activity> player) {
        this.player = player;
    }

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 asks the system for a free port; startWithSavedTrack reads the chosen one back
        // through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/talk.mp3");
            // A length of -1 sends headers with no body for the 404 case; a found file declares
            // exactly AUDIO.length bytes.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? AUDIO.length : -1);
            if (found) {
                exchange.getResponseBody().write(AUDIO);
            }
            // Closing the exchange completes the response, so the client's read ends.
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void runTasksWhereTheyAreStarted() {
        // AsyncTask work runs when execute() is called; its result arrives when the main looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Takes the oldest started service intent, builds and creates the service class it names, and
     * calls the protected onHandleIntent on the test thread. It then idles the main looper so the
     * service's replies reach the activity. It returns the intent so callers can read its extras,
     * and it needs a service to have been started first.
     */
    private Intent runNextService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends Service> manager = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        // Looked up on IntentService; invoking it on the subclass instance runs the subclass
        // override.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.buildService(manager, intent).create().get(), intent);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /**
     * Gives the player a saved one-track playlist before its first load runs. The load therefore
     * finds a file instead of going to the resource arrays. All four location fields hold the same
     * server URL for the given path.
     */
    private Activity startWithSavedTrack(String file) throws Exception {
        Activity activity = Robolectric.buildActivity(player).setup().get();
        AudioItem item = new AudioItem();
        item.title = "Talk";
        item.location = item.uri = item.path = item.url = url = "http://127.0.0.1:" + server.getAddress().getPort() + file;
        Playlist playlist = new Playlist();
        playlist.tracks.add(item);
        // peek leaves the intent queued, so runNextService below still handles this same load.
        String filename = shadowOf(app).peekNextStartedService().getStringExtra(AudioplayerActivity.EXTRA_PREFIX + "FILENAME");
        new Playlist.PlaylistStore(playlist).save(app, filename);
        runNextService();
        return activity;
    }

    /**
     * Clicks the first row. The progress dialog must already show before idling, because idling
     * delivers the task result that removes it.
     */
    private void chooseTrack(Activity activity) {
        shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(0);
        assertTrue(shadowOf(activity).getDialogById(AudioplayerActivity.DIALOG_PROGRESS).isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric's removeDialog forgets the dialog without dismissing it
        assertNull(shadowOf(activity).getDialogById(AudioplayerActivity.DIALOG_PROGRESS));
    }

    /**
     * Reads the message of the track-info dialog, which must be showing.
     */
    private String trackInfoText(Activity activity) {
        AlertDialog dialog = (AlertDialog) shadowOf(activity).getDialogById(AudioplayerActivity.DIALOG_TRACK_INFO);
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void withoutASavedPlaylistExpandsItFromTheArraysAndListsTheTitles() throws Exception {
        Activity activity = Robolectric.buildActivity(player).setup().get();
        // This first intent is the load; its FILENAME extra is checked at the end. Running it lets
        // the player queue the next service, which is run too before the list is read.
        Intent load = runNextService();
        runNextService();

        ListView list = activity.findViewById(android.R.id.list);
        List<Object> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(list.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.playlist_titles)), titles);
        // The playlist built from the arrays was saved under the name the load asked for.
        assertTrue(app.getFileStreamPath(load.getStringExtra(AudioplayerActivity.EXTRA_PREFIX + "FILENAME")).exists());
    }

    @Test
    public void choosingATrackDownloadsItAndShowsItsTags() throws Exception {
        Activity activity = startWithSavedTrack("/talk.mp3");
        // Metadata is registered for the cache path the player downloads to, before the click,
        // because the retriever reads it while the task runs.
        File file = new File(app.getCacheDir(), "talk.mp3");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Talk");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Anwar Zahid");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Pengajian");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_GENRE, "Speech");

        chooseTrack(activity);

        assertArrayEquals(AUDIO, Files.readAllBytes(file.toPath()));
        String text = trackInfoText(activity);
        assertTrue(text, text.contains("Talk") && text.contains("Pengajian"));
        // each player shows its own choice of the other tags
        assertTrue(text, text.contains("Anwar Zahid") || text.contains("2020") || text.contains("Speech"));
    }

    @Test
    public void aTrackTheServerDoesNotHaveEndsInAToast() throws Exception {
        // /missing.mp3 gets a 404 from the server, so the download fails.
        chooseTrack(startWithSavedTrack("/missing.mp3"));

        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileWhoseTagsCannotBeReadShowsTheTracksOwnData() throws Exception {
        Activity activity = startWithSavedTrack("/talk.mp3");
        String path = new File(app.getCacheDir(), "talk.mp3").getPath();
        // Makes reading this cache path throw, so the player has to show data from the track
        // itself.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException());

        chooseTrack(activity);

        String text = trackInfoText(activity);
        assertTrue(text, text.contains("Talk") || text.contains(url));
    }
}
