/*
 * Extracts five tags from the file at paths[0] on a background thread using
 * MediaMetadataRetriever. On the main thread it then delivers a TrackMetadata or runs the
 * unreadable callback. Any runtime exception while opening or reading the file becomes a null
 * result, and null is what selects unreadable.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/** Reads a track file's tags off the main thread; on the main thread hands them to the listener, or runs unreadable. */
final class TrackMetadataTask extends AsyncTask<String, Void, TrackMetadata> {

    private final MetadataListener listener;
    private final Runnable unreadable;

    TrackMetadataTask(MetadataListener listener, Runnable unreadable) {
        this.listener = listener;
        this.unreadable = unreadable;
    }

    @Override
    protected TrackMetadata doInBackground(String... paths) {
        // A fresh retriever for each run, released in finally whether extraction succeeded or not.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(paths[0]);
            TrackMetadata metadata = new TrackMetadata();
            // extractMetadata gives null for a tag the file lacks. A readable file with no tags
            // therefore still goes to the listener, with every field null, and not to unreadable.
            metadata.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            metadata.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            metadata.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            metadata.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            metadata.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            return metadata;
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Errors from release are swallowed so that they cannot replace the result already
            // chosen.
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata != null) {
            listener.onMetadata(metadata);
        } else {
            unreadable.run();
        }
    }
}
