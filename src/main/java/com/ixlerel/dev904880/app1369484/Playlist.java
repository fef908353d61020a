/*
 * Holds one list's tracks in order, with a current index and metadata copied in from a builder or
 * a saved file. PlaylistBuilder turns parallel resource arrays into tracks and lists shipped asset
 * folders when a track type is expandable; another thread can cancel it between entries.
 * PlaylistLoadTask reads or writes the list as a JSON object in the app's private files, recording
 * PENDING, RUNNING, FINISHED or ERROR in a volatile state. The static appContext is set by a
 * builder's Context constructor and read by any build that meets an expandable entry.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An ordered list of tracks with a current index and the play modes; built from a screen's track
 * arrays, expanded by its playlist manager and saved as JSON in the app's files.
 */
public final class Playlist {

    public enum BuildMode { AUTOMATIC }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    /**
     * Stored for the player; moveToNext and moveToPrevious wrap around whatever the mode.
     */
    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum AdvanceReason { MANUAL }

    /**
     * Set by each builder made with a Context, so that a manager's builder can list the shipped
     * folders it expands.
     */
    private static Context appContext;

    private final List<AudioItem> items = new ArrayList<>();
    /**
     * -1 means no current track; setCurrentIndex turns any out-of-range index into -1.
     */
    private int currentIndex = -1;
    /**
     * These package-private fields are filled by PlaylistBuilder.build or
     * PlaylistLoadTask.getPlaylist and written out by save.
     */
    String id;
    String name;
    String ownerClassName;
    String folder;
    String description;
    String author;
    String artwork;
    String category;
    RepeatMode repeatMode = RepeatMode.OFF;
    ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    /**
     * Neither builder nor save touches this, so every new or loaded list starts Stopped.
     */
    AudioService.PlayerState state = AudioService.PlayerState.Stopped;
    int similarity;
    int minIntensity;
    int maxIntensity;
    String sortBy;

