/*
 * Shows one fixed playlist and drives AudioService for it. The list comes from a playlist manager
 * service: onCreate asks it to LOAD the saved list, and a NOT_LOADED answer makes expandPlaylist
 * ask it to EXPAND the resource arrays. Each LOADED or EXPANDED answer swaps the new list into the
 * adapter, and into the service when it is on the same list. Binding in onStart and the service's
 * broadcasts keep the controls current through updateControls, which a repeating task also calls
 * during playback. A row's context menu starts a tag or stream-status lookup whose result fills
 * the track info dialog.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

/**
 * A player screen whose expandable list goes through its playlist manager: it plays through
 * AudioService with the music controls, refreshes the list from its menu and shows a track's info
 * from the row menu.
 */
public class Audioplayer_1622380903_449a5ab8e5 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * File name passed to the manager for both loading and saving this screen's list.
     */
    private static final String PLAYLIST_FILE = "Audioplayer_1622380903_449a5ab8e5_playlist.json";
    /**
     * Prefix of the manager's actions and broadcasts for this screen.
     */
    private static final String MANAGER = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.";
    private static final String MANAGER_EXTRA = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.";
    private static final String BROADCAST = "com.ixlerel.dev904880.app1369484.broadcast.";
    /**
     * Context-menu group id; the item id carries the row position.
     */
    private static final int ITEM_TRACK_INFO = 6;
    /**
     * Ids for showDialog: the info dialog, and the progress dialog whose preparing starts a
     * lookup.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * A stream address whose status lookup failed; it is not asked again.
     */
    volatile String lastFailedUrl;
    /**
     * The info fields are filled before DIALOG_TRACK_INFO is shown and are read by bindTrackInfo
     * when it is prepared.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoFileName;
    /**
     * Set when an info result is about to be shown and cleared when the dialog closes;
     * bindTrackInfo fills nothing while it is false.
     */
    boolean showingTrackInfo;
    /**
     * The track whose info is being looked up and the task doing it; clearTrackInfo clears both.
     */
    private AudioItem pendingItem;
    private Cancellable pendingTask;
    private View trackInfoView;
    /**
     * Created with the activity on the main thread, so posted work runs there.
     */
    private final Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;
    private RecyclerView recyclerView;
    private Playlist playlist;
    private AudioService audioService;
    private MenuItem refreshItem;
    /**
     * Set when the refresh animation is asked for before the options menu exists;
     * onCreateOptionsMenu then applies it.
     */
    private boolean startProgressWhenReady;

    /**
     * Refreshes the controls repeatedly during playback; updateControls starts and stops it.
     */
    private final RepeatingTask progressUpdater = new RepeatingTask(new Runnable() {
        @Override
        public void run() {
            updateControls();
        }
    });

    private final ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            // The binder only holds a reference to the service, read back here.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            // A service that already has a list keeps it, so whatever it plays goes on; this list
            // is handed over later on a user action.
            if (playlist != null && audioService.getPlaylist() == null) {
                audioService.setPlaylist(playlist);
            }
            updateControls();
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
        }
    };

    private final BroadcastReceiver audioServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            updateControls();
        }
    };

    private final BroadcastReceiver playlistManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if ((MANAGER + "broadcast.PLAYLIST_LOADED").equals(action) || (MANAGER + "broadcast.PLAYLIST_EXPANDED").equals(action)) {
                // Both answers leave their result as the manager's current playlist.
                final Playlist loaded = Audioplayer_1622380903_449a5ab8e5_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    // A service still playing this list keeps its current track.
                    if (audioService != null && loaded.isSamePlaylist(audioService.getPlaylist())) {
                        // The old list's index is copied so the new object points at the same
                        // track before the service switches to it.
                        loaded.setCurrentIndex(audioService.getPlaylist().getCurrentIndex());
                        audioService.setPlaylist(loaded);
                    }
                    playlist = loaded;
                    ((PlaylistAdapter) recyclerView.getAdapter()).setPlaylist(playlist);
                }
                stopRefreshAnimation();
            } else if ((MANAGER + "broadcast.PLAYLIST_NOT_LOADED").equals(action)) {
                // No usable saved list, so it is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ((MANAGER + "broadcast.ERROR").equals(action)) {
                stopRefreshAnimation();
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        // Up is enabled when the parent class array has at least one entry.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void setContentView() {
        // Called from the base onCreate before its toolbar lookup, so the R.id.toolbar view in
        // this layout is the one that becomes the action bar.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1622380903_449a5ab8e5_activity_title);
        final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        musicControls.setLayoutResource(R.layout.music_controls);
        // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
        musicControls.setInflatedId(-1);
        musicControls.inflate();
        for (final int id : new int[] {R.id.play, R.id.pause, R.id.prev, R.id.next}) {
            findViewById(id).setOnClickListener(this);
        }
        // This screen has neither shuffle nor repeat.
        findViewById(R.id.indicator_shuffle).setVisibility(View.GONE);
        findViewById(R.id.indicator_repeat).setVisibility(View.GONE);
        ((SeekBar) findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only drags by the user move the player, and only while the service plays this
                // list; setProgress calls from updateControls are ignored.
                if (fromUser && isServiceOnThisPlaylist()) {
                    audioService.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PlaylistAdapter(this, this, this, null, R.layout.audio_list_row_audioplayer_1622380903_449a5ab8e5));

        final IntentFilter managerFilter = new IntentFilter();
        for (final String broadcast : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "ERROR"}) {
            managerFilter.addAction(MANAGER + "broadcast." + broadcast);
        }
        managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered here and removed in onDestroy, so answers from the manager still arrive while
        // the screen is stopped.
        broadcastManager.registerReceiver(playlistManagerReceiver, managerFilter);
        // A busy manager is not asked again; if it is expanding, the spinner shows until its
        // answer arrives.
        if (!Audioplayer_1622380903_449a5ab8e5_PlaylistManager.isLoadingOrExpanding(this)) {
            // A saved list younger than a day is loaded; otherwise the manager expands the arrays.
            final Intent load = new Intent(MANAGER + "action.LOAD", null, this, Audioplayer_1622380903_449a5ab8e5_PlaylistManager.class);
            load.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILE);
            // 86400000 ms is 24 × 60 × 60 × 1000.
            load.putExtra(MANAGER_EXTRA + "MAX_AGE_MILLISECS", 86400000L);
            startService(load);
        } else if (Audioplayer_1622380903_449a5ab8e5_PlaylistManager.isExpanding(this)) {
            startRefreshAnimation();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE creates the service if needed; the connection callback then sets
        // audioService.
        bindService(new Intent("com.ixlerel.dev904880.app1369484.audio.action.START", null, this, AudioService.class),
                audioConnection, Context.BIND_AUTO_CREATE);
        final IntentFilter filter = new IntentFilter(BROADCAST + "STATE_CHANGED");
        filter.addAction(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        filter.addAction(BROADCAST + "POSITION_CHANGED");
        filter.addAction(BROADCAST + "TRACK_CHANGED");
        filter.addAction(BROADCAST + "ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Every service broadcast, whatever it reports, just triggers a full updateControls.
        broadcastManager.registerReceiver(audioServiceReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The progress loop and service broadcasts end while the screen is hidden; the next
        // onStart binds again and refreshes the controls.
        progressUpdater.stop();
        broadcastManager.unregisterReceiver(audioServiceReceiver);
        // onStart always binds, so a connection still on its way is released too.
        unbindService(audioConnection);
    }

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(playlistManagerReceiver);
        if (pendingTask != null) {
            // Cancels a running lookup together with the screen.
            pendingTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The manager builds the list from the track arrays, saves it and answers PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1622380903_449a5ab8e5/playlist_1";
        builder.ownerClassName = getClass().getName();
        // The new list is registered as the manager's current playlist before the EXPAND request
        // is sent.
        Audioplayer_1622380903_449a5ab8e5_PlaylistManager.setCurrentPlaylist(builder.build());
        final Intent expand = new Intent(MANAGER + "action.EXPAND", null, this, Audioplayer_1622380903_449a5ab8e5_PlaylistManager.class);
        expand.putExtra(MANAGER_EXTRA + "FILES_RES_ID", R.array.Audioplayer_1622380903_449a5ab8e5_track_files);
        expand.putExtra(MANAGER_EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1622380903_449a5ab8e5_track_titles);
        expand.putExtra(MANAGER_EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1622380903_449a5ab8e5_track_descriptions);
        expand.putExtra(MANAGER_EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1622380903_449a5ab8e5_track_types);
        expand.putExtra(MANAGER_EXTRA + "FILENAME", PLAYLIST_FILE);
        // The expanded list is also written to PLAYLIST_FILE, so a LOAD within the next day can
        // use it.
        expand.putExtra(MANAGER_EXTRA + "SAVE_AFTER_EXPANDING", true);
        startService(expand);
        startRefreshAnimation();
    }

    private boolean isServiceOnThisPlaylist() {
        // Compared with isSamePlaylist rather than by reference, since a reloaded list is a new
        // object.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private void startService(final String action, final int trackIndex) {
        final Intent intent = new Intent(action, null, this, AudioService.class);
        // Passed as -1 when no particular track is meant; AudioService then keeps or resumes its
        // current one.
        intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", trackIndex);
        startService(intent);
    }

    @Override
    public void onItemClick(final int position) {
        if (position >= 0 && audioService != null) {
            // Hands this list over first so the index refers to its tracks; tapping the paused
            // current track resumes it instead of restarting it.
            audioService.setPlaylist(playlist);
            startService(audioService.getPlayAction(), position);
        }
    }

    @Override
    public void onClick(final View view) {
        // Nothing can be done before the service is bound and a list has arrived.
        if (audioService == null || playlist == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.play) {
            audioService.setPlaylist(playlist);
            // Starts from the current track, or from the first when none is set (-1 becomes 0).
            startService(audioService.getPlayAction(), Math.max(playlist.getCurrentIndex(), 0));
        } else if (id == R.id.pause) {
            startService(audioService.getPauseAction(), -1);
        } else if (id == R.id.prev || id == R.id.next) {
            audioService.setPlaylist(playlist);
            // The list is handed over first so previous and next move through this screen's
            // tracks.
            startService(id == R.id.prev ? audioService.getPrevAction() : audioService.getNextAction(), -1);
        }
    }

    private void updateControls() {
        // The controls follow the service only when it is on this list and has a track; otherwise
        // they show a disabled, zeroed state.
        final boolean onThisList = isServiceOnThisPlaylist() && audioService.hasTrack();
        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The service reports -1 while nothing is prepared, as during Preparing, and the clamp
        // turns that into 0.
        final int position = onThisList ? Math.max(audioService.getCurrentPosition(), 0) : 0;
        final int duration = onThisList ? Math.max(audioService.getDuration(), 0) : 0;
        seekBar.setEnabled(onThisList);
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        ((TextView) findViewById(R.id.track_title)).setText(onThisList ? audioService.getNowPlayingText() : getString(R.string.no_track));
        ((TextView) findViewById(R.id.time_current)).setText(TimeFormat.format(position));
        ((TextView) findViewById(R.id.time_total)).setText(TimeFormat.format(duration));
        final boolean playing = onThisList && audioService.isPlaying();
        findViewById(R.id.play).setVisibility(playing ? View.GONE : View.VISIBLE);
        findViewById(R.id.pause).setVisibility(playing ? View.VISIBLE : View.GONE);
        if (playing) {
            progressUpdater.start();
        } else {
            progressUpdater.stop();
        }
        // Rebuilds the rows so they follow the current track and state.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.audio_refresh_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // Applies an animation that was asked for before the menu existed.
        if (startProgressWhenReady) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(getMenuInflater(), menu, false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // Refresh ignores the saved file and rebuilds the list from the arrays.
            expandPlaylist();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startRefreshAnimation() {
        if (refreshItem != null) {
            // A ProgressBar set as action view replaces the refresh icon until
            // stopRefreshAnimation clears it.
            MenuItemCompat.setActionView(refreshItem, new ProgressBar(this));
            startProgressWhenReady = false;
        } else {
            // The menu is not created yet, so the flag defers the animation to
            // onCreateOptionsMenu.
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            MenuItemCompat.setActionView(refreshItem, null);
        }
        startProgressWhenReady = false;
    }

    @Override
    public void onItemContextMenu(final ContextMenu menu, final int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            menu.setHeaderTitle(playlist.getItem(position).title);
            // The row position travels as the menu item id and is read back in
            // onContextItemSelected.
            menu.add(ITEM_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (item.getGroupId() == ITEM_TRACK_INFO && playlist != null) {
            pendingItem = playlist.getItem(item.getItemId());
            // Showing the progress dialog is what starts the lookup, from onPrepareDialog.
            showDialog(DIALOG_GETTING_TRACK_INFO);
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        if (id == DIALOG_TRACK_INFO) {
            // Kept so bindTrackInfo and showTrackInfoLayout can reach the views; it exists only
            // once this dialog has been created.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            return new AlertDialog.Builder(this)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Both ways of closing clear the flag that bindTrackInfo checks.
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(final DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    })
                    .create();
        }
        if (id == DIALOG_GETTING_TRACK_INFO) {
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // Backing out of the wait cancels the lookup and removes the dialog, so the
                    // next showDialog builds a fresh one.
                    if (pendingTask != null) {
                        pendingTask.cancel(true);
                    }
                    clearTrackInfo();
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                }
            });
            return progress;
        }
        return super.onCreateDialog(id);
    }

    /**
     * Preparing the progress dialog starts the lookup: a stream's status, or the tags of an asset
     * or a file.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            bindTrackInfo();
            return;
        }
        final AudioItem item = pendingItem;
        if (id != DIALOG_GETTING_TRACK_INFO) {
            return;
        }
        // A missing item, or a stream whose status lookup already failed, reports failure at once
        // through a posted runnable.
        if (item == null || (item.type.isLiveStream() && item.uri.equals(lastFailedUrl))) {
            handler.post(new Audioplayer_1622380903_449a5ab8e5_TrackInfoFailedRunnable(this));
        } else if (item.type.isLiveStream()) {
            // Live streams get their server status instead of tags.
            final ShoutcastLoader task = new ShoutcastLoader(new Audioplayer_1622380903_449a5ab8e5_AudioItemListener(this, item));
            pendingTask = task;
            task.execute(item.uri);
        } else if (item.isAsset()) {
            try {
                // Uses the same folder-relative path AudioService plays from; AssetInfoTask takes
                // the descriptor and closes it.
                final AssetFileDescriptor file = getAssets().openFd(playlist.folder != null && playlist.folder.length() > 0
                        ? playlist.folder + "/" + item.uri : item.uri);
                final AssetInfoTask task = new AssetInfoTask(new Audioplayer_1622380903_449a5ab8e5_TrackInfoLoadedListener(this, item));
                pendingTask = task;
                task.execute(file);
            } catch (IOException e) {
                // An asset that cannot be opened goes straight to the show runnable without a
                // lookup.
                handler.post(new Audioplayer_1622380903_449a5ab8e5_ShowTrackInfoRunnable(this, item));
            }
        } else {
            // Anything else, that is files and web tracks, has its tags read by RemoteInfoTask
            // from its uri.
            final RemoteInfoTask task = new RemoteInfoTask(new Audioplayer_1622380903_449a5ab8e5_TrackInfoLoadedListener(this, item));
            pendingTask = task;
            task.execute(item.uri);
        }
    }

    /**
     * Shows a stream's status for the item; may be called from a loader's thread.
     */
    void showTrackInfo(final AudioItem item, final DownloadResult result) {
        // Cleared at once, so cancelling the progress dialog after this point finds no task to
        // cancel.
        clearTrackInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(DIALOG_GETTING_TRACK_INFO);
                final String eol = System.getProperty("line.separator");
                // A null or empty result counts as no status: the title stays the item's own and
                // the comment stays empty, which hides its section.
                final boolean hasStatus = result != null && result != DownloadResult.empty();
                // With a song title the dialog shows the item title, a blank line, then the song,
                // e.g. "Radio X", "", "Song".
                infoTitle = hasStatus && result.getSongTitle().length() > 0 ? item.title + eol + eol + result.getSongTitle() : item.title;
                // A non-zero serverStatus reads as online.
                infoComment = hasStatus ? getString(result.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + eol
                        + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + eol
                        + getString(R.string.metadata_peak_listeners, result.peakListeners) + eol
                        + getString(R.string.metadata_max_listeners, result.maxListeners) + eol
                        + getString(R.string.metadata_bitrate, result.bitrate) : "";
                infoArtist = "";
                infoAlbum = "";
                infoGenre = "";
                infoFileName = item.uri;
                // Runs before showDialog; on the first showing trackInfoView is still null, so no
                // scroll happens.
                showTrackInfoLayout();
                // Set before showDialog so that bindTrackInfo, called from onPrepareDialog, fills
                // the views.
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
            }
        });
    }

    /**
     * Ends the pending lookup.
     */
    void clearTrackInfo() {
        // Also lets onDestroy and the progress cancel skip a task that has already reported.
        pendingTask = null;
        pendingItem = null;
    }

    /**
     * The info dialog opens scrolled to the top.
     */
    void showTrackInfoLayout() {
        if (trackInfoView != null) {
            trackInfoView.scrollTo(0, 0);
        }
    }

    /**
     * Fills the info dialog from the info fields; an empty field hides its section.
     */
    void bindTrackInfo() {
        if (showingTrackInfo && trackInfoView != null) {
            ((TextView) trackInfoView.findViewById(R.id.title_text)).setText(infoTitle != null && infoTitle.length() > 0
                    ? infoTitle : getString(R.string.track_has_no_title));
            showSection(R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
            showSection(R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
            showSection(R.id.genre_heading, R.id.genre_line, R.id.genre_text, infoGenre);
            showSection(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoComment);
            showSection(R.id.file_heading, R.id.file_line, R.id.file_text, infoFileName);
        }
    }

    private void showSection(final int heading, final int line, final int text, final String value) {
        // The heading, line and text views share one visibility, and the text is set even when
        // hidden.
        final int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
        trackInfoView.findViewById(heading).setVisibility(visibility);
        trackInfoView.findViewById(line).setVisibility(visibility);
        ((TextView) trackInfoView.findViewById(text)).setText(value);
        trackInfoView.findViewById(text).setVisibility(visibility);
    }
}
