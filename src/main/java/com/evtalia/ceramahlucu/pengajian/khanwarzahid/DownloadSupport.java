/*
 * Resolves one track location to a local file path on a background thread and reports the outcome
 * to a ResultListener. doInBackground records a failure in message and code, and onPostExecute
 * reads them afterwards on the main thread. As an AsyncTask, each instance runs once.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a track off the main thread: a relative location is resolved against R.string.content_server, an http(s)
 * track is downloaded to the cache dir, a local path is used as it is. The listener hears back on the main thread.
 */
final class DownloadSupport extends AsyncTask<String, Void, TrackInfo> {

    interface ResultListener {
        void onTrackInfo(TrackInfo trackInfo);

        void onStatus(String message, int code);
    }

    /**
     * Codes passed to onStatus: ERROR_IO for any thrown IOException, a malformed URL included, and
     * ERROR_HTTP for a status outside 200 to 299.
     */
    static final int ERROR_IO = -1;
    static final int ERROR_HTTP = -3;

    private final Context context;
    private final ResultListener listener;
    private String message;
    private int code;

    DownloadSupport(Context context, ResultListener listener) {
        // The application context is kept so that a running task holds no reference to a
        // shorter-lived context such as an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... locations) {
        try {
            // An absolute path skips URL resolution entirely. Only locations[0] is ever read.
            if (locations[0].startsWith("/")) {
                return new TrackInfo(locations[0]);
            }
            URL url = new URL(new URL(context.getString(R.string.content_server)), locations[0]);
            if ("file".equals(url.getProtocol())) {
                return new TrackInfo(url.getPath());
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                int status = connection.getResponseCode();
                // Integer division accepts any status from 200 to 299: 206 / 100 is 2, while 404 /
                // 100 is 4.
                if (status / 100 != 2) {
                    message = "HTTP " + status + ": " + url;
                    code = ERROR_HTTP;
                    return null;
                }
                // The file is named after the last segment of the URL path, so two URLs ending in
                // the same name write to the same cache file.
                File file = new File(context.getCacheDir(), new File(url.getPath()).getName());
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return new TrackInfo(file.getPath());
            } finally {
                // Runs on every exit once the connection is open, including the early return for
                // an HTTP error.
                connection.disconnect();
            }
        } catch (IOException e) {
            message = e.toString();
            code = ERROR_IO;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        // On failure the listener gets onStatus first and then onTrackInfo with null. On success
        // it gets only onTrackInfo.
        if (trackInfo == null) {
            listener.onStatus(message, code);
        }
        listener.onTrackInfo(trackInfo);
    }
}
