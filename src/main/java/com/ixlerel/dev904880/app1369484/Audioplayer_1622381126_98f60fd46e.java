/*
 * Shows one audio playlist in a RecyclerView above a control bar (play/pause, previous/next, seek
 * bar, elapsed and total time, shuffle and repeat indicators) and drives playback through a bound
 * AudioService. If the track resource arrays describe an expandable playlist, a playlist manager
 * service loads or expands it and answers through local broadcasts; otherwise the list is built in
 * place at creation. onStart binds the audio service and registers the local receivers, and onStop
 * undoes both, so service and playlist broadcasts reach the UI only while the activity is started.
 * The fields playlist, audioService and cacheService hold the shared state that receivers, menus
 * and click handlers all read. Context-menu actions set tracks as system sounds through a
 * permission flow, share them, fetch track details into a dialog, and control a download cache.
 */
package com.ixlerel.dev904880.app1369484;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Besides its lifecycle callbacks, the activity is the click listener for the control bar and the
 * item and context-menu listener for the playlist adapter, so row taps and long presses arrive in
 * onItemClick and onItemContextMenu.
 */
public class Audioplayer_1622381126_98f60fd46e extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ContextMenuListener, PlaylistAdapter.ItemClickListener {

    /**
     * Each broadcast this receiver gets is handed to syncCacheState, and the result is ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            syncCacheState();
        }
    }

    /**
     * Turns playlist-manager broadcasts into UI changes. LOADED and EXPANDED adopt the manager's
     * current playlist and copy the saved repeat and shuffle modes onto it. NOT_LOADED starts an
     * expansion, and ERROR with ERROR_EXPANDING only stops the refresh spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Because && binds tighter than ||, this flag turns false when no service is bound, or
            // when the service holds a non-null playlist that differs from the one shown so far. A
            // service with no playlist at all leaves it true, so the new list gets pushed to it.
            boolean playingPlaylist = true;
            if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    playingPlaylist = false;
                }

                // The modes are read before the playlist field is replaced. currentRepeatMode and
                // currentShuffleMode return the stored preference, or OFF and SEQUENTIAL when none
                // is stored, so the newly loaded list keeps the user's choice and does not take
                // whatever the saved file held.
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                // getCurrentPlaylist is the slot the manager fills when it finishes. If it is
                // null, the old playlist stays and none of the updates below run.
                Playlist p = Audioplayer_1622381126_98f60fd46e_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Aligns the new list's current index and player state with what the service
                    // is playing, then installs the list in the service. See
                    // updatePlaylistFromService.
                    updatePlaylistFromService(playlist);

                    refreshPlaylistView();
                    updateIndicators();

                    // Only the LOADED path saves here. The EXPANDED path skips this because
                    // expandPlaylist already asks the manager to save after expanding.
                    savePlaylist();

                    // playingPlaylist can be true only when audioService was non-null, so this
                    // dereference runs only with a bound service. The error counter is reset so
                    // failures on the old list are not counted against the new one.
                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playbackErrorCount = 0;
                    }

                    traceControlsUpdate();
                    updateControls();
                    logProgress();
                    // start blinking timer if playlist is paused
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlayerState.Paused) {
                        // The elapsed-time text blinks while this playlist is paused. A reload
                        // while paused has to restart the blink because it is not tied to any
                        // broadcast.
                        startBlink();
                    }
                    syncCacheState();
                }

            } else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no usable saved playlist exists, it is rebuilt from the resource arrays
                // through expansion, which also shows the refresh spinner.
                expandPlaylist();

            } else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // This is the same ownership test as in the LOADED branch. The comparison runs
                // against the list shown before the replacement below.
                if (audioService == null || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    playingPlaylist = false;
                }

                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();

                Playlist p = Audioplayer_1622381126_98f60fd46e_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    playlist = p;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    updatePlaylistFromService(playlist);

                    refreshPlaylistView();
                    updateIndicators();

                    if (playingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.playbackErrorCount = 0;
                    }
                    syncCacheState();
                }
                // The spinner is hidden even when the manager slot is empty, so a failed hand-off
                // does not leave the progress view running.
                hideRefreshItem();

            } else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra carries an enum constant name. PlaylistStatus.valueOf throws
                // IllegalArgumentException for any name that is not a constant, so the manager
                // must send exact names.
                String text = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS");
                if (text != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(text);
                    switch (status) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshItem();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The two actions this receiver listens for come from SetRingtoneService after setAsSound
     * starts it. Both branches are empty, so neither result changes the screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev904880.app1369484.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Applies AudioService broadcasts to the control bar: state changes, position ticks,
     * now-playing text and errors.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts are dropped unless the service is playing this activity's playlist, so
            // another playlist playing in the background cannot move this screen's seek bar or
            // title.
            if (!isPlayingPlaylist())
                return;

            if ("com.ixlerel.dev904880.app1369484.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.STATE");

                // Enum.valueOf throws NullPointerException for a missing extra and
                // IllegalArgumentException for an unknown name, so every STATE_CHANGED broadcast
                // must carry a valid PlayerState name.
                AudioService.PlayerState state = AudioService.PlayerState.valueOf(stateName);
                switch (state) {
                    // A new track is starting. The title comes from the service, the pause button
                    // shows, the blink stops and the time resets to 0:00 before the first position
                    // arrives.
                    case Preparing:
                        if (audioService != null)
                            setTrackTitle(audioService.getNowPlayingText());
                        setPlayButtons(true);
                        stopBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    // The title is cleared unless it already shows the no_track placeholder. With
                    // a null statusText the title is left as it is.
                    case Stopped:
                        resetProgress();
                        setPlayButtons(false);
                        stopBlink();
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
                            setTrackTitle("");
                        break;
                    // updateControls re-reads duration and position from the service and starts
                    // the once-a-second progress polling.
                    case Playing:
                        traceControlsUpdate();
                        updateControls();
                        setPlayButtons(true);
                        stopBlink();
                        break;
                    // Paused shows the play button and starts the elapsed-time blink. stopBlink in
                    // the other states ends it.
                    case Paused:
                        setPlayButtons(false);
                        startBlink();
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change, whatever the state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.ixlerel.dev904880.app1369484.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent and is shown both on the bar and as
                // formatted text. seekBar is null after onStop and until updateControls has found
                // the view; in that case the tick only reaches logProgress.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.ixlerel.dev904880.app1369484.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
                } else {
                    logProgress();
                }

            } else if ("com.ixlerel.dev904880.app1369484.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                traceNowPlaying();
                String text = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no_track placeholder. With a stopped service
                // and a title that is not the placeholder, the text becomes empty, which matches
                // the Stopped branch above.
                if (text == null || text.length() == 0)
                    text = getString(R.string.no_track);
                else if (audioService != null) {
                    if (audioService.getState() == AudioService.PlayerState.Stopped) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track)))
                            text = "";
                    }
                }
                setTrackTitle(text);

            } else if ("com.ixlerel.dev904880.app1369484.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev904880.app1369484.broadcast.ERROR".equals(action)) {
                // An error message replaces the track title. A null extra leaves the title
                // unchanged.
                String text = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.ERROR_MESSAGE");
                if (text != null) setTrackTitle(text);
            }
        }
    }

    /**
     * Runs on a background thread and compares each playlist item's cache entry with the files on
     * disk and with what the service is playing, then redraws the list on the UI thread if any
     * entry changed. The class is static, so the explicit owner field is its only link to the
     * activity and must be set before execute.
     */
    final static class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
        Audioplayer_1622381126_98f60fd46e owner;

