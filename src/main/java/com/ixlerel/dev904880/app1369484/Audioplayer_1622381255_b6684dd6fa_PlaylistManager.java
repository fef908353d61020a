/*
 * Runs playlist loading, expansion and saving one intent at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. Each step sets a status that is held in a
 * field and also written to private shared preferences, so the static helpers such as readStatus
 * let other components see whether a load, expand or save was last in progress. The static
 * currentPlaylist is the hand-off between steps: EXPAND and SAVE read it, and a successful load or
 * expand replaces it just before broadcasting. Cancellation is taken in onStartCommand on the main
 * thread, where it sets a flag, marks the active load task and builder cancelled and stops the
 * service; onHandleIntent checks those signals after the work to choose between a result and an
 * error broadcast.
 */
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

public class Audioplayer_1622381255_b6684dd6fa_PlaylistManager extends IntentService {

    /**
     * Read by EXPAND and SAVE and replaced by broadcastLoaded and broadcastExpanded; being static,
     * it is shared with other classes through the accessors and outlives any one service instance.
     */
    private static Playlist currentPlaylist;
    /**
     * Task of the latest load or save; volatile because onStartCommand and onDestroy mark it from
     * the main thread while the worker thread uses it.
     */
    private volatile Playlist.PlaylistLoadTask store;
    /**
     * Builder of the latest expand, cancelled from the main thread in the same way as store.
     */
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set only by a CANCEL action and never cleared, so for this instance a later EXPAND returns
     * at once and a later LOAD ends as CANCELLED_LOADING.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    /**
     * In-memory copy of the last status set; setStatus mirrors it into preferences, and it
     * supplies the STATUS extra in broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1622381255_b6684dd6fa_PlaylistManager() {
        super("Audioplayer_1622381255_b6684dd6fa_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so every broadcast helper, all of which use it, can rely on it;
        // LocalBroadcastManager delivers only to receivers inside this app's process.
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled, but not while the status is SAVING, so a
        // save task in store is left unmarked.
        if (this.status != PlaylistStatus.SAVING
                && this.store != null && (this.store.isPending() || this.store.isRunning())) {
            this.store.state = Playlist.PlaylistLoadTask.LoadState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is handled here because onHandleIntent runs intents in sequence and would see it
        // only after the current work ends; the intent is still passed to super, so it is also
        // queued and later reaches the empty branch in onHandleIntent.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.store != null) {
                    this.store.state = Playlist.PlaylistLoadTask.LoadState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Once the service stops, onDestroy repeats the cancellation for any task still
                // pending or running.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.LOAD".equals(action)) {
                this.setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours; createLoadIntent passes 0, which
                // loadPlaylist treats as no age limit.
                final long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A null or empty name fails before any task is created; when the name is null the
                // error broadcast carries no FILENAME extra.
                if (fileName == null || "".equals(fileName)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(fileName, null);
                    return;
                }
                final Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
                // Any of the three cancel signals turns the outcome into CANCELLED_LOADING, even
                // if loadPlaylist had already read a playlist and set FRESH.
                if (!this.cancelled && (this.store == null || !this.store.isCancelled())
                        && (this.expander == null
                                || !this.expander.isCancelled())) {
                    // A null playlist here means loadPlaylist set STALE, NOT_FOUND or
                    // ERROR_LOADING, and broadcastNotLoaded passes that status on.
                    if (playlist != null) {
                        broadcastLoaded(fileName, playlist);
                    } else {
                        broadcastNotLoaded(fileName);
                    }
                    return; 
                }
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(fileName, null);
            } else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.EXPAND".equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared current playlist, so a successful LOAD or a call
                // to setCurrentPlaylist must come first.
                final Playlist inputPlaylist =
                        currentPlaylist;
                if (inputPlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }                
                final String inputPlaylistId = inputPlaylist.id;
                Playlist expandedPlaylist = null;
                // All four array ids are required: 0 is not a valid resource id, so getStringArray
                // would throw Resources.NotFoundException for a missing one.
                final int filesId = intent.getIntExtra(
                        "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILES_RES_ID", 0);
                final int titlesId = intent.getIntExtra(
                        "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TITLES_RES_ID", 0);
                final int descriptionsId = intent.getIntExtra(
                        "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                final int trackTypesId = intent.getIntExtra(
                        "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                final String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME");
                // For example, with SAVE_AFTER_EXPANDING true and no FILENAME extra, save is true,
                // and savePlaylist then reports ERROR_SAVING after the expanded broadcast.
                final boolean save = !"".equals(fileName)
                        && intent.getBooleanExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Resources res;
                // With cancellation already requested, no builder is created and the cancel is
                // reported once.
                if (this.cancelled) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, inputPlaylist.id);
                    return;
                } else if (inputPlaylist != null && (res = this.getResources()) != null) {
                    this.expander = new Playlist.PlaylistBuilder(
                            inputPlaylist.id, inputPlaylist.name);
                    if (this.expander != null) {
                        final String[] files = res.getStringArray(filesId);
                        final String[] titles = res.getStringArray(titlesId);
                        final String[] descriptions = res.getStringArray(descriptionsId);
                        final String[] trackTypes = res.getStringArray(trackTypesId);
                        // The builder starts from the input id and name and copies the remaining
                        // metadata, so the expanded playlist keeps the input identity and gains
                        // the tracks from the four arrays.
                        final Playlist.PlaylistBuilder builder = this.expander;
                        builder.description = inputPlaylist.description;
                        builder.category = inputPlaylist.category;
                        builder.author = inputPlaylist.author;
                        builder.artwork = inputPlaylist.artwork;
                        expandedPlaylist = builder.addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
                
                // A cancel from onStartCommand or onDestroy during addTracks or build is detected
                // here; the built result is dropped, and the error carries the input id.
                if (this.expander != null && this.expander.isCancelled()) {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, inputPlaylistId);
                    return;
                }               
                // AudioService is told with the input playlist before the broadcast replaces
                // currentPlaylist, and the optional save runs last, so listeners get EXPANDED
                // before SAVED or a save error.
                if (expandedPlaylist != null) {
                    this.setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(inputPlaylist);
                    broadcastExpanded(expandedPlaylist);
                    if (save) {
                        this.savePlaylist(expandedPlaylist, fileName);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, inputPlaylistId);
                }
            } else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.SAVE".equals(action)) {
                this.setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME");
                // A null current playlist or a missing file name ends in ERROR_SAVING inside
                // savePlaylist.
                final Playlist playlist = currentPlaylist;
                savePlaylist(playlist, fileName);
            } else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the stored copy is fresh; otherwise it returns null and sets
     * the status to STALE, NOT_FOUND or ERROR_LOADING. A cancelled or failed read returns null with
     * ERROR_LOADING, and the caller reports a cancel as CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        // The result stays null on every path except a fresh, uncancelled read.
        Playlist playlist = null;
        this.store = new Playlist.PlaylistLoadTask();
        if (this.store != null) {
            try {
                // The reference time is taken before reading, so the time spent in load is not
                // added to the age.
                final long refTimeMillis = System.currentTimeMillis();
                this.store.load(this, fileName);
                if (!(this.store.isCancelled() || this.store.hasFailed())) {
                    final long ageMillis = refTimeMillis - this.store.timestamp;
                    // For example, with maxAgeMillis 86400000 and a timestamp 90000000 ms before
                    // the reference, the age exceeds the limit and the result is STALE; a
                    // timestamp after the reference gives a negative age, which is also STALE, and
                    // a limit of 0 or less skips the test.
                    if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        // AudioService is notified before the caller checks for cancellation, so
                        // it learns of a fresh playlist even when the load is later reported as
                        // cancelled.
                        playlist = this.store.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ignored) {
                // A missing file maps to NOT_FOUND rather than ERROR_LOADING, so listeners can
                // tell an absent file from an unreadable one.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Success returns early after the SAVED broadcast; a null playlist, a null or empty name,
        // or an IOException falls through to ERROR_SAVING and an error broadcast.
        if (playlist != null && fileName != null && !"".equals(fileName)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Held in store, so onDestroy sees status SAVING and leaves this task unmarked.
            this.store = new Playlist.PlaylistLoadTask(playlist);
            if (this.store == null) {
                return;
            }
            try {
                this.store.save(this, fileName);
                this.setStatus(PlaylistStatus.SAVED);
                broadcastSaved(fileName);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(fileName, null);
    }

    /**
     * Each change goes to the field and to preferences, so readers in other components see the
     * same value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.writeStatus("STATUS", status);
    }

    private void writeStatus(String statusKey, PlaylistStatus status) {
        final SharedPreferences prefs = this.getSharedPreferences("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(statusKey, status.name());
                // commit writes synchronously, which blocks only the worker thread here, so
                // readStatus sees the new value as soon as setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN if no status was ever stored; the value is written with name() so valueOf
     * maps it back. The stored value stays in preferences after the service stops, so it reports
     * the last status set, not whether the service is running.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager",
                MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status ==  PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 disables the staleness check, so loads started from this intent accept a
     * stored copy of any age.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        final Intent intent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.LOAD", null, context,
                Audioplayer_1622381255_b6684dd6fa_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return intent;
    }

    private void broadcastLoaded(String fileName, Playlist playlist) {
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);           
            // currentPlaylist is replaced before sending, so a receiver that calls
            // getCurrentPlaylist gets the playlist this broadcast announces.
            setCurrentPlaylist(playlist);
            intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
            intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        
    }

    private void broadcastNotLoaded(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status loadPlaylist set, which tells receivers why nothing was loaded.
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS", this.status.name());
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist){
            final Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // As in broadcastLoaded, the shared playlist is replaced before listeners are told.
            setCurrentPlaylist(playlist);
            intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        
    }

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS tells the kind of failure; FILENAME and PLAYLIST_ID are added only when known, so
        // receivers must handle either extra being missing.
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS", this.status.name());
        if (fileName != null) {
            intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        // Shared prefix of the action and broadcast names used above.
        return "com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.";
    }
}
