/*
 * Holds one download record per track URI in a LinkedHashMap kept in access order. When a put
 * takes the size past capacity, the entry touched least recently is removed, its file is deleted
 * and the DeleteListener is told. Every read and write of the entries happens under the map's own
 * lock. load and save move the entries to and from a private app file in a fixed binary layout.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache's entries by track URI, kept in a file of the app's files. It holds at most its
 * capacity of entries: the least recently used one goes, with its downloaded file.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onFileDeleted(String fileName, String filePath, boolean success);
    }

    /**
     * Shared empty map; never modified.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Written first in every cache file; load rejects a file whose first int differs.
     */
    private static final int FILE_VERSION = 1;

    volatile CacheCallbacks.CacheItemListener statusListener;
    volatile DeleteListener deleteListener;
    private final Map<String, CacheItem> items;

    public AudioCacheMap() {
        this(AudioCacheService.defaultCacheSize(), null);
    }

    public AudioCacheMap(final int capacity, final DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        // Access order (third argument true) means get moves an entry to the end, while
        // containsKey does not. Example with capacity 2: entries a, b; getItem(a) makes the order
        // b, a; setFilePath(c) adds a third entry, so b is evicted and its file removed.
        this.items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<String, CacheItem> eldest) {
                if (size() <= capacity) {
                    return false;
                }
                // This runs inside whichever synchronized method made the put, so the listener is
                // called while the map's lock is held.
                deleteFile(eldest.getKey(), eldest.getValue());
                return true;
            }
        };
    }

    private void deleteFile(final String uri, final CacheItem item) {
        // An entry with an empty path, or whose file is already gone, is dropped without a
        // callback.
        if (item.filePath.length() > 0 && new File(item.filePath).exists()) {
            final boolean success = new File(item.filePath).delete();
            final DeleteListener listener = deleteListener;
            if (listener != null) {
                listener.onFileDeleted(uri, item.filePath, success);
            }
        }
    }

    /**
     * Creates a blank entry for an unknown URI; that insert can evict the oldest entry.
     */
    private CacheItem entry(final String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    /**
     * Locks this map, then the other. The same CacheItem objects end up in both maps, and each
     * added entry may evict one of this map's oldest.
     */
    public synchronized void merge(final AudioCacheMap other) {
        synchronized (other) {
            items.putAll(other.items);
        }
    }

    /**
     * Uses containsKey, so asking does not count as a use for eviction.
     */
    public synchronized boolean hasFile(final String uri) {
        return items.containsKey(uri);
    }

    /**
     * True once the track's download is complete.
     */
    public synchronized boolean isCached(final String uri) {
        final CacheItem item = items.get(uri);
        return item != null && item.saved;
    }

    public synchronized CacheItem getItem(final String uri) {
        final CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized String getFilePath(final String uri) {
        return getItem(uri).filePath;
    }

    public synchronized void setFilePath(final String uri, final String path) {
        entry(uri).filePath = path;
    }

    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + AudioCacheMap.class.getPackage().getName() + "/files/audio_cache").getPath();
    }

    /**
     * A new file in the cache folder for the track, named after the end of its address.
     */
    public String createFilePath(final String uri) {
        // Takes the last path segment and turns any character outside letters, digits, dot,
        // underscore and hyphen into an underscore. It is prefixed by the URI's hash in hex, so
        // equal names from different addresses differ: ".../my song.mp3" becomes
        // "<hash>_my_song.mp3", and a URI ending in "/" gives just "<hash>_".
        final String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(getDirectory(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
    }

    public synchronized String getTempPath(final String uri) {
        return tempPathOf(getFilePath(uri));
    }

    /**
     * Where a download to a file path is written until it is complete.
     */
    static String tempPathOf(final String filePath) {
        return filePath + ".part";
    }

    public synchronized CacheItem.CacheState getStatus(final String uri) {
        return getItem(uri).state;
    }

    public void setStatus(final String uri, final CacheItem.CacheState state) {
        synchronized (this) {
            entry(uri).state = state;
        }
        // The listener is called after the lock is released, so its code runs without holding the
        // map.
        final CacheCallbacks.CacheItemListener listener = statusListener;
        if (listener != null) {
            listener.onCacheItemLoaded(uri, state);
        }
    }

    public synchronized void setSaved(final String uri, final boolean saved) {
        entry(uri).saved = saved;
    }

    public synchronized void setSize(final String uri, final int size) {
        entry(uri).size = size;
    }

    public void setSizeAndStatus(final String uri, final int size, final CacheItem.CacheState state) {
        // Two separate locked steps, so another thread may see the new size before the new state.
        setSize(uri, size);
        setStatus(uri, state);
    }

    /**
     * Reads the entries of a cache file into this map; FileNotFoundException when there is none.
     */
    public void load(final Context context, final String fileName, final TaskControl control) throws IOException {
        try (DataInputStream in = new DataInputStream(context.openFileInput(fileName))) {
            // Layout: an int version and an int count, then for each entry the URI, the state's
            // enum name, the saved flag, the path and the size, in the order save writes them.
            if (in.readInt() != FILE_VERSION) {
                throw new IOException("Unknown cache file version in " + fileName);
            }
            final int count = in.readInt();
            // A cancel stops the loop between entries. A short file throws EOFException, and an
            // unknown state name throws IllegalArgumentException from valueOf.
            for (int i = 0; i < count && !control.isCancelRequested(); i++) {
                final String uri = in.readUTF();
                final CacheItem item = new CacheItem();
                item.state = CacheItem.CacheState.valueOf(in.readUTF());
                item.saved = in.readBoolean();
                item.filePath = in.readUTF();
                item.size = in.readInt();
                synchronized (this) {
                    items.put(uri, item);
                }
            }
        }
    }

    /**
     * Writes the entries to a cache file, unless the save was cancelled before it began.
     */
    public void save(final Context context, final String fileName, final TaskControl control) throws IOException {
        if (control.isCancelRequested()) {
            return;
        }
        final List<Map.Entry<String, CacheItem>> entries;
        synchronized (this) {
            // Copies the entry list under the lock so the writing runs without it. The list keeps
            // access order, least recently used first, and a load puts the entries back in that
            // order.
            entries = new ArrayList<>(items.entrySet());
        }
        try (DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeInt(FILE_VERSION);
            out.writeInt(entries.size());
            for (final Map.Entry<String, CacheItem> entry : entries) {
                out.writeUTF(entry.getKey());
                out.writeUTF(entry.getValue().state.name());
                out.writeBoolean(entry.getValue().saved);
                out.writeUTF(entry.getValue().filePath);
                out.writeInt(entry.getValue().size);
            }
        }
    }
}
