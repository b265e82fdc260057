/*
 * Serializable playlist record, with nested classes that persist and construct it. PlaylistStore
 * writes a save time and then the object to an app-private file, and reads both back. It tracks
 * its progress in a state that another thread may set to CANCELLED. PlaylistLoader is the same
 * store under another name. PlaylistBuilder takes parallel arrays of files, titles, descriptions
 * and types and builds a fresh Playlist of AudioItems, copying its own fields across;
 * PlaylistExpander only renames it. The alias methods route to these same few operations.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.content.Context;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class Playlist implements Serializable {

    public String id;
    public String playlistId;
    public String name;
    public String title;
    public String subtitle;
    public String description;
    public String author;
    public String creator;
    public String category;
    public String genre;
    public String image;
    public String imageUrl;
    public String imagePath;
    public String artwork;
    public String contentServer;
    public String website;
    public long date;
    public long created;
    public long createdTime;
    public int currentTrack;
    public boolean repeat;
    public boolean shuffle;
    /**
     * Initialized so that a new playlist has an empty list rather than null; build adds items to
     * it directly.
     */
    public List<AudioItem> tracks = new ArrayList<>();

    public Playlist() {
    }

    /** Saves a playlist with its save time to the app's private file of that name, and reads it back. */
    public static class PlaylistStore {

        public enum State { PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED }
        public interface StoreState { State CANCELLED = State.CANCELLED; }

        /**
         * volatile so that a change made on one thread is seen by readers on other threads.
         * AtomicReferenceFieldUpdater also requires its target field to be a volatile instance
         * field.
         */
        public volatile State state = State.PENDING;
        private static final AtomicReferenceFieldUpdater<PlaylistStore, State> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistStore.class, State.class, "state");
        public long timestamp, savedTimeMillis, lastModified;
        private Playlist playlist;

        public PlaylistStore() {
        }

        public PlaylistStore(Playlist playlist) {
            this.playlist = playlist;
        }

        // a manager sets CANCELLED from another thread: never overwrite it
        private void setState(State next) {
            State current;
            // The loop retries when another thread changes state between the read and the
            // compare-and-set. Once CANCELLED is seen it exits without writing, so a later LOADING
            // to DONE step does nothing.
            do {
                current = state;
            } while (current != State.CANCELLED && !STATE.compareAndSet(this, current, next));
        }

        public void load(Context context, String filename) throws IOException {
            setState(State.LOADING);
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
                // All three time fields take the save time read from the file. The stream must
                // hold a long followed by a Playlist, which is the order save writes.
                savedTimeMillis = lastModified = timestamp = in.readLong();
                // An object that is not a Playlist throws ClassCastException, which the next catch
                // turns into FAILED without rethrowing.
                playlist = (Playlist) in.readObject();
                setState(State.DONE);
            } catch (ObjectStreamException | EOFException | ClassNotFoundException | ClassCastException e) {
                // the file is there but its content is not a saved playlist
                setState(State.FAILED);
            } catch (IOException e) {
                // Other I/O errors, such as a missing file, mark FAILED and then reach the caller.
                setState(State.FAILED);
                throw e;
            }
        }

        public void save(Context context, String filename) throws IOException {
            setState(State.SAVING);
            try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(filename, Context.MODE_PRIVATE))) {
                // timestamp takes the write time, so after a save it equals what load would read
                // back. savedTimeMillis and lastModified keep their old values.
                out.writeLong(timestamp = System.currentTimeMillis());
                out.writeObject(playlist);
            } catch (IOException e) {
                setState(State.FAILED);
                throw e;
            }
            // DONE is set only after the stream has closed, so an error while flushing on close
            // still ends in FAILED.
            setState(State.DONE);
        }

        public Playlist createPlaylist(Context context) {
            // Returns the playlist given to the constructor or read by load, or null if neither
            // happened. The context argument is not used.
            return playlist;
        }

        public boolean isCancelled() {
            return state == State.CANCELLED;
        }

        public boolean isFailed() {
            return state == State.FAILED;
        }

        public boolean isPending() {
            return state == State.PENDING;
        }

        public boolean isLoading() {
            return state == State.LOADING;
        }

        public boolean isSaving() {
            return state == State.SAVING;
        }

        public boolean isRunning() {
            // Only LOADING and SAVING count as running. PENDING, DONE, FAILED and CANCELLED do
            // not.
            return isLoading() || isSaving();
        }

        // the names some managers use for the members above
        public void read(Context context, String filename) throws IOException { load(context, filename); }
        public void open(Context context, String filename) throws IOException { load(context, filename); }
        public void readHeader(Context context, String filename) throws IOException { load(context, filename); }
        public void write(Context context, String filename) throws IOException { save(context, filename); }
        public Playlist toPlaylist(Context context) { return createPlaylist(context); }
        public Playlist getPlaylist(Context context) { return createPlaylist(context); }
        public Playlist readPlaylist(Context context) { return createPlaylist(context); }
        public boolean hasFailed() { return isFailed(); }
        public boolean hasError() { return isFailed(); }
        public boolean isStopped() { return isFailed(); }
        public boolean isReading() { return isLoading(); }
        public boolean isWriting() { return isSaving(); }
    }

    /**
     * Adds nothing to PlaylistStore beyond its two constructors.
     */
    public static class PlaylistLoader extends PlaylistStore {

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            super(playlist);
        }
    }

    /** Expands a playlist: one AudioItem per entry of the files array, with title, description and type. */
    public static class PlaylistBuilder extends Playlist {

        /**
         * volatile so that another thread can cancel a build in progress and can read these
         * progress flags.
         */
        private volatile boolean building, finished, cancelled;
        /**
         * Parallel arrays: entry i of each array describes one track. Whenever files is non-null,
         * the other three must be non-null and hold at least files.length entries, or build
         * throws.
         */
        private String[] files, titles, descriptions, trackTypes;

        public PlaylistBuilder(String id, String name) {
            this.id = id;
            this.playlistId = id;
            this.name = name;
            this.title = name;
        }

        /**
         * Stores references to the arrays without copying them, so later changes to the arrays
         * show up in the next build. Returns this for chaining.
         */
        public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.trackTypes = trackTypes;
            return this;
        }

        public Playlist build() {
            building = true;
            try {
                Playlist playlist = new Playlist();
                // A null files array yields a playlist with no tracks but with every field copied.
                for (int i = 0; files != null && i < files.length; i++) {
                    // Cancellation is checked before each track. Once it is seen, build returns
                    // null and drops the partial playlist, but finished is still set.
                    if (cancelled) {
                        return null;
                    }
                    AudioItem item = new AudioItem();
                    item.title = titles[i];
                    item.description = descriptions[i];
                    item.type = trackTypes[i];
                    // One file string fills all four location fields of the item.
                    item.location = item.uri = item.path = item.url = files[i];
                    playlist.tracks.add(item);
                }
                // The builder's fields are copied one by one. tracks is not copied, so the result
                // holds only the items built above.
                playlist.id = id;
                playlist.playlistId = playlistId;
                playlist.name = name;
                playlist.title = title;
                playlist.subtitle = subtitle;
                playlist.description = description;
                playlist.author = author;
                playlist.creator = creator;
                playlist.category = category;
                playlist.genre = genre;
                playlist.image = image;
                playlist.imageUrl = imageUrl;
                playlist.imagePath = imagePath;
                playlist.artwork = artwork;
                playlist.contentServer = contentServer;
                playlist.website = website;
                playlist.date = date;
                playlist.created = created;
                playlist.createdTime = createdTime;
                playlist.currentTrack = currentTrack;
                playlist.repeat = repeat;
                playlist.shuffle = shuffle;
                return playlist;
            } finally {
                // Runs on every exit, including the cancelled return and any exception. After it,
                // isRunning is false and isPending stays false.
                building = false;
                finished = true;
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public boolean isPending() {
            // True only before the first build starts, because finished is never reset.
            return !building && !finished;
        }

        public boolean isRunning() {
            return building;
        }

        // the names some managers use for the members above
        public void cancelBuilding() { cancel(); }
        public boolean isPreparing() { return isPending(); }
        public boolean isAddingTracks() { return isPending(); }
        public boolean isExpanding() { return isRunning(); }
        public boolean isBuilding() { return isRunning(); }
        public boolean isStarted() { return isPending(); }
    }

    /**
     * The same builder under another name; the second argument sets both name and title.
     */
    public static class PlaylistExpander extends PlaylistBuilder {

        public PlaylistExpander(String id, String title) {
            super(id, title);
        }
    }
}
