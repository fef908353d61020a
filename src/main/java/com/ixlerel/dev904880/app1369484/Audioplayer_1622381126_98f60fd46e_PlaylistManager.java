package com.ixlerel.dev904880.app1369484;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link android.app.IntentService} service that performs background tasks such as loading,
 * expanding or saving a {@link Playlist}
 */
public class Audioplayer_1622381126_98f60fd46e_PlaylistManager extends IntentService {

    /**
     * The prefix of all {@link Intent} actions this {@link android.app.IntentService}
     * handles and of all {@link Intent} actions it broadcasts.
     */
    public static String getActionPrefix() {
        return "com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.";
    }

    /**
     * An {@link Intent} sent to this {@link android.app.IntentService}'s inbox to
     * load a playlist. See EXTRA_FILENAME and EXTRA_MAX_AGE_MILLISECS.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    /**
     * An {@link Intent} sent to this {@link android.app.IntentService}'s inbox to
     * expand an existing playlist. See EXTRA_FILES_RES_ID, EXTRA_TITLES_RES_ID,
     * EXTRA_DESCRIPTIONS_RES_ID, EXTRA_TRACK_TYPES_RES_ID
     */
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    /**
     * An {@link Intent} sent to this {@link android.app.IntentService}'s inbox to
     * save a playlist to a file. See EXTRA_FILENAME.
     */
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    /**
     * An {@link Intent} sent to this {@link android.app.IntentService}'s inbox to
     * request cancellation of any ongoing task.
     */
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";

    /**
     * A file name for a playlist file.
     */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME";
    /**
     * The duration in milliseconds after which a playlist is considered stale/expired.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The resource ID of a string array resource holding the track files.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILES_RES_ID";
    /**
     * The resource ID of a string array resource holding titles for the track files.
     */
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TITLES_RES_ID";
    /**
     * The resource ID of a string array resource holding descriptions for the track files.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    /**
     * The resource ID of a string array resource holding track types for the track files.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Whether the playlist should be saved after an expand.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The current status of the playlist
     */
    private static final String EXTRA_STATUS = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS";
    /**
     * The identifier of the playlist
     */
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Broadcast after a playlist has been loaded successfully.
     * Use the LocalBroadcastManager.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast." +
            "PLAYLIST_LOADED";
    /**
     * Broadcast after a playlist has NOT been loaded successfully.
     * Use the LocalBroadcastManager.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast." +
            "PLAYLIST_NOT_LOADED";
    /**
     * Broadcast after a playlist has been saved successfully.
     * Use the LocalBroadcastManager.
     */
    public static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast." +
            "PLAYLIST_SAVED";
    /**
     * Broadcast after a playlist has been expanded successfully.
     * Use the LocalBroadcastManager.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast." +
            "PLAYLIST_EXPANDED";
    /**
     * Broadcast error.
     * Use the LocalBroadcastManager.
     */
    public static final String BROADCAST_ERROR = getActionPrefix() + "broadcast." +
            "ERROR";

    /**
     * The name of the preferences holding the stored status
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager";

    /**
     * The playlist load/save task.
     */
    private volatile Playlist.PlaylistLoadTask playlistLoader;

    /**
     * The playlist builder used for expanding.
     */
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    /**
     * The current status of the playlist
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * If true, cancellation was requested
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager localBroadcast;

    /**
     * The currently loaded playlist
     */
    private static Playlist currentPlaylist;

    /**
     * Constructor
     */
    public Audioplayer_1622381126_98f60fd46e_PlaylistManager() {
        // The simple class name is used only as the worker thread name; IntentService runs every
        // onHandleIntent call on that one thread, one intent at a time.
        super(Audioplayer_1622381126_98f60fd46e_PlaylistManager.class.getSimpleName());
    }

