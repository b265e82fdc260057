/*
 * Tracks per-uri download state (status, progress, pinned flag and bare file name) in a
 * size-capped, access-ordered map, deletes the files of entries it evicts, and round-trips the
 * whole map through a tab-separated text file. Setters reach entries through item(), which creates
 * missing entries and trims the map, while lookups never add entries. Instance methods that touch
 * entries lock the map itself, and a status listener, when set, is called while that lock is held.
 */
package com.evtalia.ceramahlucu.pengajian.khanwarzahid;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Cache entries by uri, least recently used first; past {@code size} entries the oldest unpinned one is evicted. */
public class AudioCacheMap
{
    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);
    StatusListener statusListener;
    EvictionListener evictionListener;
    /**
     * Pinned entries and the entry just added are never evicted, so the map can hold more entries
     * than this.
     */
    private final int size;
    /**
     * With access order set to true, every get, or put of an existing key, moves that entry to the
     * end, so plain lookups such as isInCache also refresh an entry.
     */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<>(16, 0.75f, true);

    interface EvictionListener {
        void onEvict(String uri, String path, boolean deleted);
    }

    AudioCacheMap(int size, EvictionListener evictionListener) {
        this.size = size;
        this.evictionListener = evictionListener;
    }

    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = CacheItem.empty();
            items.put(uri, item);
            evictFor(uri);
        }
        return item;
    }

    /**
     * Example: the size is 2 and the map holds A (pinned) then B. Adding C makes 3 entries; A is
     * skipped, B is removed and its file deleted, leaving A and C. A null uri shields no entry.
     */
    private void evictFor(String uri) {
        Iterator<Map.Entry<String, CacheItem>> it = items.entrySet().iterator();
        while (items.size() > size && it.hasNext()) {
            Map.Entry<String, CacheItem> entry = it.next();
            if (!entry.getValue().pinned && !entry.getKey().equals(uri)) {
                it.remove();
                File file = new File(path(entry.getValue()));
                if (file.isFile()) {
                    boolean deleted = file.delete();
                    if (evictionListener != null) {
                        evictionListener.onEvict(entry.getKey(), file.getPath(), deleted);
                    }
                }
            }
        }
    }

    private String path(CacheItem item) {
        return item.filename.isEmpty() ? "" : new File(getDirectory(), item.filename).getPath();
    }

    synchronized void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    synchronized void setProgressAndStatus(String uri, int progress, CacheItem.Status status) {
        item(uri).progress = progress;
        setStatus(uri, status);
    }

    synchronized void setStatus(String uri, CacheItem.Status status) {
        item(uri).status = status;
        if (statusListener != null) {
            statusListener.onStatusChanged(uri, status);
        }
    }

    synchronized void setPinned(String uri, boolean pinned) {
        item(uri).pinned = pinned;
    }

    synchronized boolean isInCache(String uri) {
        CacheItem item = items.get(uri);
        return item != null && !item.filename.isEmpty();
    }

    synchronized boolean isDownloaded(String uri) {
        return getStatus(uri) == CacheItem.Status.DOWNLOADED;
    }

    synchronized String getFilePath(String uri) {
        CacheItem item = items.get(uri);
        return item == null ? "" : path(item);
    }

    /** Where uri is or would be downloaded to. */
    synchronized String getDownloadPath(String uri) {
        return isInCache(uri) ? getFilePath(uri) : new File(getDirectory(), createFilename(uri)).getPath();
    }

    String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "CeramahLucu").getPath();
    }

    String createFilename(String uri) {
        String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^\\w.-]", "_");
        return Integer.toHexString(uri.hashCode()) + "_" + name;
    }

    synchronized void setFilename(String uri, String filename) {
        item(uri).filename = filename;
    }

    synchronized CacheItem.Status getStatus(String uri) {
        return getItem(uri).status;
    }

    synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item == null ? CacheItem.empty() : item;
    }

    /** Takes in all entries of other; they win over this map's own. */
    void merge(AudioCacheMap other) {
        Map<String, CacheItem> entries;
        // Copying under other's lock and adding under this one means the two locks are never held
        // at once; afterwards both maps refer to the same CacheItem objects.
        synchronized (other) {
            entries = new LinkedHashMap<>(other.items);
        }
        synchronized (this) {
            items.putAll(entries);
            evictFor(null);
        }
    }

    /** One line per entry, oldest first: uri, status, progress, pinned, file name, tab-separated. */
    synchronized boolean save(File file) {
        // read parses the status back with valueOf, so the written status must be the constant's
        // name, and neither uri nor file name may contain a tab or newline.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
                CacheItem item = entry.getValue();
                out.write(entry.getKey() + "\t" + item.status + "\t" + item.progress + "\t" + item.pinned + "\t" + item.filename + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The map saved in file, or null if it can't be read. */
    static AudioCacheMap read(File file) {
        AudioCacheMap cache = new AudioCacheMap(AudioCacheService.getCacheSize(), null);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = in.readLine()) != null) {
                // The -1 limit keeps trailing empty fields, so an entry with no file name, written
                // as a line ending in a tab, still splits into five fields.
                String[] fields = line.split("\t", -1);
                CacheItem item = cache.item(fields[0]);
                item.status = CacheItem.Status.valueOf(fields[1]);
                item.progress = Integer.parseInt(fields[2]);
                item.pinned = Boolean.parseBoolean(fields[3]);
                item.filename = fields[4];
            }
            return cache;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