        @Override
        protected Boolean doInBackground(Object... params) {
            Playlist playlist = owner.playlist;
            boolean cacheStateChanged = false;

            // Without a playlist or a bound cache service there is nothing to reconcile, and the
            // task returns false so the list is not redrawn.
            if (playlist != null && owner.cacheService != null) {
                // Both settings are read once per run, so a change during the loop takes effect
                // only on the next run.
                boolean autoCacheEnabled = CachePrefs.isStorageReady();
                boolean autoDownloadEnabled = CachePrefs.isDownloadAllowed();

                if (owner.audioService != null) {
                    boolean isPlayingPlaylist = owner.playlist.isSamePlaylist(owner.audioService.getPlaylist());

                    // When this list is not the one playing, items are compared with
                    // AudioItem.empty() instead of the service's current item.
                    AudioItem current = isPlayingPlaylist ? owner.audioService.getCurrentItem() : AudioItem.empty();

                    int count = owner.playlist.getCount();
                    // isCancelled is checked before each item, so the cancel(true) in onStop ends
                    // the loop between items.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;

                            boolean isCurrentItem = item.isSameAs(current);
                            if (owner.cacheService.hasFile(uri)) {
                                CacheItem cacheItem = owner.cacheService.getItem(uri);
                                // The saved flag is kept only when auto-caching is on and the
                                // cached file still exists. Otherwise the flag is cleared and the
                                // list is marked changed.
                                if (cacheItem.saved) {
                                    // drop the cached flag if the file is gone
                                    if (!(autoCacheEnabled && owner.isCachedFile(cacheItem.filePath))) {
                                        owner.cacheService.setSaved(uri, false);
                                        cacheStateChanged = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    // A finished download that is not yet saved becomes saved if
                                    // its file exists with auto-caching on. Otherwise its state
                                    // falls back to NONE. Both outcomes count as a change.
                                    if (autoCacheEnabled && owner.isCachedFile(cacheItem.filePath)) {
                                        owner.cacheService.setSaved(uri, true);
                                    } else {
                                        owner.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    cacheStateChanged = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;
                                // Queued entries start downloading only when downloads are allowed
                                // and the item is cacheable and not a live stream.
                                if (autoDownloadEnabled && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isCacheable() && !item.type.isLiveStream()) {
                                        owner.cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING)
                                        && (!isPlayingPlaylist || !isCurrentItem)) {
                                    // change state if not playing/streaming anymore
                                    owner.cacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    // An entry still marked PLAYING or STREAMING is set to STOPPED
                                    // once it is no longer the service's current item in the
                                    // playing list.
                                    cacheStateChanged = true;
                                }
                            }

                            // The current item's cache state mirrors the service: STREAMING or
                            // PLAYING while playing, PAUSED while paused. In any other service
                            // state the continue skips marking a change. For example, with the
                            // service paused on item 3, item 3 becomes PAUSED and the run reports
                            // a change.
                            if (isPlayingPlaylist && isCurrentItem) {
                                if (owner.audioService.isPlaying()) {
                                    if (owner.audioService.isStreaming()) {
                                        owner.cacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        owner.cacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!owner.audioService.isPaused()) {
                                        continue;
                                    }
                                    owner.cacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                cacheStateChanged = true;
                            }
                        }
                    }
                } else {
                    // With no audio service bound, only the saved and downloaded flags are
                    // reconciled. Playback states are not touched.
                    int count = owner.playlist.getCount();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = owner.playlist.getItem(i);
                        if (item != null) {
                            String uri = item.uri;
                            if (owner.cacheService.hasFile(uri)) {
                                CacheItem cacheItem = owner.cacheService.getItem(uri);
                                if (cacheItem.saved) {
                                    if (autoCacheEnabled && owner.isCachedFile(cacheItem.filePath)) {
                                        continue;
                                    }
                                    owner.cacheService.setSaved(uri, false);
                                } else {
                                    // Entries that are neither saved nor DOWNLOADED are left as
                                    // they are and do not count as a change.
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (autoCacheEnabled && owner.isCachedFile(cacheItem.filePath)) {
                                        owner.cacheService.setSaved(uri, true);
                                    } else {
                                        owner.cacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                cacheStateChanged = true;
                            }
                        }
                    }
                }
            }

            return cacheStateChanged;
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            // The redraw runs on the UI thread and is skipped if the task was cancelled, if
            // nothing changed, or if the list view is missing.
            if (!isCancelled() && changed && owner.recyclerView != null) {
                RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be reached is decided by the shared helper with the
        // "material" style key.
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1622381126_98f60fd46e_activity_title);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    private static boolean initialized;
    private static AndromoActivity.ActivityHelper helper;

    static {
        // The static initializer runs once per class load, so every instance shares the same
        // helper.
        initialized = true;

        helper = new AndromoActivity.ActivityHelper();
    }

    /**
     * -1 means the app-name resource has not been looked up yet. onCreate fills it once, and the
     * share text uses it as the fallback name.
     */
    int appNameRes = -1;

    /**
     * This named preference file holds only the shuffle and repeat modes. The list scroll position
     * goes to the activity-private getPreferences file instead.
     */
    private static final String AUDIO_LIST_PREFS = "com.ixlerel.dev904880.app1369484.AudioActivity";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Context-menu group ids. onItemContextMenu puts the action in the group id and the track
     * position in the item id, and onContextItemSelected decodes both.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE_PLAY = 11;
    private static final int MENU_GROUP_CACHE_DOWNLOAD = 12;
    private static final int MENU_GROUP_CACHE_CANCEL = 13;
    private static final int MENU_GROUP_CACHE_DELETE = 19;
    /**
     * Ids for the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * These values are used both as the pending action in permissionRequest and as the request
     * codes passed to requestPermissions, so onRequestPermissionsResult can switch on them
     * directly.
     */
    private static final int REQUEST_WRITE_STORAGE_FOR_RINGTONE = 1;
    private static final int REQUEST_WRITE_STORAGE_FOR_NOTIFICATION = 2;
    private static final int REQUEST_WRITE_STORAGE_FOR_ALARM = 3;
    /**
     * Request code for the system write-settings screen, matched in onActivityResult.
     */
    private static final int CHANGE_PERMISSION_RESULT = 50;
    /**
     * The pending sound action and track position, kept across the asynchronous permission
     * prompts. -1 in either field means no request is pending.
     */
    private int permissionRequest = -1;
    private int permissionTarget = -1;

    private int controlsColor;
    /**
     * Default control colors used until applyColors reads them from the toolbar theme or the
     * swatch.
     */
    private int primaryColor = 0xDFFFFFFF;
    private int secondaryColor = 0xDFFFFFFF;

    /**
     * The track-info dialog's content view, created in onCreateDialog. onSaveInstanceState reads
     * its scroll offset and bindTrackInfo fills it.
     */
    private View trackInfoView;
    /**
     * The trackInfo strings and the scroll offset are saved in onSaveInstanceState and restored in
     * onCreate, so the dialog shows the same content after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True from the moment the info dialog is shown until OK or cancel. bindTrackInfo does nothing
     * while it is false.
     */
    boolean showingTrackInfo;
    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. Several
     * checks compare it with the no_track string.
     */
    private String statusText;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, found in onCreateOptionsMenu and null when the menu has no refresh
     * entry.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the menu existed. onCreateOptionsMenu shows the
     * spinner once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
     * playlists.
     */
    private boolean needRefreshAction;

    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
     */
    private boolean retained;

    /**
     * Assigned when the service connects and cleared in onDestroy. Most handlers check it for null
     * before use.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioReceiver;

    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * Cleared when the cache service disconnects.
     */
    private CacheCallbacks cacheCallbacks;

    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;
    /**
     * When set, track 0 starts once both the service and the playlist are available. It is cleared
     * as soon as it has been acted on.
     */
    private boolean autoPlayPending;

    /**
     * The playlist on screen. It can be the service's own instance after onServiceConnected adopts
     * it.
     */
    private Playlist playlist;
    /**
     * Refreshed from the podcast preferences on each onStart.
     */
    private PlayerType playbackSource = PlayerType.STREAM;

    /**
     * One toast is reused so quick repeated taps replace its text instead of queueing new toasts.
     */
    private Toast statusToast = null;

    private LocalBroadcastManager localBroadcast;

    /**
     * Cancelled and dropped in onStop.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Views of the control bar, looked up lazily. onStop clears seekBar and trackTitleView so they
     * are found again later.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * serviceBinding is set before bindService and serviceBound once connected. onStart binds only
     * if both are false, so a bind already in flight is not repeated, and onStop unbinds when
     * either is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Handles the audio-service binding: it takes the service reference, refreshes the controls,
     * and shares the playlist with the service.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder is the app's ServiceBinder, whose reference is read with get(). Later
            // steps check audioService for null in case the reference is empty.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;

            // The controls are refreshed before the playlists are reconciled, so the bar reflects
            // the service's current track even if this activity shows another list.
            updateControls();
            logProgress();

            if ((audioService != null) && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlayerState.Paused) {
                startBlink();
            }

            // If the service already holds a non-empty playlist that matches this one, the
            // activity adopts the service's instance so both share one current index and shuffle
            // order. A different non-empty playlist is left playing untouched. An empty or missing
            // one is replaced by this activity's list.
            if ((playlist != null) && (audioService != null)) {
                Playlist svcPlaylist = audioService.getPlaylist();
                // if background service already has a playlist
                if ((svcPlaylist != null) && (svcPlaylist.getCount() != 0)) {
                    // if current playlist matches service
                    if (playlist.isSamePlaylist(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.playbackErrorCount = 0;
                        // syncCacheState as shown returns false, so auto-resume is switched off
                        // here.
                        audioService.setAutoResume(syncCacheState());
                        syncCacheState();

                        // The adapter gets the service's instance so row highlighting follows the
                        // list that is actually playing.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(svcPlaylist);
                    }
                } else {
                    // bind playlist to background service so it can keep playing in background
                    audioService.setPlaylist(playlist);
                    // This branch runs when the service has no tracks, so playback can go on
                    // through the service after the activity is gone.
                    audioService.playbackErrorCount = 0;
                    audioService.setAutoResume(syncCacheState());
                }
                syncCacheState();

                // A track index from the launch intent takes priority over the generic auto-play
                // flag. Both are cleared so they fire once. For example, AutoPlayTrack=2 starts
                // track 2 and then becomes -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            updateIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the bound flag is cleared. The audioService reference stays until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Handles the cache-service binding. Once connected, it selects the cache files and runs a
     * sync.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;

            // The shared cache file is selected before this activity's own cache file is passed to
            // loadForMerge, so the load applies to the file already selected.
            cacheService.changeFile("audio_cache.dat");
            cacheService.loadForMerge("Audioplayer_1622381126_98f60fd46e_cache.dat");

            syncCacheState();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            cacheBound = false;
            // Callbacks registered on the lost service are dropped with it.
            cacheCallbacks = null;
            syncCacheState();
        }
    };

    /**
     * Each run flips the elapsed-time view between visible and invisible. RepeatingTask decides
     * how often it runs. With blinkOn starting false, the first run hides the text and the next
     * one shows it.
     */
    private RepeatingTask blinkTask = new RepeatingTask(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);

                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Polls the service position once a second while it is playing. It re-posts itself on the seek
     * bar only when isPlaying is true and the bar exists, so pausing, stopping or onStop clearing
     * seekBar ends the loop.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int pos = audioService.getCurrentPosition();
                    // -1 means the service has no position yet, and the time text shows 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));

                    } else {
                        seekBar.setProgress(pos);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTask, 1000L);
                    }
                    return;
                }
                // This path runs when the seek bar is gone. It does not re-post, so polling stops.
                logProgress();
            }
        }
    };
    private boolean blinkOn = false;
    /**
     * The main-thread handler. showTrackInfo and onPrepareDialog post dialog work through it.
     */
    private final Handler handler = new Handler();

    /**
     * The display rotation read in onCreate. -1 if no display was available.
     */
    private int rotation = -1;
    /**
     * The track index from the launch intent's AutoPlayTrack extra, or -1. It is read only on a
     * fresh start, not after recreation.
     */
    private int autoPlayTrack = -1;
    /**
     * True when the manager service builds the playlist. It is saved across recreation because
     * onCreate may skip computing it while the manager is still loading.
     */
    private boolean playlistExpandable;

    /**
     * Switches for the entries onItemContextMenu adds. Each one is checked again when its entry is
     * selected.
     */
    private boolean showRingtone = true;
    private boolean showNotification = true;
    private boolean showAlarm = true;
    private boolean showShareContext = true;
    private boolean showShareMenu = true;
    /**
     * The track whose details are being fetched and the task doing it. pendingItem is saved in the
     * instance state, so a rotation during the lookup restarts it.
     */
    AudioItem pendingItem;
    Cancellable pendingTask;

    /**
     * Compared with a live stream's address in isNewHtml and saved under the key "LastBad7Html".
     * Being volatile, a write from any thread is seen by the next read.
     */
    volatile String lastBadHtml;

    @Override
    public void onItemClick(int pos) {
        // Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
        if (pos < 0)
            return;
        playTrack(pos);
        eventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Lower-cases the type name and appends a suffix, giving "audio_event". Its callers do not use
     * the result.
     */
    private static String eventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same LocalBroadcastManager instance registers and unregisters every receiver. Its
        // broadcasts stay inside this process.
        this.localBroadcast = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1622381126_98f60fd46e_activity_title);

        // The controls ViewStub is inflated with the music_controls layout. Setting the inflated
        // id to -1 (View.NO_ID) keeps the layout's own root id, which onToolbarSwatchReady later
        // looks up. If inflation returns null, the stub is hidden.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(-1);
            if (viewStub.inflate() == null)
                viewStub.setVisibility(View.GONE);
        }
        // Play and pause are kept in fields because setPlayButtons toggles them often. The other
        // buttons only need their listener.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) (findViewById(R.id.indicator_repeat));
        if (button != null) {
            button.setOnClickListener(this);
        }

        // audio_main must contain the recycler view. Many handlers call recyclerView.getAdapter()
        // without a null check.
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (this.appNameRes == -1)
            this.appNameRes = AppInfo.getAppNameRes(this);

        // restartTask becomes true when the info dialog was open or a lookup was pending. In that
        // case the playlist loads with a maximum age of 0 instead of one day.
        boolean restartTask;
        if (savedInstanceState != null) {
            restartTask = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = restartTask;
            // The bundle keys must match those written in onSaveInstanceState.
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // A restored pending item means a lookup was cut off, so it counts as a task to
            // restart.
            this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null)
                restartTask = true;

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // A restored title is shown at once instead of waiting for the next service broadcast.
            if (this.statusText != null)
                setTrackTitle(this.statusText);
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restartTask = false;
        }

        // The launch intent's track is played once; a recreated activity keeps what is playing.
        Intent intent = this.getIntent();
        if (intent != null && savedInstanceState == null) {
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }

        // If the manager is not already loading, the activity decides here how the playlist is
        // built: expandable lists are loaded through the manager, and static ones are built
        // directly from the resource arrays.
        this.autoPlayPending = false;
        if (!Audioplayer_1622381126_98f60fd46e_PlaylistManager.isLoading(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1622381126_98f60fd46e_track_types,
                    R.array.Audioplayer_1622381126_98f60fd46e_track_files);

            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours. A fresh start accepts a saved playlist up to a day old.
                // With the dialog open or a lookup pending, 0 is passed instead.
                loadPlaylist(!showingTrackInfo && !restartTask ? 86400000L : 0L);
            } else {
                // create playlist in-place because it is static
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                // The same playlist id as expandPlaylist uses, so a static list and an expanded
                // list for this screen carry one id.
                builder.id = "Audioplayer_1622381126_98f60fd46e/playlist_2";
                Playlist.PlaylistBuilder tracks = builder.addTracks(this,
                        R.array.Audioplayer_1622381126_98f60fd46e_track_files,
                        R.array.Audioplayer_1622381126_98f60fd46e_track_titles,
                        R.array.Audioplayer_1622381126_98f60fd46e_track_descriptions,
                        R.array.Audioplayer_1622381126_98f60fd46e_track_types);
                tracks.buildMode = Playlist.BuildMode.AUTOMATIC;
                tracks.shuffleMode = currentShuffleMode();
                tracks.repeatMode = currentRepeatMode();
                tracks.ownerClassName = getClass().getName();
                // A static list is ready at once, so the adapter is created immediately instead of
                // waiting for a LOADED broadcast.
                this.playlist = tracks.build();

                refreshPlaylistView();
            }
        } else {
            if (savedInstanceState == null) {
                // While the manager is still loading, the flags are recomputed only on a fresh
                // start. After recreation, the values restored from the bundle stand.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1622381126_98f60fd46e_track_types,
                        R.array.Audioplayer_1622381126_98f60fd46e_track_files);
            }

            // An expansion already in progress shows the spinner again.
            if (Audioplayer_1622381126_98f60fd46e_PlaylistManager.isExpanding(this))
                showRefreshItem();
        }

        // While this activity is in front, the hardware volume keys change the music stream
        // instead of the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The rotation is recorded once per creation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            this.rotation = display.getRotation();

        // -1 asks applyColors to take the primary color from the toolbar theme.
        applyColors(-1);
    }

    /**
     * Colors the control bar. -1 means the primary color comes from the toolbar theme's text
     * color, and any other value is used as given. Play, pause, previous, next and both time texts
     * use the primary color; the shuffle and repeat indicators start with the secondary one, and
     * update*Indicator later recolors them.
     */
    private void applyColors(int primaryColor) {
        if (primaryColor == -1) {
            int toolbarThemeId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                this.primaryColor = ThemeUtils.getTextColor(ThemeUtils.obtainStyle(this, toolbarThemeId));
            }
        } else {
            this.primaryColor = primaryColor;
        }
        // The secondary color starts equal to the primary one. When the toolbar theme exists, the
        // theme's secondary text color replaces it, with the primary color passed in as well.
        this.secondaryColor = this.primaryColor;
        int toolbarThemeId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            this.secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainStyle(this, toolbarThemeId),
                    this.primaryColor);
        }

        {
            ImageView view = (ImageView) findViewById(R.id.play);
            if (view != null)
                view.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        {
            ImageView view = (ImageView) findViewById(R.id.pause);
            if (view != null)
                view.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        {
            TextView view = (TextView) findViewById(R.id.track_title);
            if (view != null)
                view.setTextColor(this.primaryColor);
        }
        {
            TextView view = (TextView) findViewById(R.id.time_current);
            if (view != null)
                view.setTextColor(this.primaryColor);
        }

        {
            ImageView view = (ImageView) findViewById(R.id.prev);
            if (view != null)
                view.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }
        {
            ImageView view = (ImageView) findViewById(R.id.next);
            if (view != null)
                view.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
        }

        {
            ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
            if (view != null)
                view.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        {
            ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
            if (view != null)
                view.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        {
            TextView view = (TextView) findViewById(R.id.time_total);
            if (view != null)
                view.setTextColor(this.primaryColor);
        }
    }

    /**
     * A swatch of -1 leaves the bar's background alone. The foreground colors are reapplied either
     * way, using the primary color supplied with the swatch.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int primaryColor) {
        if (swatchColor != -1) {
            this.controlsColor = swatchColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(this.controlsColor);
        }

        applyColors(primaryColor);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The retained flag is set when the activity is retained across a configuration change and
        // cleared again in onPause.
        this.retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The player type is re-read from preferences on each start.
        this.playbackSource = PodcastPreferences.getPlayerType(this);

        // BIND_AUTO_CREATE creates the service if it is not running. serviceBinding blocks a
        // second bind until onStop clears it.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev904880.app1369484.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // the receivers and nulls the fields, so a start/stop cycle never registers one twice.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev904880.app1369484.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev904880.app1369484.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev904880.app1369484.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev904880.app1369484.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev904880.app1369484.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null)
                localBroadcast.registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev904880.app1369484.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                localBroadcast.registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                localBroadcast.registerReceiver(playlistReceiver, filter);
        }

        // If the service is not connected yet, this shows the no-track state. onServiceConnected
        // refreshes the controls again.
        updateControls();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On a return to an expandable playlist, the manager's stored status decides what happens:
        // EXPANDED re-runs the expansion, SAVED reloads a list up to a day old, and any other
        // status does nothing.
        if (this.playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = Audioplayer_1622381126_98f60fd46e_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The scroll position is saved at every pause, so it survives even if the activity is
        // later killed.
        saveListPosition();

        this.retained = false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();

        // the playlist is saved only if no snapshot exists
        if (this.playlistExpandable && !Audioplayer_1622381126_98f60fd46e_PlaylistManager.isSaving(this)) {
            // Saving goes through the manager's SAVE action. It is skipped for playlists built in
            // place and while the manager reports a save in progress.
            savePlaylist();
        }

        // A cancelled sync task skips its list redraw in onPostExecute.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds whether the connection finished or is still pending, because bindService was
        // already called in both cases.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            localBroadcast.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcast.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcast.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // These view fields are cleared so the next setTrackTitle or updateControls looks the
        // views up again. A null seekBar also stops progressTask from re-posting.
        trackTitleView = null;
        seekBar = null;

        // Hides the spinner and clears any request to show it later.
        hideRefreshItem();
    }

    @Override
    public void onDestroy() {
        // A running lookup is cancelled so it does not deliver into a destroyed activity.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        // Dropping the reference makes any late callback treat the service as absent.
        audioService = null;

        // The blink task runs while paused and would go on holding the activity.
        if (blinkTask != null)
            blinkTask.stop();

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The pending item is written only while a lookup runs. Its presence makes onCreate
        // restart the lookup.
        if (this.pendingItem != null)
            outState.putParcelable("GettingTrackInfo", this.pendingItem);

        outState.putString("LastBad7Html", this.lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise the
        // last stored value is kept.
        if (this.showingTrackInfo && (this.trackInfoView != null)) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Asks the manager service to rebuild the playlist from the resource arrays. The manager slot
     * is first seeded with an empty list that carries the id and the current modes. The intent
     * names the four resource arrays and the json file and asks for a save afterwards. The answer
     * comes back as a PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1622381126_98f60fd46e_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1622381126_98f60fd46e/playlist_2";
        // always build periodic and static playlists automatically on load/build
        builder.buildMode = Playlist.BuildMode.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = currentRepeatMode();
        builder.ownerClassName = this.getClass().getName();

        // The seed list must be in the manager's slot before the service starts, because the
        // expand action works on it.
        Audioplayer_1622381126_98f60fd46e_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1622381126_98f60fd46e_track_files);
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1622381126_98f60fd46e_track_titles);
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1622381126_98f60fd46e_track_descriptions);
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1622381126_98f60fd46e_track_types);
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME",
                "Audioplayer_1622381126_98f60fd46e_playlist.json");
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        // startService delivers the work asynchronously. The spinner shown next covers the wait.
        startService(intent);

        showRefreshItem();
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist. Then it restores
     * the saved scroll position and handles any pending auto-play.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null)
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1622381126_98f60fd46e));
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        if ((playlist != null) && (audioService != null)) {
            // A requested track starts only if the service is stopped, or paused on a different
            // list. It never interrupts ongoing playback. For example, with another list playing
            // and autoPlayTrack 2, nothing starts but the request is still dropped.
            if (autoPlayTrack >= 0) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() &&
                        !isCurrentPlaylist)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;

            } else if (autoPlayPending) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() &&
                        !isCurrentPlaylist)) {
                    playTrack(0);
                }

            } else
                return;

            // autoPlayPending is cleared after either auto-play branch, whether or not a track
            // started.
            autoPlayPending = false;
        }
    }

    /**
     * Starts track pos through the service. The playlist's current index is set first, and the
     * item is looked up through the adapter. Without a bound service and a valid adapter item,
     * only the index changes.
     */
    private void playTrack(int pos) {
        if (playlist != null)
            playlist.setCurrentIndex(pos);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(pos) : null;
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.playbackErrorCount = 0;
            // Auto-resume is turned off for a track the user picked.
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            // The play command is sent as a started-service intent with the track index, so it
            // reaches the service even if it is not bound yet.
            intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", pos);
            startService(intent);

            // Forces setTrackTitle to look the title view up again.
            this.trackTitleView = null;

            // If the service is not bound, the same intent also binds it. onServiceConnected then
            // refreshes the controls, so the return skips the update here.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateControls();
        }
    }

    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences(AUDIO_LIST_PREFS, MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the playlist and the indicator, then stores it. commit
     * writes it synchronously. A non-empty message is shown as a toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.repeatMode = mode;
        updateRepeatIndicator(mode);

        SharedPreferences pref = getPlayerPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Applies a shuffle mode and stores it. The service's playlist is reshuffled only when its
     * order differs from this activity's list. If it is the same instance, which happens after
     * onServiceConnected adopts it, the shuffle just done already covers it and no second shuffle
     * runs.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist svcPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = mode;
            // generate equal shuffle order if both lists are same order
            if ((mode == Playlist.ShuffleMode.SHUFFLE) &&
                    ((playlist == null) || !svcPlaylist.hasSameOrder(playlist)))
                svcPlaylist.shuffle();
        }

        updateShuffleIndicator(mode);

        SharedPreferences pref = getPlayerPreferences();
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * savedRepeatMode returns a stored name or OFF, so the playlist and service fallbacks apply
     * only when no preference file is available.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode mode = savedRepeatMode();

        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * The same rule as currentRepeatMode, with SEQUENTIAL as the stored default.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = savedShuffleMode();

        if (mode == null) {
            if (playlist != null)
                mode = playlist.shuffleMode;
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    private Playlist.RepeatMode savedRepeatMode() {
        SharedPreferences pref = getPlayerPreferences();
        if (pref == null)
            return null;
        String mode =
                pref.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
        // Enum.valueOf throws for a stored string that is not a RepeatMode name.
        return Playlist.RepeatMode.valueOf(mode);
    }

    private Playlist.ShuffleMode savedShuffleMode() {
        SharedPreferences pref = getPlayerPreferences();
        if (pref == null)
            return null;
        String mode =
                pref.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
        return Playlist.ShuffleMode.valueOf(mode);
    }

    private void restoreListPosition() {
        // The activity-private preferences, separate from AUDIO_LIST_PREFS. A missing key scrolls
        // to row 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int savedPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(savedPosition);
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored. NO_POSITION (-1), for example with an empty
            // list, is stored as 0.
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION)
                position = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        // The playlist's state and current index are stored with the scroll
                        // position.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is enabled, the share item always shows on the toolbar with its icon.
        // Otherwise the item is removed.
        if (showShareMenu) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item is kept only for playlists that can be re-expanded. A spinner requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshItem();
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class's overload finishes the menu.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current modes each time the menu opens.
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu sub = menuItem.getSubMenu();
            if (sub != null) {
                int itemId;
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                    itemId = R.id.shuffle_mode_off;
                else
                    itemId = R.id.shuffle_mode_on;
                menuItem = sub.findItem(itemId);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu sub = menuItem.getSubMenu();
            if (sub != null) {
                int itemId;
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                menuItem = sub.findItem(itemId);
                if (menuItem != null)
                    menuItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Shows a message only; no scrolling happens.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The scroll position is saved before the expansion so the refreshed list reopens at
            // the same row.
            case R.id.refresh: {
                saveListPosition();
                expandPlaylist();
                eventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            }

            // Repeat entries are handled only with a playlist present. Otherwise they fall through
            // to the base class.
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;

            case R.id.share: {
                // When the service has a track, the text combines the now-playing title (unless it
                // is the placeholder) with the item address for URL items. Otherwise it uses the
                // current playlist item, and as a last resort the app name. For example, title
                // "Song" with a URL item gives the listening_to text for "Song" followed by a
                // space and the address.
                String sharedText = "";
                // if playing the playlist
                if ((audioService != null) && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null &&
                            trackTitle.length() > 0 &&
                            !trackTitle.equals(getString(R.string.no_track))) {
                        sharedText = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem current = audioService.getCurrentItem();
                    if ((current != null) && current.isUrl()) {
                        if (sharedText.length() > 0)
                            sharedText += " ";

                        sharedText += current.uri;
                    }

                } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
                    sharedText = listeningText(playlist.getCurrentItem());
                }

                if (sharedText.length() == 0)
                    sharedText = getString(R.string.listening_to, AppInfo.getAppName(this, this.appNameRes));

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, sharedText);
                startActivity(intent);

                handled = true;
                break;
            }

            // The shuffle entries return false after applying the mode, so the base class still
            // sees the selection.
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            // Stop is sent as a started-service command, so it works with or without an active
            // binding.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only with a bound service whose playlist matches this one. Most playback UI decisions
     * depend on it.
     */
    private boolean isPlayingPlaylist() {
        return (audioService != null) &&
                (playlist != null) &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    public void onItemContextMenu(ContextMenu menu, int pos) {
        // Every entry carries the track position as its item id and the action as its group id.
        // Entries are added only for a valid position.
        if (playlist != null && playlist.isValidIndex(pos)) {

            // set title depending on item content
            AudioItem item = playlist.getItem(pos);

            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(MENU_GROUP_TRACK_INFO, pos, 0, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // ringtone only if device is a phone
            if (showRingtone && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, pos, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotification) {
                menu.add(MENU_GROUP_NOTIFICATION, pos, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarm) {
                menu.add(MENU_GROUP_ALARM, pos, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareContext) {
                menu.add(MENU_GROUP_SHARE, pos, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id is the track position from onItemContextMenu. -1 goes straight to the base
        // class.
        int position = menuItem.getItemId();
        if (position != -1) {
            Intent intent = null;
            boolean cacheChanged = false;

            // Every handled group returns true, even when its show flag is off and nothing
            // happens. Unknown groups go to the base class.
            switch (menuItem.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (showRingtone) {
                        // if app can write into settings
                        if (canWriteSettings()) {
                            saveToStorage(REQUEST_WRITE_STORAGE_FOR_RINGTONE, position);
                        } else {
                            requestWriteSettings(REQUEST_WRITE_STORAGE_FOR_RINGTONE, position);
                        }
                    }
                    break;

                case MENU_GROUP_NOTIFICATION:
                    if (showNotification) {
                        if (canWriteSettings()) {
                            saveToStorage(REQUEST_WRITE_STORAGE_FOR_NOTIFICATION, position);
                        } else {
                            requestWriteSettings(REQUEST_WRITE_STORAGE_FOR_NOTIFICATION, position);
                        }
                    }
                    break;

                case MENU_GROUP_ALARM:
                    if (showAlarm) {
                        if (canWriteSettings()) {
                            saveToStorage(REQUEST_WRITE_STORAGE_FOR_ALARM, position);
                        } else {
                            requestWriteSettings(REQUEST_WRITE_STORAGE_FOR_ALARM, position);
                        }
                    }
                    break;

                case MENU_GROUP_SHARE:
                    if (showShareContext) {
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);

                            if (item != null) {
                                String title = listeningText(item);
                                // An item with no title and no address gives empty text, so the
                                // app name is shared instead.
                                if (title.length() == 0)
                                    title = getString(R.string.listening_to,
                                            AppInfo.getAppName(this, this.appNameRes));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);

                            } else
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            // The item is parked in pendingItem. Showing the progress dialog
                            // triggers onPrepareDialog, which starts the lookup.
                            this.pendingItem = item;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case MENU_GROUP_CACHE_PLAY:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if ((item != null) && item.isCacheable() && !item.type.isLiveStream()) {
                            // Two ids from IdGenerator give the two PendingIntents different
                            // request codes, so the system keeps them separate instead of treating
                            // them as one.
                            int downloadId = IdGenerator.next();
                            Playlist downloadPlaylist = playlist;
                            String downloadTitle = item.title;

                            Intent playIntent = new Intent("com.ixlerel.dev904880.app1369484.audio.action.PLAY",
                                    null, this, AudioService.class);

                            playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);
                            if (downloadPlaylist != null) {
                                playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYLIST_ID",
                                        downloadPlaylist.id);
                            }
                            playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1622381126_98f60fd46e_PlaylistManager.getActionPrefix());
                            if ((downloadTitle != null) && !downloadTitle.isEmpty()) {
                                playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TITLE", downloadTitle);
                            }

                            // The play intent carries a pending load intent for the saved playlist
                            // file, along with the playlist id, the manager prefix and the title,
                            // so it can be used after the download finishes.
                            Intent loadIntent = Audioplayer_1622381126_98f60fd46e_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1622381126_98f60fd46e_playlist.json");
                            playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYLIST_LOAD_INTENT",
                                    PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));

                            PendingIntent onCompleteIntent = PendingIntent.getService(this, downloadId, playIntent, 0);
                            if (onCompleteIntent != null) {
                                // A bound cache service is called directly. Otherwise a DOWNLOAD
                                // intent with the autoplay extras reaches it as a started service.
                                if (cacheService != null) {
                                    cacheService.downloadFile(item.uri, false, true, onCompleteIntent);
                                } else {
                                    Intent cacheIntent = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    cacheIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", item.uri);
                                    cacheIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY_INTENT",
                                            onCompleteIntent);
                                    startService(cacheIntent);
                                }

                                eventName();
                                getActivityTitleForAnalytics();
                            } else
                                Toast.makeText(this,
                                        R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case MENU_GROUP_CACHE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        // A plain download without playback afterwards, through the bound service
                        // or a started-service intent.
                        if ((item != null) && item.isCacheable() && !item.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(item.uri);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", item.uri);
                                cacheIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                // Cancelling needs a bound cache service. Otherwise the selection is ignored.
                case MENU_GROUP_CACHE_CANCEL:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            cacheService.cancelDownload(item.uri);
                        }
                    }
                    break;

                // Groups 14 and 15 both play the selected track.
                case 14:
                case 15:
                    // play the selected track
                    playTrack(position);
                    eventName();
                    getActivityTitleForAnalytics();
                    break;

                case 16:
                    // pause if the selected track is the current one
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(position)) {
                        // Pause is sent only if the selected row is the current track of the list
                        // the service is playing.
                        audioService.playbackErrorCount = 0;
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;

                case 17:
                    // stop if the selected track is the current one
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrent(position)) {
                        audioService.playbackErrorCount = 0;
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;

                case 18:
                    // rewind the selected track
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrent(position)) {
                            // On the current track, the service seeks to 0. Either way, a bound
                            // cache service has the item's stored size reset to 0, and the list is
                            // redrawn when something changed.
                            audioService.playbackErrorCount = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getItemUri(position), 0);
                            }
                            cacheChanged = true;
                        } else if (cacheService != null) {
                            cacheService.setSize(playlist.getItemUri(position), 0);
                            cacheChanged = true;
                        }
                        if (cacheChanged) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the cached copy, through the bound service or a DELETE intent.
                case MENU_GROUP_CACHE_DELETE:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            if (cacheService != null) {
                                cacheService.deleteCache(item.uri);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", item.uri);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    /**
     * Runs the chosen sound action once storage permission is present. The action and position are
     * stored first, because both permission paths finish asynchronously in
     * onRequestPermissionsResult.
     */
    private void saveToStorage(int requestId, int position) {
        // save request info for future reference
        this.permissionRequest = requestId;
        this.permissionTarget = position;
        // if storage permission was not granted then start request process
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // If the system says a rationale is due, an explanation dialog comes first. OK
            // requests the permission with the stored action as its request code, and any other
            // choice or a cancel clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // explain why application needs write to storage permission
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1622381126_98f60fd46e.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequest);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                permissionRequest = -1;
                                permissionTarget = -1;
                                break;
                        }
                    }

                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        permissionRequest = -1;
                        permissionTarget = -1;
                    }
                });
                return;
            }
            // Without a rationale, the permission is requested directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestId);
            return;
        }

        // With the permission already held, the action runs at once and the pending request is
        // cleared.
        switch (requestId) {
            case REQUEST_WRITE_STORAGE_FOR_RINGTONE:
                setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                break;

            case REQUEST_WRITE_STORAGE_FOR_NOTIFICATION:
                setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case REQUEST_WRITE_STORAGE_FOR_ALARM:
                setAsSound(position, RingtoneManager.TYPE_ALARM);
                break;

            default:
                break;
        }
        permissionRequest = -1;
        permissionTarget = -1;
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument. The cancel
     * listener covers back presses and taps outside the dialog.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClick, DialogInterface.OnCancelListener onCancel) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClick)
                .setNegativeButton(android.R.string.cancel, onClick)
                .setOnCancelListener(onCancel)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE_FOR_RINGTONE: {
                // An empty grantResults array means the request was interrupted, so nothing runs.
                // The pending fields are cleared whatever the result.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(permissionTarget, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case REQUEST_WRITE_STORAGE_FOR_NOTIFICATION: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(permissionTarget, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case REQUEST_WRITE_STORAGE_FOR_ALARM: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(permissionTarget, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequest = -1;
        permissionTarget = -1;
    }

    /**
     * Asks the user to allow changing system settings. OK opens the system screen for this
     * package, and onActivityResult continues with the stored action.
     */
    private void requestWriteSettings(int requestId, int position) {
        // save request info for future reference
        permissionRequest = requestId;
        permissionTarget = position;

        // ask user to allow changing system settings
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev904880.app1369484"));
                        // The result comes back to onActivityResult under
                        // CHANGE_PERMISSION_RESULT.
                        startActivityForResult(intent, CHANGE_PERMISSION_RESULT);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        permissionRequest = -1;
                        permissionTarget = -1;
                        break;
                }
            }

        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                permissionRequest = -1;
                permissionTarget = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Before API 23 (M) there is no separate write-settings grant, so writing is treated as
        // allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    // if a second track info task is pending
    private boolean isNewHtml(String html) {
        // True for any non-null value other than lastBadHtml. For example, with lastBadHtml null,
        // every stream address counts as new.
        return html != null && !html.equals(this.lastBadHtml);
    }

    /**
     * Clears the pending lookup on the calling thread, then posts the UI work to the main handler:
     * close the progress dialog, fill the fields, reset the scroll offset, and show the info
     * dialog.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {
        clearTrackInfo();

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    fillTrackInfo(item, result);
                    showTrackInfoLayout();

                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    // The result of this call is not used.
                    isNewHtml(item.uri);
                }
            });
        }
    }

    /**
     * Fills the dialog fields from the item and an optional stream-server result. Artist, album
     * and year are always emptied, so bindTrackInfo hides those sections.
     */
    private void fillTrackInfo(AudioItem item, DownloadResult result) {
        // DownloadResult.empty() is compared by reference, so only that exact instance counts as
        // no result.
        if (result != null && result != DownloadResult.empty()) {
            String newline = System.getProperty("line.separator");
            // The server's song title goes under the item title after a blank line. For example,
            // "Radio" and "Tune" give "Radio", an empty line, then "Tune".
            if (result.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + newline + newline + result.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            // Five lines: online or offline from a non-zero serverStatus, then current and unique
            // listeners, peak, maximum and bitrate, each formatted by its string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(getString(result.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            result.currentListeners, result.uniqueListeners))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, result.peakListeners))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, result.maxListeners))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, result.bitrate))
                    .toString();
        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * Creates the managed dialogs. Android calls this once per id until removeDialog, and calls
     * onPrepareDialog before every show, which is where the content is bound.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The view is kept in a field so onSaveInstanceState can read its scroll offset
                // and bindTrackInfo can fill it.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                // Both OK and cancel clear showingTrackInfo, which stops bindTrackInfo and scroll
                // saving.
                dialog = new AlertDialog.Builder(this)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface di) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
            }
            break;

            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running lookup and removes the
                // dialog, so the next request creates a fresh one. Without a task, nothing is
                // cleared.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Ends the pending lookup.
     */
    void clearTrackInfo() {
        // Drops both references without cancelling the task.
        this.pendingTask = null;
        this.pendingItem = null;
    }

    /**
     * The info dialog opens scrolled to the top.
     */
    void showTrackInfoLayout() {
        // The scroll offset goes back to 0 before the info dialog opens for a new track.
        trackInfoScrollY = 0;
    }

    /**
     * Fills the info dialog's sections from the trackInfo fields.
     */
    void bindTrackInfo() {
        // Each section is shown only if its text is non-empty. Otherwise its heading, divider line
        // and text are all set to GONE. An empty title shows the track_has_no_title string
        // instead.
        if (this.showingTrackInfo && (this.trackInfoView != null)) {
            TextView view = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (view != null) {
                if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
                    view.setText(this.trackInfoTitle);
                else
                    view.setText(getString(R.string.track_has_no_title));
            }

            // hide artist info if not defined
            View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
            View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
            view = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                if (artistHeadingView != null)
                    artistHeadingView.setVisibility(View.VISIBLE);
                if (artistLineView != null)
                    artistLineView.setVisibility(View.VISIBLE);
                if (view != null) {
                    view.setText(this.trackInfoArtist);
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeadingView != null)
                    artistHeadingView.setVisibility(View.GONE);
                if (artistLineView != null)
                    artistLineView.setVisibility(View.GONE);
                if (view != null)
                    view.setVisibility(View.GONE);
            }

            // hide album info if not defined
            View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
            View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
            view = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                if (albumHeadingView != null)
                    albumHeadingView.setVisibility(View.VISIBLE);
                if (albumLineView != null)
                    albumLineView.setVisibility(View.VISIBLE);
                if (view != null) {
                    view.setText(this.trackInfoAlbum);
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeadingView != null)
                    albumHeadingView.setVisibility(View.GONE);
                if (albumLineView != null)
                    albumLineView.setVisibility(View.GONE);
                if (view != null)
                    view.setVisibility(View.GONE);
            }

            // hide year info if not defined
            View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
            View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
            view = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                if (yearHeadingView != null)
                    yearHeadingView.setVisibility(View.VISIBLE);
                if (yearLineView != null)
                    yearLineView.setVisibility(View.VISIBLE);
                if (view != null) {
                    view.setText(this.trackInfoYear);
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeadingView != null)
                    yearHeadingView.setVisibility(View.GONE);
                if (yearLineView != null)
                    yearLineView.setVisibility(View.GONE);
                if (view != null)
                    view.setVisibility(View.GONE);
            }

            // hide shoutcast info if not defined
            View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
            view = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                if (shoutcastHeadingView != null)
                    shoutcastHeadingView.setVisibility(View.VISIBLE);
                if (shoutcastLineView != null)
                    shoutcastLineView.setVisibility(View.VISIBLE);
                if (view != null) {
                    view.setText(this.trackInfoShoutcast);
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeadingView != null)
                    shoutcastHeadingView.setVisibility(View.GONE);
                if (shoutcastLineView != null)
                    shoutcastLineView.setVisibility(View.GONE);
                if (view != null)
                    view.setVisibility(View.GONE);
            }

            // hide description info if not defined
            View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
            View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
            view = (TextView) this.trackInfoView.findViewById(R.id.description_text);

            if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                if (descriptionHeadingView != null)
                    descriptionHeadingView.setVisibility(View.VISIBLE);
                if (descriptionLineView != null)
                    descriptionLineView.setVisibility(View.VISIBLE);
                if (view != null) {
                    view.setText(this.trackInfoDescription);
                    view.setVisibility(View.VISIBLE);

                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll is posted so it runs after layout. Before the text is
                        // measured, the scroll view has no range to scroll.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (descriptionHeadingView != null)
                    descriptionHeadingView.setVisibility(View.GONE);
                if (descriptionLineView != null)
                    descriptionLineView.setVisibility(View.GONE);
                if (view != null)
                    view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // The info dialog only binds its fields. The progress dialog starts the lookup suited to
        // the pending item.
        if (id == DIALOG_TRACK_INFO) {
            bindTrackInfo();
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = this.pendingItem;
            if (item != null) {
                // A live stream's server is queried only if its address passes isNewHtml.
                // Otherwise the dialog is shown at once with an empty result.
                if (item.type.isLiveStream()) {
                    // query the stream server only if its page is new
                    if (isNewHtml(item.uri)) {
                        this.pendingItem = item;
                        ShoutcastLoader task = new ShoutcastLoader(new Audioplayer_1622381126_98f60fd46e_AudioItemListener(this, item));
                        this.pendingTask = task;
                        task.execute(item.uri);
                        return;
                    }
                    showTrackInfo(item, DownloadResult.empty());
                    return;
                }

                this.pendingItem = item;
                // Lookups for files and remote tracks report to this listener, which holds the
                // activity and the item.
                TrackInfoListener callback = new Audioplayer_1622381126_98f60fd46e_TrackInfoLoadedListener(this, item);
                if (item.isAsset()) {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    this.pendingTask = task;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset paths are taken relative to the playlist folder when it is set.
                        // For example, folder "music" and address "a.mp3" give "music/a.mp3", and
                        // an empty folder gives just "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(getAssets().openFd(path));
                        return;
                    } catch (IOException error) {
                        error.printStackTrace();
                        this.pendingTask = null;
                        this.pendingItem = null;
                        if (handler != null) {
                            handler.post(new Audioplayer_1622381126_98f60fd46e_ShowTrackInfoRunnable(this, item));
                        }
                        return;
                    }
                }
                // Everything that is neither a stream nor an asset is looked up through its
                // address.
                RemoteInfoTask task = new RemoteInfoTask(callback);
                this.pendingTask = task;
                task.execute(item.uri);
                return;
            }

            // With no pending item, the failure runnable is posted.
            if (this.handler != null) {
                this.handler.post(new Audioplayer_1622381126_98f60fd46e_TrackInfoFailedRunnable(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Back from the write-settings screen. If writing is now allowed and a request is still
        // pending, the flow continues with the storage permission step. Otherwise the pending
        // request is cleared.
        if (requestCode == CHANGE_PERMISSION_RESULT) {
            if (canWriteSettings()) {
                if ((permissionRequest != -1) && (permissionTarget != -1))
                    saveToStorage(permissionRequest, permissionTarget);
            } else {
                permissionRequest = -1;
                permissionTarget = -1;
            }
        }
        // Other request codes pass straight to the base class.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE counts as a device
        // without telephony.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and telephony for ringtones. Each failure shows its own toast and stops. On success,
     * SetRingtoneService gets the item, its folder and the sound type.
     */
    private void setAsSound(int position, int ringtoneType) {
        // only when external storage is mounted to write ringtone files
        if (isStorageMounted()) {
            if (playlist != null) {
                // An out-of-range position gives a null item and the could-not-get-item message
                // instead of an exception.
                AudioItem selectedItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, typeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // a device without telephony cannot use ringtones
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The service runs the work and reports back with RINGTONE_SET or ERROR
                    // broadcasts.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.AUDIO_ITEM", selectedItem);
                    intent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, typeName(ringtoneType)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Maps the three RingtoneManager types to display names for the error messages. Any other
     * value throws IllegalArgumentException, so callers must pass one of these three.
     */
    private String typeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * Any external storage state other than MEDIA_MOUNTED, including read-only, counts as not
     * mounted.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the share sentence for an item: the title plus any artist, album and year in
     * parentheses, then the address for URL items. An untitled item uses only its address, and a
     * missing item gives "". For example, title "Song", artist "A" and year "1999" give "Song (A,
     * 1999)".
     */
    private String listeningText(AudioItem item) {
        String title = "";
        if (item != null) {
            String trackTitle = item.title;
            if (trackTitle != null && trackTitle.length() > 0) {
                // build string from track and id3 metadata if available
                String artist = item.artist;
                String album = item.album;
                String date = item.year;

                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasDate = (date != null && date.length() > 0);

                // The parenthesised part lists only the fields present, separated by commas. Album
                // alone gives "Song (Album)".
                if (hasArtist || hasAlbum || hasDate) {
                    String text = trackTitle + " (";

                    if (hasArtist) {
                        text += artist;

                        if (hasAlbum)
                            text += ", " + album;
                        if (hasDate)
                            text += ", " + date;

                    } else if (hasAlbum) {
                        text += album;

                        if (hasDate)
                            text += ", " + date;
                    } else if (hasDate) {
                        text += date;
                    }

                    trackTitle = text + ")";
                }

                if (item.isUrl())
                    title = (trackTitle.length() > 0 ? trackTitle + " " : trackTitle) + item.uri;
                else
                    title = trackTitle;
            } else {
                // use the track address when it has no title
                String trackUrl = item.uri;
                if (trackUrl != null && trackUrl.length() > 0) {
                    title = item.uri;
                }
            }
        }
        // The text is wrapped in the listening_to string only when it is non-empty. Callers treat
        // "" as nothing to share.
        return title.length() > 0 ? getString(R.string.listening_to, title) : "";
    }

    /**
     * Routes control-bar clicks. The views are matched by id, and each action except shuffle and
     * repeat needs a bound service or a playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed to the service before the play command. The track
                    // index is the playlist's current one, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playbackErrorCount = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    int trackIndex = (this.playlist != null) ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);

                    startService(intent);

                    eventName();
                    getActivityTitleForAnalytics();
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // If the service is playing this list, previous and next are sent to the service.
                // Otherwise only the local current index moves and the list is redrawn, without
                // starting playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
            } else if (viewId == R.id.indicator_shuffle) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast each time.
                if (currentShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                Playlist.RepeatMode oldMode = currentRepeatMode();
                switch (oldMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * If the menu is not created yet, the request is recorded and onCreateOptionsMenu shows the
     * spinner later.
     */
    private void showRefreshItem() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, new ProgressBar(this));
            startProgressWhenReady = false;
        } else
            startProgressWhenReady = true;
    }

    /**
     * Removes the spinner view and cancels any deferred request.
     */
    private void hideRefreshItem() {
        if (refreshItem != null)
            MenuItemCompat.setActionView(refreshItem, null);
        this.startProgressWhenReady = false;
    }

    /**
     * Syncs the control bar with the service. It looks the seek bar up on every call and does
     * nothing if the bar is absent. With this list playing, it sets the range, position and times,
     * installs the seek listener, and polls progress while playing. Otherwise it resets everything
     * to the no-track state.
     */
    private void updateControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The bar's maximum is the track duration, so positions and progress share the
                    // service's time units.
                    seekBar.setMax(audioService.getDuration());

                    // restore the title from the current track if none is shown
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track)))
                        setTrackTitle(audioService.getNowPlayingText());

                    int pos = audioService.getCurrentPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormat.format(pos));

                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    // A duration of -1 shows "0:00".
                    int dur = audioService.getDuration();
                    if (dur != -1) {
                        setTotalTime(TimeFormat.format(dur));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Each call while playing posts another progress poll.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressTask, 1000L);
                    }

                } else
                    seekBar.setProgress(0);
                // Seeks only for changes made by the user's drag. Programmatic progress updates
                // report fromUser false and do not seek.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                        // set position if user is changing it
                        if (fromUser && (audioService != null)) {
                            if (isPlayingPlaylist())
                                audioService.seekTo(progress);
                            setCurrentTime(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                setPlayButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlink();

                // The list is redrawn so rows drop any playing state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the manager to load the saved json playlist if it is at most maxAgeMillis old. The
     * answer arrives as a LOADED or NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1622381126_98f60fd46e_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME",
                "Audioplayer_1622381126_98f60fd46e_playlist.json");
        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622381126_98f60fd46e.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1622381126_98f60fd46e_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME",
                "Audioplayer_1622381126_98f60fd46e_playlist.json");

        // The manager's current playlist is set before the SAVE intent, because the save works on
        // that list.
        Audioplayer_1622381126_98f60fd46e_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playback is on and this
     * activity's list is the one playing.
     */
    private void setPlayButtons(boolean playing) {
        // show pause button only if this playlist is playing
        playing = playing && isPlayingPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton view = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            Resources res = getResources();
            switch (mode) {
                case SEQUENTIAL:
                    view.setImageDrawable(res.getDrawable(R.drawable.ic_shuffle_black_24dp));
                    view.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                // SHUFFLE only switches the icon to the primary color and keeps whichever drawable
                // is set.
                case SHUFFLE:
                    view.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(res.getDrawable(R.drawable.ic_shuffle_black_24dp));
                    view.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            Resources res = getResources();
            // ONE_TRACK uses the repeat-one icon. ALL_TRACKS uses the plain icon in the primary
            // color, and OFF uses it in the secondary color.
            switch (mode) {
                case OFF:
                    view.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    view.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    view.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    view.setImageDrawable(res.getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is created once with empty text and reused afterwards.
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * The view is looked up lazily and cached. A missing view makes the call a no-op.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(time);
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so saved state and later
        // comparisons see the latest title.
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    private void stopBlink() {
        // The elapsed time is made visible again because the blink may have stopped while it was
        // hidden. Without the time view, the blink keeps running.
        if (blinkTask != null && currentTimeView != null) {
            blinkTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only if the cache service is bound, the path is non-empty, and the file it resolves to
     * through getFilePath exists on disk.
     */
    private boolean isCachedFile(String filePath) {
        return cacheService != null && filePath != null && filePath.length() > 0
                && new File(cacheService.getFilePath(filePath)).exists();
    }

    /**
     * Resets the bar and the time text to zero, looking the seek bar up first if needed.
     */
    private void resetProgress() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    private void startBlink() {
        if (blinkTask != null)
            blinkTask.start();
    }

    /**
     * Before newPlaylist is installed in the service, its current index is moved to the service's
     * current track when both are the same playlist. If the service holds a different playlist,
     * the method returns without installing anything. If the service has no playlist, the new one
     * is installed directly.
     */
    private void updatePlaylistFromService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.sync();
                // Realignment is needed only when the service's list is not equal to the one
                // shown. Equal lists keep their index.
                if (!svcPlaylist.isEqualTo(playlist)) {
                    if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // locate the service's current track in the new playlist
                    int index = svcPlaylist.getCurrentIndex();
                    // The service's own index is used when its item matches the service's current
                    // item. Otherwise the current item is searched in the new list, first as an
                    // item and then by address. For example, with index -1 and the current item
                    // "b.mp3" at position 5 in the new list, the index becomes 5.
                    if (index == -1 || !AudioItem.isSame(svcPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found in the new list leaves its current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's player state is copied so the new list reports the same playing or
                // paused state.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playbackErrorCount = 0;
        }
    }

    /**
     * Both indicators show the current modes as read from the preferences.
     */
    private void updateIndicators() {
        updateShuffleIndicator(currentShuffleMode());
        updateRepeatIndicator(currentRepeatMode());
    }

    // No-op hooks kept from the build; they only return constants.
    private static boolean traceControlsUpdate() {
        return true;
    }

    private static boolean logProgress() {
        return false;
    }

    private static boolean traceNowPlaying() {
        return true;
    }

    /**
     * This false value is what onServiceConnected passes to setAutoResume.
     */
    private static boolean syncCacheState() {
        return false;
    }
}