    /**
     * Set the current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        // Static, so the playlist outlives this service instance and is shared with the other
        // static accessors; it is written from the worker thread without synchronization.
        currentPlaylist = playlist;
    }

    /**
     * Get the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcast = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A SAVING task is left running so a save is not cut off by service teardown; only load or
        // expand work is cancelled here.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                playlistLoader.state = Playlist.PlaylistLoadTask.LoadState.CANCELLED;
            }
        }
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL can
            // flag running work at once instead of waiting behind it in the worker queue.
            if (ACTION_CANCEL.equals(action)) {
                // The flag is never reset, so every later LOAD or EXPAND handled by this instance
                // reports as cancelled until the service is recreated.
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoadTask.LoadState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // stopSelf also triggers onDestroy once the queue drains, which cancels any
                // builder still running.
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and later reaches onHandleIntent, where it does
        // nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Status is persisted before any work so isLoading in other components reads
                // LOADING while the file is still being read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                final long maxAgeMillis = intent.
                        getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Playlist playlist = null;
                // Load the playlist file
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Check for cancelled status
                    if (cancelled || playlistLoader != null && playlistLoader.isCancelled()
                            || playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    // Broadcast status of the playlist
                    else if (playlist != null) {
                        // Successful load
                        if (playlist != null) {
                            final Intent out = new Intent();
                            out.setAction(BROADCAST_PLAYLIST_LOADED);
                            out.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a fresh, uncancelled load replaces the shared current playlist;
                            // STALE, NOT_FOUND and errors leave the previous one in place.
                            currentPlaylist = playlist;
                            out.putExtra(EXTRA_FILENAME, filename);
                            out.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            localBroadcast.sendBroadcast(out);
                        }
                    }
                    // Error loading playlist
                    else {
                        final Intent out = new Intent();
                        out.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        out.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status sent here tells receivers why loading failed, e.g. STALE
                        // versus NOT_FOUND versus ERROR_LOADING, as set inside loadPlaylist.
                        out.putExtra(EXTRA_STATUS, status.name());
                        out.putExtra(EXTRA_FILENAME, filename);
                        localBroadcast.sendBroadcast(out);
                    }
                } else {
                    // A null or empty file name skips loading entirely and is reported as a
                    // generic error with no file name extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Captured once so a concurrent setCurrentPlaylist does not change which playlist
                // is expanded partway through.
                final Playlist unExpandedPlaylist = currentPlaylist;
                String playlistId = null;
                boolean saveAfterExpanding = false;
                // A missing extra gives 0, which is not a valid resource ID, so getStringArray
                // below throws rather than returning an empty array.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent
                        .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null file name passes this check, so saving can be requested with no name;
                // savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename)) {
                    saveAfterExpanding = intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }
                // Ensure current unexpanded playlist
                if (unExpandedPlaylist != null) {
                    playlistId = unExpandedPlaylist.id;
                    // Build a new expanded playlist
                    Playlist expandedPlaylist = null;
                    if (!cancelled) {
                        if (unExpandedPlaylist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // Init playlist builder using previous playlist's
                                // properties
                                playlistBuilder = new Playlist.PlaylistBuilder(
                                        unExpandedPlaylist.id,
                                        unExpandedPlaylist.name);
                                if (playlistBuilder != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources
                                            .getStringArray(titlesResId);
                                    final String[] descriptions = resources
                                            .getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources
                                            .getStringArray(trackTypesResId);
                                    playlistBuilder.description = unExpandedPlaylist.description;
                                    playlistBuilder.artwork = unExpandedPlaylist.artwork;
                                    playlistBuilder.author = unExpandedPlaylist.author;
                                    playlistBuilder.category = unExpandedPlaylist.category;
                                    expandedPlaylist = playlistBuilder.addTracks(files, titles,
                                            descriptions, trackTypes).build();
                                }
                            }
                        }
                    } else {
                        // Cancelled before building: reported once, and nothing else is checked.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unExpandedPlaylist.id);
                        return;
                    }
                    // Cancelled status
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    // Broadcast status of the playlist
                    else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Let the service be aware of this playlist
                        AudioService.onPlaylistExpanded(unExpandedPlaylist);
                        // Successful load
                        if (expandedPlaylist != null) {
                            final Intent out = new Intent();
                            out.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            out.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast
                            // is sent, so receivers reading getCurrentPlaylist see the new list.
                            currentPlaylist = expandedPlaylist;
                            out.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            localBroadcast.sendBroadcast(out);
                        }
                        // Save the playlist too
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    // Error expanding playlist
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING set here also keeps onDestroy from cancelling the loader during the save.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    /**
     * Load a playlist file
     *
     * @param filename       the filename
     * @param maxAgeMillis   the maximum age in milliseconds at which a file is considered too old to
     *                       be used. Set to 0 for any playlist to be used.
     * @return the loaded playlist, null on error
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistLoader = new Playlist.PlaylistLoadTask();
        if (playlistLoader != null) {
            try {
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Age is measured from before the load, so the time spent reading the file
                    // does not count toward the age.
                    long playlistAge = now - playlistLoader.timestamp;
                    // Check if the playlist is too old or is from the future
                    if (maxAgeMillis <= 0 || playlistAge >= 0 && playlistAge <= maxAgeMillis) {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // Let the service handle the playlist
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Checked before IOException because FileNotFoundException is a subclass of it and
                // would otherwise never be reached.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Save a playlist
     *
     * @param playlist the playlist
     * @param filename the filename
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean savedPlaylist = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Save the playlist
            playlistLoader = new Playlist.PlaylistLoadTask(playlist);
            if (playlistLoader != null) {
                try {
                    playlistLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    savedPlaylist = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Every path without a successful save ends here, including a null playlist or an empty or
        // null file name, and reports ERROR_SAVING.
        if (!savedPlaylist) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Set the playlist loading status
     *
     * @param status the status
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Persisted so other processes or components can query status through readStatus after
        // this service is gone.
        saveStatus("STATUS", status);
    }

    /**
     * Save a status
     *
     * @param key the key
     */
    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // status as soon as setStatus returns on the worker thread.
                editor.commit();
            }
        }
    }

    /**
     * Read the playlist status last set by the PlaylistManager
     *
     * @param context the execution Context
     * @return the playlist status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            // valueOf throws if the stored name no longer matches a PlaylistStatus constant.
            result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Whether the playlist is being expanded
     *
     * @return true if expanding
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether the playlist is being loaded
     *
     * @return true if loading
     */
    static boolean isLoading(ContextWrapper context) {
        final PlaylistStatus loadingStatus = readStatus(context);
        // EXPANDING counts as loading, and isSaving counts it as saving too, since an expand may
        // end with a save.
        return loadingStatus == PlaylistStatus.LOADING
                || loadingStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Whether the playlist is being saved
     *
     * @param context the context
     * @return true if saving
     */
    static boolean isSaving(ContextWrapper context) {
        final PlaylistStatus loadingStatus = readStatus(context);
        return loadingStatus == PlaylistStatus.SAVING
                || loadingStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Create an {@link Intent} for loading a playlist file.
     *
     * @param context  the application {@link Context}
     * @param filename the playlist filename
     * @return the {@link Intent}
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent result = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1622381126_98f60fd46e_PlaylistManager.class);
        result.putExtra(EXTRA_FILENAME, filename);
        // Do not filter out already expired playlists (stale or future build time)
        result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return result;
    }

    /**
     * Notify via BroadcastManager that a playlist was saved
     *
     * @param filename the filename
     */
    private void broadcastSaved(String filename) {
        final Intent out = new Intent();
        out.setAction(BROADCAST_PLAYLIST_SAVED);
        out.addCategory(Intent.CATEGORY_DEFAULT);
        out.putExtra(EXTRA_FILENAME, filename);
        localBroadcast.sendBroadcast(out);
    }

    /**
     * Notify via BroadcastManager of an error
     *
     * @param filename (optional) the filename
     * @param playlistId (optional) the playlist ID
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent out = new Intent();
        out.setAction(BROADCAST_ERROR);
        out.addCategory(Intent.CATEGORY_DEFAULT);
        // The status carried is whatever was last set, so callers must call setStatus before
        // broadcasting an error.
        out.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            out.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            out.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcast.sendBroadcast(out);
    }
}
