/*
 * Robolectric tests of the audio cache. Each test starts a local HTTP server that serves a fixed
 * 20000-byte body. The tests drive AudioCacheService by calling onStartCommand with action
 * intents, then run each helper service the app asked to start directly on the test thread. A
 * receiver collects the cache broadcasts so that a test can check the latest one of each kind.
 * AsyncTask work runs inline and the main looper is idled after each step, so results are visible
 * as soon as a helper returns. The final test checks AudioCacheMap eviction on its own.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String EXTRA = "com.example.ceramahlucu.pengajian.app.extra.";
    /**
     * The fixed body sent with every 200 response. It is filled in setUp and compared byte for
     * byte with the downloaded file.
     */
    private static final byte[] AUDIO = new byte[20000];

    /**
     * Counts every request the server receives, so a test can show that a cached track was not
     * fetched a second time.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * firstPartSent opens once /slow has flushed its first copy. sendRest holds back the second
     * copy until the test has issued its cancel.
     */
    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    private final CountDownLatch sendRest = new CountDownLatch(1);
    /**
     * Filled by the receiver as the main looper delivers local broadcasts; last searches it from
     * the end.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };
    private HttpServer server;
    private Application app;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    // Serves AUDIO as audio/mpeg to clients that accept audio/*; /broken answers 500, /page is text/html,
    // /slow sends AUDIO, waits for sendRest, then sends it again.
    @Before
    public void setUp() throws IOException {
        Arrays.fill(AUDIO, (byte) 7);
        // Port 0 lets the system pick a free port, which url reads back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            boolean slow = path.startsWith("/slow");
            int code = !"audio/*".equals(exchange.getRequestHeaders().getFirst("Accept")) ? 406
                    : path.startsWith("/broken") ? 500 : 200;
            exchange.getResponseHeaders().set("Content-Type", path.startsWith("/page") ? "text/html; charset=utf-8" : "audio/mpeg");
            // A length of -1 means no body, which is used for error codes. /slow declares twice
            // the length because it sends AUDIO twice.
            exchange.sendResponseHeaders(code, code != 200 ? -1 : slow ? 2L * AUDIO.length : AUDIO.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (code == 200) {
                    out.write(AUDIO);
                }
                if (slow) {
                    out.flush();
                    firstPartSent.countDown();
                    // The wait is capped at 10 seconds so that a test which never releases it
                    // cannot hang the server thread.
                    sendRest.await(10, TimeUnit.SECONDS);
                    out.write(AUDIO);
                }
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Background work of AsyncTasks runs on the calling thread. Their completion is posted to
        // the main looper, which idle drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        IntentFilter filter = new IntentFilter();
        // Only these six cache events are collected. The downloader's DOWNLOADING and PROGRESS
        // broadcasts use another action prefix and are not collected.
        for (String event : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR", "SAVED", "LOADED"}) {
            filter.addAction("com.example.ceramahlucu.pengajian.app.AudioCache.broadcast." + event);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        createService();
    }

    @After
    public void tearDown() {
        controller.destroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.stop(0);
        // Clears each cache name the tests use through the static registerCache, so the next test
        // starts without them.
        for (String name : new String[] {"saved", "first", "second"}) {
            AudioCacheService.registerCache(name, null);
        }
    }

    private void createService() {
        // create runs onCreate but sends no start command; the tests deliver commands with send.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's intent to the service, e.g. DOWNLOAD or DELETE of uri. */
    private void send(String action, String extra, String value) {
        // Calls onStartCommand directly with start id 1, then idles so that posted work and
        // broadcasts finish before any assertion.
        service.onStartCommand(new Intent("com.example.ceramahlucu.pengajian.app.AudioCache.action." + action)
                .putExtra(EXTRA + extra, value), 0, 1);
        idle();
    }

    private Intent nextStarted() {
        // Takes the next intent the app passed to startService, or null if none is pending. Each
        // call consumes one intent.
        return shadowOf(app).getNextStartedService();
    }

    /** The host's part: runs a helper service the app started, its work on this thread. */
    private void run(Intent intent) {
        // Dispatches on the target class name. Any class other than the three checked first is
        // treated as AudioCacheUpdater.
        String name = intent.getComponent().getClassName();
        if (name.equals(FileDownloader.class.getName())) {
            // onHandleIntent is called directly, so the helper's work runs synchronously on the
            // test thread rather than on a worker.
            Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
        } else if (name.equals(AudioCacheLoader.class.getName())) {
            Robolectric.buildService(AudioCacheLoader.class, intent).create().get().onHandleIntent(intent);
        } else if (name.equals(AudioCacheSaver.class.getName())) {
            Robolectric.buildService(AudioCacheSaver.class, intent).create().get().onHandleIntent(intent);
        } else {
            Robolectric.buildService(AudioCacheUpdater.class, intent).create().get().onHandleIntent(intent);
        }
        // Delivers the broadcasts the helper sent, so the service has reacted before the caller
        // asserts.
        idle();
    }

    private Intent last(String event) {
        // Searches from the end so that the most recent broadcast of that event is returned.
        // Returns null if none arrived.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (broadcasts.get(i).getAction().endsWith(".broadcast." + event)) {
                return broadcasts.get(i);
            }
        }
        return null;
    }

    private void download(String uri) {
        // A download takes two steps: the service handles DOWNLOAD and starts FileDownloader, and
        // run then executes it.
        send("DOWNLOAD", "FROM_URI", uri);
        run(nextStarted());
    }

    @Test
    public void trackIsDownloadedIntoCache() throws IOException {
        String uri = url("track.mp3");
        download(uri);
        String path = service.getFilePath(uri);
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, last("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(uri).status);
        // A track downloaded this way is expected to be pinned.
        assertTrue(service.getItem(uri).pinned);
    }

    @Test
    public void cachedTrackIsNotFetchedAgain() {
        String uri = url("track.mp3");
        download(uri);
        send("DOWNLOAD", "FROM_URI", uri);
        assertEquals(service.getFilePath(uri), last("ALREADY_IN_CACHE").getStringExtra(EXTRA + "TO_PATH"));
        // No helper was started and the server saw exactly one request, so the cached copy
        // answered. The service is also expected to have stopped its foreground state.
        assertNull(nextStarted());
        assertEquals(1, requests.get());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void downloadCancelledWhileRunningEndsCancelled() throws Exception {
        String uri = url("slow.mp3");
        send("DOWNLOAD", "FROM_URI", uri);
        Intent download = nextStarted();
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
        // The download needs its own thread because the server blocks partway through the body
        // until sendRest opens.
        Thread thread = new Thread(() -> downloader.onHandleIntent(download));
        thread.start();
        assertTrue(firstPartSent.await(10, TimeUnit.SECONDS));
        // cancelDownload is expected to start a CANCEL intent. Handing that intent to
        // onStartCommand records the cancel time while onHandleIntent is still reading.
        service.cancelDownload(uri);
        downloader.onStartCommand(nextStarted(), 0, 2);
        // Releasing the second half unblocks the read. The loop then sees the cancel, stops, and
        // deletes the partial file.
        sendRest.countDown();
        thread.join(10000);
        // Delivers the CANCELLED broadcast so that the service can update the item's status.
        idle();
        assertEquals(CacheItem.Status.CANCELLED, service.getItem(uri).status);
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertNull(last("DOWNLOADED"));
    }

    @Test
    public void serverErrorOrUnacceptableMimeTypeEndsInError() {
        // broken.mp3 fails on status 500, and page.mp3 fails on its text/html type. Neither may
        // leave a file behind.
        for (String uri : new String[] {url("broken.mp3"), url("page.mp3")}) {
            download(uri);
            assertEquals(CacheItem.Status.ERROR, service.getItem(uri).status);
            assertEquals(uri, last("ERROR").getStringExtra(EXTRA + "FILE"));
            assertNotNull(last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }

    @Test
    public void deletingCachedTrackRemovesItsFile() {
        String uri = url("track.mp3");
        download(uri);
        String path = service.getFilePath(uri);
        // DELETE is handled inside the service itself; no helper is run before the file is
        // checked.
        send("DELETE", "FROM_URI", uri);
        assertFalse(new File(path).exists());
        assertEquals(path, last("DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(service.isDownloaded(uri));
    }

    @Test
    public void savedCacheLoadsBack() {
        String uri = url("track.mp3");
        download(uri);
        String path = service.getFilePath(uri);
        // Saving goes through a helper service, which the next line runs.
        send("SAVE_CACHE", "FILENAME", "saved");
        run(nextStarted());
        assertEquals("saved", last("SAVED").getStringExtra(EXTRA + "FILENAME"));
        // A new process: nothing registered, the cache comes from the file.
        controller.destroy();
        AudioCacheService.registerCache("saved", null);
        createService();
        // switchFile starts a loader helper, and running it produces LOADED with the file name.
        service.switchFile("saved");
        run(nextStarted());
        assertEquals("saved", last("LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertTrue(service.isDownloaded(uri));
        assertTrue(service.getItem(uri).pinned);
        assertEquals(path, service.getFilePath(uri));
    }

    @Test
    public void downloadFinishingForAnotherCacheFileIsRecordedThere() {
        // The download is requested while "first" is current, and the service switches to "second"
        // before the download runs. The two run calls after the switch handle the helpers the
        // switch started. The finished download then starts an AudioCacheUpdater, which records
        // the track in "first"'s file rather than in the current cache.
        service.switchFile("first");
        run(nextStarted());
        String uri = url("track.mp3");
        send("DOWNLOAD", "FROM_URI", uri);
        Intent download = nextStarted();
        service.switchFile("second");
        run(nextStarted());
        run(nextStarted());
        run(download);
        Intent update = nextStarted();
        assertEquals(AudioCacheUpdater.class.getName(), update.getComponent().getClassName());
        run(update);
        // Reads the cache file of "first" straight from storage to confirm that the update landed
        // there.
        assertTrue(AudioCacheMap.read(app.getFileStreamPath("first")).isDownloaded(uri));
        assertFalse(service.isDownloaded(uri));
        assertEquals(uri, last("DOWNLOADED").getStringExtra(EXTRA + "FROM_URI"));
    }

    @Test
    public void mapEvictsLeastRecentlyUsedUnpinnedEntryPastItsSize() throws IOException {
        List<String> evicted = new ArrayList<>();
        // Capacity 3, and a listener that records each evicted uri together with its third
        // argument.
        AudioCacheMap map = new AudioCacheMap(3, (uri, path, deleted) -> evicted.add(uri + " " + deleted));
        new File(map.getDirectory()).mkdirs();
        // Pinned before it is added, so this entry cannot be evicted.
        map.setPinned("pinned", true);
        for (String uri : new String[] {"pinned", "used", "unused"}) {
            map.setFilename(uri, uri);
            assertTrue(new File(map.getFilePath(uri)).createNewFile());
        }
        // After the three additions the order is pinned, used, unused. Touching used gives pinned,
        // unused, used. Adding new makes four entries, one past the capacity of 3. pinned is least
        // recently used but is skipped, so unused is evicted and its file deleted.
        map.getStatus("used");
        map.setStatus("new", CacheItem.Status.QUEUED);
        assertEquals(Arrays.asList("unused true"), evicted);
        assertFalse(new File(map.getDirectory(), "unused").exists());
        assertFalse(map.isInCache("unused"));
        assertTrue(map.isInCache("pinned") && map.isInCache("used"));
    }
}