    /**
     * True when a track type of the screen's arrays names an entry that must be expanded, so the
     * list goes through the screen's playlist manager.
     */
    public static boolean isExpandable(final Context context, final int typesArrayRes, final int filesArrayRes) {
        final Resources resources = context.getResources();
        final String[] files = resources.getStringArray(filesArrayRes);
        final String[] types = resources.getStringArray(typesArrayRes);
        // Only positions present in both arrays are checked; extra entries in the longer array are
        // ignored.
        for (int i = 0; i < files.length && i < types.length; i++) {
            if (AudioItem.Type.fromName(types[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists are swapped by the managers' worker threads: this makes their last writes visible
     * before two lists are compared.
     */
    public static synchronized void sync() {
    }

    public int getCount() {
        return items.size();
    }

    public boolean isValidIndex(final int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(final int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(final int index) {
        final AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(final int index) {
        // Example: with 3 items, setCurrentIndex(3) and setCurrentIndex(-2) both leave -1.
        currentIndex = isValidIndex(index) ? index : -1;
    }

    public boolean isCurrent(final int index) {
        // A negative index is never current, so isCurrent(-1) is false even when no track is
        // selected.
        return index >= 0 && index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(final AudioItem item) {
        // Matches through AudioItem.equals via List.indexOf; -1 when absent.
        return items.indexOf(item);
    }

    public int indexOfUri(final String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Items with a null uri are skipped, so indexOfUri(null) is -1.
            if (items.get(i).uri != null && items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same origin: built for the same list id by the same screen.
     */
    public boolean isSamePlaylist(final Playlist other) {
        // Ids must match, but owners only have to match when both are known, so a list with no
        // owner matches any screen's list with the same id.
        return other != null && id != null && id.equals(other.id)
                && (ownerClassName == null || other.ownerClassName == null || ownerClassName.equals(other.ownerClassName));
    }

    public boolean isEqualTo(final Object other) {
        // Identity only; two lists holding the same tracks are not equal here, which is what
        // hasSameOrder checks.
        return this == other;
    }

    public boolean hasSameOrder(final Playlist other) {
        if (other == null || other.items.size() != items.size()) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            // Compares with AudioItem.isSameAs at each position; the same tracks in another order
            // give false.
            if (!items.get(i).isSameAs(other.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reorders the tracks at random; the current track stays current.
     */
    public void shuffle() {
        final AudioItem current = getCurrentItem();
        Collections.shuffle(items);
        // Example: if the current track was at 0 and lands at 4, currentIndex becomes 4. indexOf
        // finds the first equal item, so with equal duplicates the current track can move to
        // another copy.
        currentIndex = current != null ? items.indexOf(current) : -1;
    }

    public void moveToPrevious() {
        if (!items.isEmpty()) {
            // From -1 or 0 this wraps to the last track; with 3 items, 0 goes to 2.
            currentIndex = currentIndex <= 0 ? items.size() - 1 : currentIndex - 1;
        }
    }

    public void moveToNext(final AdvanceReason reason) {
        if (!items.isEmpty()) {
            // From -1 this gives 0 and the last index wraps to 0; the reason is not read.
            currentIndex = (currentIndex + 1) % items.size();
        }
    }

    /**
     * Collects tracks from parallel arrays and builds the list, expanding each folder entry into
     * the sound files shipped in it.
     */
    public static class PlaylistBuilder {
        String id;
        String name;
        BuildMode buildMode = BuildMode.AUTOMATIC;
        ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        RepeatMode repeatMode = RepeatMode.OFF;
        String ownerClassName;
        String description;
        String author;
        String artwork;
        String category;
        int similarity;
        int minIntensity;
        int maxIntensity;
        String sortBy;
        /**
         * Each entry is {file, title, description, type}, read by position in build.
         */
        private final List<String[]> entries = new ArrayList<>();
        /**
         * These three flags are volatile because build runs on one thread while cancel and the
         * status checks can come from others.
         */
        private volatile boolean running;
        private volatile boolean finished;
        private volatile boolean cancelled;

        public PlaylistBuilder(final Context context) {
            // Keeps the application context rather than the one passed, in the static field that
            // all builders share.
            appContext = context.getApplicationContext();
        }

        /**
         * Does not set appContext; build uses whatever a Context-built builder stored last.
         */
        public PlaylistBuilder(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistBuilder addTracks(final Context context, final int filesRes, final int titlesRes,
                                         final int descriptionsRes, final int typesRes) {
            final Resources resources = context.getResources();
            return addTracks(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                    resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes));
        }

        public PlaylistBuilder addTracks(final String[] files, final String[] titles, final String[] descriptions,
                                         final String[] types) {
            // The files array sets the count; where the other arrays are shorter, titles and
            // descriptions default to "" and the type to "file".
            for (int i = 0; i < files.length; i++) {
                entries.add(new String[] {files[i], i < titles.length ? titles[i] : "",
                        i < descriptions.length ? descriptions[i] : "", i < types.length ? types[i] : "file"});
            }
            return this;
        }

        /**
         * Returns null when cancelled or when a folder cannot be listed.
         */
        public Playlist build() {
            running = true;
            try {
                final Playlist playlist = new Playlist();
                playlist.id = id;
                playlist.name = name;
                playlist.ownerClassName = ownerClassName;
                playlist.description = description;
                playlist.author = author;
                playlist.artwork = artwork;
                playlist.category = category;
                playlist.shuffleMode = shuffleMode;
                playlist.repeatMode = repeatMode;
                playlist.similarity = similarity;
                playlist.minIntensity = minIntensity;
                playlist.maxIntensity = maxIntensity;
                playlist.sortBy = sortBy;
                for (final String[] entry : entries) {
                    // Checked before each entry, so a cancel during a folder takes effect at the
                    // next entry.
                    if (cancelled) {
                        return null;
                    }
                    final AudioItem.Type type = AudioItem.Type.fromName(entry[3]);
                    if (type.isExpandable()) {
                        // AssetManager.list throws IOException when the folder cannot be read, and
                        // build then returns null.
                        final String[] names = appContext.getAssets().list(entry[0]);
                        // Sorted so a folder's tracks come in name order.
                        Arrays.sort(names);
                        for (final String file : names) {
                            // The title drops the last extension, so "rain.ogg" becomes "rain";
                            // ".ogg" keeps its name because the dot must sit after position 0.
                            final int dot = file.lastIndexOf('.');
                            // Each expanded file takes the folder entry's description but not its
                            // title.
                            playlist.items.add(new AudioItem(entry[0] + "/" + file,
                                    dot > 0 ? file.substring(0, dot) : file, entry[2], AudioItem.Type.ASSET));
                        }
                    } else {
                        playlist.items.add(new AudioItem(entry[0], entry[1], entry[2], type));
                    }
                }
                if (shuffleMode == ShuffleMode.SHUFFLE) {
                    // currentIndex is still -1 here, so shuffling leaves it -1.
                    playlist.shuffle();
                }
                return playlist;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                running = false;
                // Set after a cancel or an error too, so isPending stays false once build has run.
                finished = true;
            }
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isPending() {
            // Pending only before build starts and before any cancel.
            return !running && !finished && !cancelled;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isCancelled() {
            return cancelled;
        }
    }

    /**
     * Reads and writes a playlist file in the app's files: a JSON object whose header carries the
     * time it was written.
     */
    public static class PlaylistLoadTask {
        public enum LoadState { PENDING, RUNNING, FINISHED, ERROR, CANCELLED }

        /**
         * Volatile so a thread polling isRunning or hasFailed sees the worker's last write.
         */
        volatile LoadState state = LoadState.PENDING;
        long timestamp;
        private final Playlist playlist;
        /**
         * Filled by load and read by getPlaylist, so load must run first on the same task.
         */
        private JSONObject json;

        public PlaylistLoadTask() {
            // A task without a playlist can only load, because save reads the playlist's fields.
            this(null);
        }

        public PlaylistLoadTask(final Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.ERROR;
        }

        /**
         * Throws FileNotFoundException when there is no such file; a file that is not a playlist
         * leaves the task in error.
         */
        public void load(final Context context, final String file) throws IOException {
            state = LoadState.RUNNING;
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.openFileInput(file)) {
                final byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            try {
                json = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
                // A file without a numeric "timestamp" also ends in ERROR, with json already set.
                timestamp = json.getLong("timestamp");
            } catch (JSONException e) {
                // Nothing is thrown here, so callers check hasFailed after load.
                state = LoadState.ERROR;
            }
        }

        public Playlist getPlaylist(final Context context) throws IOException {
            try {
                final Playlist result = new Playlist();
                // optString with a null fallback gives null for a missing key, and optInt gives 0.
                result.id = json.optString("id", null);
                result.name = json.optString("name", null);
                result.ownerClassName = json.optString("owner", null);
                result.folder = json.optString("folder", null);
                result.description = json.optString("description", null);
                result.author = json.optString("author", null);
                result.artwork = json.optString("artwork", null);
                result.category = json.optString("category", null);
                result.similarity = json.optInt("similarity");
                result.minIntensity = json.optInt("minIntensity");
                result.maxIntensity = json.optInt("maxIntensity");
                result.sortBy = json.optString("sortBy", null);
                final JSONArray tracks = json.getJSONArray("tracks");
                for (int i = 0; i < tracks.length(); i++) {
                    final JSONObject track = tracks.getJSONObject(i);
                    // The type must be an enum name as written by save; an unknown name raises
                    // IllegalArgumentException, rethrown as IOException.
                    result.items.add(new AudioItem(track.getString("uri"), track.optString("title"),
                            track.optString("description"), AudioItem.Type.valueOf(track.getString("type"))));
                }
                // Taken as saved, with no range check; a missing key gives -1.
                result.currentIndex = json.optInt("current", -1);
                state = LoadState.FINISHED;
                return result;
            } catch (JSONException | IllegalArgumentException e) {
                state = LoadState.ERROR;
                throw new IOException(e);
            }
        }

        public void save(final Context context, final String file) throws IOException {
            state = LoadState.RUNNING;
            try {
                final JSONObject out = new JSONObject();
                // The write time, which load later reads into the task's timestamp.
                out.put("timestamp", System.currentTimeMillis());
                // JSONObject.put with a null value removes the key, so null fields are left out
                // and come back as null through optString.
                out.put("id", playlist.id);
                out.put("name", playlist.name);
                out.put("owner", playlist.ownerClassName);
                out.put("folder", playlist.folder);
                out.put("description", playlist.description);
                out.put("author", playlist.author);
                out.put("artwork", playlist.artwork);
                out.put("category", playlist.category);
                out.put("similarity", playlist.similarity);
                out.put("minIntensity", playlist.minIntensity);
                out.put("maxIntensity", playlist.maxIntensity);
                out.put("sortBy", playlist.sortBy);
                out.put("current", playlist.currentIndex);
                final JSONArray tracks = new JSONArray();
                for (final AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name()));
                }
                out.put("tracks", tracks);
                // MODE_PRIVATE replaces any existing file of that name.
                try (OutputStream stream = context.openFileOutput(file, Context.MODE_PRIVATE)) {
                    stream.write(out.toString().getBytes(StandardCharsets.UTF_8));
                }
                state = LoadState.FINISHED;
            } catch (JSONException e) {
                state = LoadState.ERROR;
                throw new IOException(e);
            }
        }
    }
}
