/*
 * Runs queued download intents one at a time on the IntentService worker, streaming FROM_URI into
 * TO_PATH. Each stage is announced as a local broadcast that echoes the request's extras. CANCEL
 * intents are handled at once in onStartCommand, which records a cancel time per URI in
 * cancelTimes. The worker checks that map before connecting and again after each read, and the
 * request's TIMESTAMP decides which downloads a given cancel covers.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Downloads FROM_URI to TO_PATH, one intent after another; CANCEL is taken at once, in onStartCommand. */
public class FileDownloader extends IntentService
{
    private static final String EXTRA = "com.example.ceramahlucu.pengajian.app.extra.";
    private static final String CANCEL = "com.example.ceramahlucu.pengajian.app.FileDownloader.action.CANCEL";
    /**
     * A concurrent map, because onStartCommand writes to it on the main thread while
     * onHandleIntent reads it on the worker.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CANCEL.equals(intent.getAction())) {
            // A cancel without TIMESTAMP records Long.MAX_VALUE, so it covers every request for
            // that URI until the entry is removed.
            cancelTimes.put(intent.getStringExtra(EXTRA + "FROM_URI"), intent.getLongExtra(EXTRA + "TIMESTAMP", Long.MAX_VALUE));
        }
        // CANCEL intents are still queued by super, which is why onHandleIntent returns early for
        // them.
        return super.onStartCommand(intent, flags, startId);
    }

    /** True if a CANCEL for uri came after the download was asked for. */
    private boolean isCancelled(String uri, long timestamp) {
        Long cancelTime = cancelTimes.get(uri);
        // Example: a cancel at 5000 covers a request stamped 4000 or 5000, but not a later request
        // stamped 6000.
        return cancelTime != null && cancelTime >= timestamp;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || CANCEL.equals(intent.getAction())) {
            return;
        }
        String uri = intent.getStringExtra(EXTRA + "FROM_URI");
        File file = new File(intent.getStringExtra(EXTRA + "TO_PATH"));
        // A request without TIMESTAMP uses 0, so any recorded cancel for its URI applies to it.
        long timestamp = intent.getLongExtra(EXTRA + "TIMESTAMP", 0L);
        // This check runs before connecting, so a request cancelled while still queued never opens
        // a connection and goes straight to CANCELLED.
        boolean cancelled = isCancelled(uri, timestamp);
        HttpURLConnection connection = null;
        try {
            if (!cancelled) {
                send(reply(intent, "DOWNLOADING"));
                connection = (HttpURLConnection) new URL(uri).openConnection();
                connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA + "ACCEPT_HEADER"));
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                }
                String type = connection.getContentType();
                // Only the media type is compared, so "Audio/MPEG; charset=x" becomes
                // "audio/mpeg". A missing header gives an empty string.
                String mime = type == null ? "" : type.split(";")[0].trim().toLowerCase(Locale.US);
                ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
                if (unacceptable != null && unacceptable.contains(mime)) {
                    throw new IOException("Unacceptable mime type " + mime);
                }
                // getContentLength gives -1 when the length is unknown, and that value is
                // forwarded unchanged as TOTAL_BYTES.
                long total = connection.getContentLength();
                long done = 0;
                long lastProgressTime = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    int n;
                    // A cancel seen after a read still writes that chunk. The loop then stops
                    // before the next read, and the partial file is deleted below.
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        cancelled = isCancelled(uri, timestamp);
                        out.write(buffer, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        // Progress broadcasts are limited to one per 500 ms. Because
                        // lastProgressTime starts at 0, the first chunk always reports.
                        if (now - lastProgressTime >= 500) {
                            lastProgressTime = now;
                            send(reply(intent, "PROGRESS").putExtra(EXTRA + "PROGRESS_BYTES", done).putExtra(EXTRA + "TOTAL_BYTES", total));
                        }
                    }
                }
            }
            if (cancelled) {
                // Removing the entry lets a later request for the same URI run, even one stamped
                // before this cancel.
                cancelTimes.remove(uri);
                file.delete();
                send(reply(intent, "CANCELLED"));
            } else {
                send(reply(intent, "DOWNLOADED"));
            }
        } catch (IOException e) {
            // Any IOException, including the status and mime type checks above, deletes the
            // partial file. ERROR then carries the exception's message, or its text when the
            // message is null.
            file.delete();
            send(reply(intent, "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage() != null ? e.getMessage() : e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** A broadcast that echoes every extra of the start intent. */
    private static Intent reply(Intent start, String event) {
        // The event is one of DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR, appended to
        // the action prefix.
        return new Intent("com.example.ceramahlucu.pengajian.app.FileDownloader.broadcast." + event).putExtras(start);
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
