/*
 * Shows one audio playlist as a list with transport controls that drive a bound AudioService. The
 * playlist is built at once from four resource arrays or, for an expandable source, requested from
 * the playlist manager service, whose broadcasts reach PlaylistManagerReceiver and replace the
 * playlist field. onStart binds the service and registers the local receivers, and onStop undoes
 * both, so player broadcasts reach the screen only in between. Most service commands first check
 * through isServiceOnThisPlaylist that the service holds this same playlist. Long-pressing a row
 * offers track info, caching, sharing and setting the track as a system sound behind permission
 * requests.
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
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
 * Serves as click listener for the control buttons and as item-click and context-menu listener for
 * the rows; refreshAdapter passes this activity to PlaylistAdapter in all three roles.
 */
public class Audioplayer_1622379718_4271e77911 extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean  sFirstLaunch    = true;
    /**
     * Static, so one helper is shared by every instance of this activity; isParentReachable
     * delegates to it.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

    /**
     * Starts at -1 as a not-yet-set marker; onCreate replaces it with the app name resource, which
     * the share actions use for their fallback text.
     */
    int sourceLabelRes = -1;
    /**
     * Each receiver field is non-null exactly while its receiver is registered: onStart creates
     * and registers it when null, onStop unregisters it and sets it back to null, so a second
     * onStart never registers a duplicate.
     */
    private AudioServiceReceiver        audioServiceReceiver;
    private int                         toolbarSwatchColor;
    private SetRingtoneReceiver         setRingtoneReceiver;
    /**
     * Together with pendingTrackIndex, remembers which sound action (one of the ITEM_SET_ group
     * ids) and which row are waiting on a permission dialog or the system settings screen; -1 in
     * either means nothing is pending, and every dialog outcome and permission result resets both.
     */
    private int                         pendingRequestCode  = -1;
    private int                         pendingTrackIndex   = -1;
    private PlaylistManagerReceiver     playlistManagerReceiver;
    private LocalBroadcastManager       broadcastManager;
    /**
     * Cancelled and dropped in onStop; its rows redraw only if it finishes without being
     * cancelled.
     */
    private PlaylistCacheTask           playlistCacheTask;
    /**
     * Overwritten from the podcast preferences at each onStart.
     */
    private PlayerType                  playbackSource      = PlayerType.STREAM;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState while the dialog is
     * showing and reapplied by bindTrackInfo after recreation.
     */
    int  trackInfoScrollY;
    /**
     * Text sections of the track info dialog, filled by applyTrackInfo and written to the saved
     * state bundle so an open dialog shows the same text after recreation.
     */
    String   trackInfoTitle;
    String   trackInfoAlbum;
    String   trackInfoArtist;
    String   trackInfoYear;
    String   trackInfoShoutcast;
    String   trackInfoDescription;
    /**
     * Item whose info lookup is under way; non-null marks a lookup in progress, is saved under
     * "GettingTrackInfo", and makes onCreate treat the activity as showing track info.
     */
    AudioItem   pendingAudioItem;
    /**
     * Running info lookup; cancelled when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    Cancellable infoTask;
    /**
     * Stream address for which a live-stream lookup is skipped: onPrepareDialog shows empty
     * metadata instead when the item's uri equals it. Volatile, so a write made on another thread
     * is seen by the UI thread.
     */
    volatile String  lastBadHtml;
    /**
     * One toast is kept and its text replaced, so quick repeated toggles update a single message
     * instead of queuing several.
     */
    private Toast                       toast               = null;
    /**
     * True when the resource arrays describe a playlist that the playlist manager must expand; it
     * selects the load, expand and save paths in onCreate, onRestart and onStop and survives
     * recreation in the bundle.
     */
    private boolean                     playlistExpandable;
    /**
     * Request to start track 0 once both the playlist and the service are present;
     * onServiceConnected and refreshAdapter honour it after checking autoPlayTrackIndex first.
     */
    private boolean                     autoPlayPending;
    /**
     * Set while the activity is being retained across a configuration change and cleared again in
     * onPause.
     */
    private boolean                     configChanging;
    protected RecyclerView              recyclerView;
    protected LinearLayoutManager       layoutManager;
    /**
     * Refresh item of the options menu, or null when the menu isn't built yet or the item was
     * removed; the refresh animation attaches a progress bar to it.
     */
    private MenuItem                    refreshMenuItem;
    /**
     * Records that the refresh animation was asked for before the menu item existed, so
     * onCreateOptionsMenu can start it once the item is found.
     */
    private boolean                     startProgressWhenReady;
    /**
     * Keeps the refresh menu item in the options menu; set for expandable playlists and restored
     * from the bundle.
     */
    private boolean                     needRefreshAction;
    /**
     * True while the track info dialog is open; cleared by its OK button or by cancelling, and
     * saved across recreation.
     */
    boolean showingTrackInfo;
    /**
     * Tint for icons and texts of the controls; replaced in applyToolbarColors.
     */
    private int                         accentColor         = 0xDFFFFFFF;
    /**
     * Tint for inactive shuffle and repeat indicators, derived from accentColor in
     * applyToolbarColors.
     */
    private int                         secondaryColor      = 0xDFFFFFFF;
    private AudioService audioService;
    /**
     * serviceBinding is set whenever bindService is called and cleared only in onStop; together
     * with serviceBound it keeps onStart from binding twice, and onStop unbinds when either is set
     * because the connection was registered in both cases.
     */
    private boolean                     serviceBound        = false;
    private boolean                     serviceBinding      = false;
    private Playlist                    playlist;
    private AudioCacheService audioCacheService;
    private boolean                     cacheServiceBound;
    private boolean                     ringtoneEnabled     = true;
    private boolean                     notificationSoundEnabled = true;
    private boolean                     alarmSoundEnabled   = true;
    private boolean                     shareEnabled        = true;
    private boolean                     shareActionEnabled  = true;
    private Cancellable pendingLoader;
    private SeekBar                     seekBar;
    private TextView                    currentTimeView;
    private TextView                    totalTimeView;
    private TextView                    trackTitleView;
    private ImageButton                 playButton;
    private ImageButton                 pauseButton;
    private String statusText;
    private boolean                     blinkVisible        = false;
    /**
     * Created on the UI thread with the activity, so runnables posted to it run on the UI thread
     * even when a background task posts them.
     */
    private final Handler               mainHandler         = new Handler();
    /**
     * Display rotation recorded at creation time.
     */
    private int                         displayRotation     = -1;
    /**
     * Track index requested through the launching intent's "AutoPlayTrack" extra; reset to -1
     * after it is used so a reconnect doesn't start it again.
     */
    private int                         autoPlayTrackIndex  = -1;

    @Override
    protected boolean isParentReachable() {
        // Decided by the shared helper, given this activity and the fixed string "material".
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from the activity_000_classes string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label; getAnalyticsEventName builds its event name from the same text.
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1622379718_4271e77911_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * The body is empty and super is not called, so the base class does nothing when the user
     * leaves this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Order matters: controls and list views first, then saved state, then the choice of playlist
     * source, then ads and tinting, which look the controls up again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onStart, which registers all receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1622379718_4271e77911_activity_title);

        // The control bar comes from a ViewStub; setInflatedId(-1) passes View.NO_ID, so the
        // inflated root keeps the id given in its own layout rather than taking a new one.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (null != musicControls) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(-1);
            final View controlsLayout = musicControls.inflate();
            if (null == controlsLayout) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Cached in fields so updatePlayPauseButtons can toggle visibility without repeated
        // lookups.
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }

        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }

        // Previous, next, shuffle and repeat are only wired here, not kept, since
        // applyToolbarColors and the indicator methods look them up again.
        ImageButton temp = (ImageButton) findViewById(R.id.prev);
        if (null != temp) {
            temp.setOnClickListener(this);
        }

        temp = (ImageButton) findViewById(R.id.next);
        if (null != temp) {
            temp.setOnClickListener(this);
        }

        temp = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (null != temp) {
            temp.setOnClickListener(this);
        }

        temp = (ImageButton) findViewById(R.id.indicator_repeat);
        if (null != temp) {
            temp.setOnClickListener(this);
        }

        // The layout must contain the recycler; it is used without a null check here and in many
        // handlers below.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Only filled the first time; -1 means not yet set.
        if (-1 == sourceLabelRes) {
            sourceLabelRes = AppInfo.getAppNameRes(this);
        }

        // Becomes true when the info dialog was open or a lookup was pending before recreation; it
        // forces the playlist load below to use a maximum age of 0.
        boolean trackInfo = false;
        if (null != savedInstanceState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfo = showingTrackInfo;
            // These keys must match the ones written in onSaveInstanceState, including the
            // spelling "LastBad7Html".
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingAudioItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != pendingAudioItem) {
                trackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the last title text; setTrackTitleText also stores it back in statusText.
            if (null != statusText) {
                setTrackTitleText(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        if (null != intent && null == savedInstanceState) {
            // -1 means no auto-play request. Any index 0 or above is played once the service
            // connects or the playlist arrives, on the first start only, not after recreation.
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
        }
        // Auto-play of track 0 starts off on every creation.
        autoPlayPending = false;
        // When the playlist manager isn't already loading, an expandable source is requested from
        // the manager, and a fixed source is built here from the four arrays and shown at once.
        if (!Audioplayer_1622379718_4271e77911_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audioplayer_1622379718_4271e77911_track_types,
                                                 R.array.Audioplayer_1622379718_4271e77911_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int before widening to long.
                long maxAge = 1000 * 60 * 60 * 24; // 24 hours in ms
                // A dialog that was open or loading lowers the accepted age to 0.
                if (showingTrackInfo || trackInfo) {
                    maxAge = 0;
                }
                requestPlaylistLoad(maxAge);
            } else {
                // The id string matches the one in launchPlaylistExpand, so playlists built by
                // either path carry the same id.
                final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.id = "Audioplayer_1622379718_4271e77911/playlist_0";
                Playlist.PlaylistBuilder withTracks = builder.addTracks(this,
                        R.array.Audioplayer_1622379718_4271e77911_track_files,
                        R.array.Audioplayer_1622379718_4271e77911_track_titles,
                        R.array.Audioplayer_1622379718_4271e77911_track_descriptions,
                        R.array.Audioplayer_1622379718_4271e77911_track_types);
                // Modes come from the shared player preferences through getCurrentShuffleMode and
                // getCurrentRepeatMode.
                withTracks.buildMode = Playlist.BuildMode.AUTOMATIC;
                withTracks.shuffleMode = getCurrentShuffleMode();
                withTracks.repeatMode = getCurrentRepeatMode();
                withTracks.ownerClassName = getClass().getName();
                playlist = withTracks.build();
                // Creates the adapter and runs any pending auto-play.
                refreshAdapter();
            }
        } else {
            // The manager is already loading, as after a recreation mid-load: the expandable flag
            // is recomputed only on a fresh start, otherwise the restored value stands, and the
            // result arrives later through PlaylistManagerReceiver.
            if (null == savedInstanceState) {
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Audioplayer_1622379718_4271e77911_track_types,
                                                     R.array.Audioplayer_1622379718_4271e77911_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Shows the refresh spinner, or defers it until the menu is built.
            if (Audioplayer_1622379718_4271e77911_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Volume buttons should control the music player
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The banner goes into contentAdLayout.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to take the text color of the toolbar theme.
        applyToolbarColors(-1);
    }

    /**
     * Picks accentColor from the swatch or, for -1, from the toolbar theme's text color, derives
     * secondaryColor from it, and tints every control. -1 is also the int value of opaque white,
     * 0xFFFFFFFF, so that exact color takes the theme branch. Icons use SRC_IN, which keeps only
     * their shape and fills it with the color; shuffle and repeat take the secondary color, which
     * the indicator methods switch to accent when a mode is active.
     */
    private void applyToolbarColors(int swatchColor) {
        if (-1 == swatchColor) {
            int styleId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
            if (0 != styleId) {
                accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainStyle(this, styleId));
            }
        } else {
            accentColor = swatchColor;
        }
        // The accent doubles as the secondary color when the theme gives no style.
        secondaryColor = accentColor;

        int styleId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (0 != styleId) {
            secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainStyle(this, styleId), accentColor);
        }

        ImageView temp = (ImageView) findViewById(R.id.play);
        if (null != temp) {
            temp.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        temp = (ImageView) findViewById(R.id.pause);
        if (null != temp) {
            temp.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tempTV = (TextView) findViewById(R.id.track_title);
        if (null != tempTV) {
            tempTV.setTextColor(accentColor);
        }
        tempTV = (TextView) findViewById(R.id.time_current);
        if (null != tempTV) {
            tempTV.setTextColor(accentColor);
        }
        temp = (ImageView) findViewById(R.id.prev);
        if (null != temp) {
            temp.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        temp = (ImageView) findViewById(R.id.next);
        if (null != temp) {
            temp.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        temp = (ImageView) findViewById(R.id.indicator_shuffle);
        if (null != temp) {
            temp.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        temp = (ImageView) findViewById(R.id.indicator_repeat);
        if (null != temp) {
            temp.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        tempTV = (TextView) findViewById(R.id.time_total);
        if (null != tempTV) {
            tempTV.setTextColor(accentColor);
        }
    }

    /**
     * A real swatch also colors the control bar background; textColor then becomes the accent
     * through applyToolbarColors, with -1 again meaning the theme color.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        if (-1 != swatchColor) {
            toolbarSwatchColor = swatchColor;
            LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (null != musicControlsLayout) {
                musicControlsLayout.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyToolbarColors(textColor);
    }

    /**
     * Yields "audio_event": "Audio" lowercased plus "_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase()+"_event";
    }

    /**
     * Binding uses the START action with player type 0 and BIND_AUTO_CREATE, which creates the
     * service if it isn't running; onServiceConnected finishes the setup once the connection is
     * reported.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackSource = PodcastPreferences.getPlayerType(this);

        // Connect to audio service
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            Intent intent = new Intent("com.ixlerel.dev904880.app1369484.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Set up broadcast receiver for UI changes
        if (null == audioServiceReceiver) {
            // Player broadcasts: state, now-playing text, position, track change and error, all
            // handled by AudioServiceReceiver.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev904880.app1369484.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev904880.app1369484.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev904880.app1369484.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev904880.app1369484.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev904880.app1369484.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (null != audioServiceReceiver) {
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (null == setRingtoneReceiver) {
            // Result broadcasts from the ringtone service.
            IntentFilter filter = new IntentFilter("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev904880.app1369484.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (null != setRingtoneReceiver) {
                broadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (null == playlistManagerReceiver) {
            // Playlist manager results: loaded, not loaded, saved, expanded and error, all handled
            // by PlaylistManagerReceiver.
            IntentFilter filter =
                    new IntentFilter("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (null != playlistManagerReceiver) {
                broadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Shows the current service state right away; onServiceConnected repeats this once the
        // binding completes.
        updatePlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Reload server info
        if (playlistExpandable) {
            AdManager.onActivityRestart();

            // The manager's stored status picks the action: EXPANDED expands the source again,
            // SAVED reloads the saved file with a 24-hour limit (60 * 60 * 24 * 1000 = 86,400,000
            // ms), and any other status does nothing.
            PlaylistStatus state = Audioplayer_1622379718_4271e77911_PlaylistManager.readStatus(this);
            switch (state) {
                case EXPANDED: {
                    launchPlaylistExpand();
                    break;
                }
                case SAVED: {
                    long maxAge = 60 * 60 * 24 * 1000; // 24 hours in ms
                    requestPlaylistLoad(maxAge);
                    break;
                }
                default: {
                    break;
                }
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
        // saveListState writes the list position and the current track to this activity's own
        // preferences.
        super.onPause();
        // Write current list position to preferences.
        saveListState();
        // Cleared after a possible retain in onRetainCustomNonConfigurationInstance.
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        // Saves the playlist only for expandable sources and only while the manager isn't busy, so
        // a save doesn't overlap a load or expansion still under way.
        super.onStop();
        if (playlistExpandable) {
            if (!Audioplayer_1622379718_4271e77911_PlaylistManager.isBusy(this)) {
                savePlaylistState();
            }
        }
        if (null != playlistCacheTask) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        // Unbinds whenever a bind was made, even if the connection hasn't been reported yet.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (null != audioServiceReceiver) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (null != setRingtoneReceiver) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (null != playlistManagerReceiver) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Dropping the cached views makes the next updatePlaybackUi and setTrackTitleText look
        // them up again, and progressUpdater stops rescheduling itself because it returns when
        // seekBar is null.
        trackTitleView = null;
        seekBar = null;
        // Also clears startProgressWhenReady, so a deferred spinner isn't shown after a restart.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // Cancels any lookup so its result doesn't arrive after the activity is gone.
        if (null != infoTask) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingAudioItem = null;
        audioService = null;
        // The blinker runs while paused and would go on holding the activity.
        if (null != blinker) {
            blinker.stop();
        }
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Flags that the activity is being recreated for a configuration change rather than
        // finished.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys must match onCreate. The pending item is written only when set, and the scroll offset
     * only while the info dialog and its scroll view exist; otherwise onCreate reads the default
     * 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != pendingAudioItem) {
            outState.putParcelable("GettingTrackInfo", pendingAudioItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (null != trackInfoView)) {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (null != scrollView) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the source: an empty playlist with
     * the shared id and current modes goes into the manager's static slot, then the EXPAND intent
     * carries the four array resource ids, the save file name and a flag to save after expanding.
     * The result returns as a PLAYLIST_EXPANDED broadcast, whose handler stops the spinner started
     * here.
     */
    private void launchPlaylistExpand() {
        Intent expandIntent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.action.EXPAND", null,
                                               getApplicationContext(), Audioplayer_1622379718_4271e77911_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.id = "Audioplayer_1622379718_4271e77911/playlist_0";
        builder.buildMode = Playlist.BuildMode.AUTOMATIC;
        builder.shuffleMode = getCurrentShuffleMode();
        builder.repeatMode = getCurrentRepeatMode();
        builder.ownerClassName = getClass().getName();

        Audioplayer_1622379718_4271e77911_PlaylistManager.setCurrentPlaylist(builder.build());

        expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1622379718_4271e77911_track_files);
        expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1622379718_4271e77911_track_titles);
        expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1622379718_4271e77911_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1622379718_4271e77911_track_types);
        expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", "Audioplayer_1622379718_4271e77911_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    private final ServiceConnection playerConnection = new ServiceConnection() {
        // Runs on each successful bind; the service object comes from the binder's
        // serviceReference and may be null, which the checks allow for. A service with no playlist
        // or an empty one gets this activity's playlist; a service already on the same playlist
        // keeps it, and its instance replaces ours so the list shows the service's current index
        // and state; a service on another playlist is left alone. Pending auto-play then runs: an
        // explicit index first, otherwise track 0.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;
            updatePlaybackUi();

            // A paused service on this playlist makes the elapsed time blink.
            if (null != audioService) {
                if (isServiceOnThisPlaylist()) {
                    if (AudioService.PlayerState.Paused == audioService.getState()) {
                        startBlinking();
                    }
                }
            }

            if ((null != playlist) && (null != audioService)) {
                Playlist existingPlaylist = audioService.getPlaylist();
                if ((null == existingPlaylist) || 0 == existingPlaylist.getCount()) {
                    audioService.setPlaylist(playlist);
                    audioService.playbackErrorCount = 0;
                    audioService.setAutoResume(false);
                } else {
                    boolean sameMaster = playlist.isSamePlaylist(existingPlaylist);
                    if (sameMaster) {
                        // Player kept playing while the activity was gone, continue with its playlist
                        playlist = existingPlaylist;
                        audioService.playbackErrorCount = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter trackListAdapter =
                                (PlaylistAdapter) recyclerView.getAdapter();
                        if (null != trackListAdapter) {
                            trackListAdapter.setPlaylist(existingPlaylist);
                        }
                    }
                }

                // Example: launched with AutoPlayTrack 3, playTrackAt(3) runs here and the index
                // drops to -1, so a later reconnect doesn't start it again.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }
            updateModeIndicators();
        }

        // Only the flag changes; audioService keeps its last reference until onDestroy.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private final ServiceConnection cacheConnection = new ServiceConnection() {
        // On connect, the cache service switches to the shared cache file and then merges this
        // player's own cache file into it; on disconnect the pending loader is dropped.
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.changeFile("audio_cache.dat");
            audioCacheService.loadForMerge("Audioplayer_1622379718_4271e77911_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            pendingLoader = null;
        }
    };

    /**
     * Toggles the elapsed-time view on each tick while the player is paused; blinkVisible starts
     * false, so the first tick hides the view and the next shows it.
     */
    private RepeatingTask blinker = new RepeatingTask(new Runnable() {
        @Override
        public void run() {
            if (null != currentTimeView) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Refreshes the seek bar and elapsed time, then reposts itself through the seek bar every 1000
     * ms for as long as the service reports playing. It stops on its own when playback pauses or
     * when audioService or seekBar is null, as after onStop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (null == audioService) {
                return;
            }
            if (null == seekBar) {
                return;
            }
            int current = audioService.getCurrentPosition();
            // -1 means the service has no position; the text then shows "0:00".
            if (-1 != current) {
                seekBar.setProgress(current);
                setCurrentTimeText(formatTime(current));
            } else {
                seekBar.setProgress(current);
                setCurrentTimeText("0:00");
            }
            boolean running = audioService.isPlaying();
            if (running) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    /**
     * Negative positions, such as a row no longer bound to the adapter, are ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (0 > position) {
            return;
        }

        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves this playlist's current index first, then plays only if the adapter has an item at
     * that position and the service is known. The service gets this playlist, a zero error count
     * and auto-resume off before the play intent with TRACK_INDEX; startService keeps playback
     * going after unbinding. With audioService null, only the index moves.
     */
    private void playTrackAt(int position) {
        if (null != playlist) {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter trackListAdapter =
                (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem fromList = null;
        if (null != trackListAdapter) {
            fromList = (AudioItem) trackListAdapter.getItem(position);
        }

        if (null != fromList) {
            if (null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.playbackErrorCount = 0;
                audioService.setAutoResume(false);
                Intent intent =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached title view makes the next updatePlaybackUi fetch the
                // now-playing text again.
                trackTitleView = null;

                // Rebinds when the connection was lost, in which case onServiceConnected refreshes
                // the UI; otherwise the UI is refreshed at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * One named preferences file, so the shuffle and repeat modes stored here are shared by every
     * screen that opens the same name, unlike the list position kept in getPreferences.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.ixlerel.dev904880.app1369484.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, the playlist, the indicator and the stored preference, then
     * shows the toast only for a non-empty text; menu choices pass null and so show none. commit
     * writes synchronously.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        if (null != audioService) {
            audioService.setRepeatMode(repeatMode);
        }
        if (null != playlist) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        // global, not instance-specific
        SharedPreferences preferences = getPlayerPreferences();
        if (null != preferences) {
            SharedPreferences.Editor edit = preferences.edit();
            if (null != edit) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if ((null != toastText) && (0 < toastText.length())) {
            showToast(toastText);
        }
    }

    /**
     * This playlist is reshuffled every time SHUFFLE is chosen. The service's playlist is
     * reshuffled only when its order differs from ours; when the service holds the very instance
     * adopted in onServiceConnected, the shuffle above already reordered it, hasSameOrder is true
     * and it isn't shuffled twice.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        if (null != playlist) {
            playlist.shuffleMode = shuffleMode;
            if (Playlist.ShuffleMode.SHUFFLE == shuffleMode) {
                playlist.shuffle();
            }
        }

        Playlist existingList = null;
        if ( null != audioService) {
            existingList = audioService.getPlaylist();
        }
        if (null != existingList) {
            existingList.shuffleMode = shuffleMode;
            if (Playlist.ShuffleMode.SHUFFLE == shuffleMode) {
                boolean doShuffle = false;
                if (null == playlist) {
                    doShuffle = true;
                } else {
                    doShuffle = !existingList.hasSameOrder(playlist);
                }

                if (doShuffle) {
                    existingList.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        // global, not instance-specific
        SharedPreferences preferences = getPlayerPreferences();
        if (null != preferences) {
            SharedPreferences.Editor edit = preferences.edit();
            if (null != edit) {
                edit.putString("PLAYLIST_MODE", shuffleMode.name());
                edit.commit();
            }
        }

        if ((null != toastText) && (0 < toastText.length())) {
            showToast(toastText);
        }
    }

    /**
     * The preference wins. Because loadRepeatModePref returns OFF as default whenever the
     * preferences object exists, the playlist and service fallbacks are reached only when
     * getPlayerPreferences returns null.
     */
    private Playlist.RepeatMode getCurrentRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
        if (null == repeatMode) {
            if (null != playlist) {
                repeatMode = playlist.repeatMode;
            } else {
                repeatMode = (null != audioService)
                        ? audioService.getRepeatMode()
                        : Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getCurrentRepeatMode: stored preference, else playlist, else service, else
     * SEQUENTIAL; the stored value defaults to SEQUENTIAL, so the fallbacks apply only without a
     * preferences object.
     */
    private Playlist.ShuffleMode getCurrentShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleModePref();
        if (null == shuffleMode) {
            if (null != playlist) {
                shuffleMode = playlist.shuffleMode;
            } else {
                shuffleMode = (null != audioService)
                        ? audioService.getShuffleMode()
                        : Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatModePref() {
        Playlist.RepeatMode result = null;
        // global, not instance-specific
        SharedPreferences pref = getPlayerPreferences();
        if (null != pref) {
            // valueOf throws IllegalArgumentException for a stored name that isn't a RepeatMode
            // constant; setRepeatMode stores only name() values.
            result =
                    Playlist.RepeatMode.valueOf(pref.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return result;
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        Playlist.ShuffleMode result = null;
        SharedPreferences pref = getPlayerPreferences();
        if (null != pref) {
            result =
                    Playlist.ShuffleMode.valueOf(pref.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return result;
    }

    /**
     * Scrolls to the index saved by saveListState, or to row 0 when none was saved.
     */
    private void restoreListScroll() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (null != settings) {
            int listIndex = settings.getInt("listIndex", 0);
            if (null != layoutManager) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListState() {
        // First check if we've even loaded the view yet...
        if (null != layoutManager) {
            // -1 comes back when no row is fully visible, as with an empty list, and is stored as
            // 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (-1 == listIndex) {
                listIndex = 0;
            }
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (null != settings) {
                SharedPreferences.Editor editor = settings.edit();
                if (null != editor) {
                    editor.putInt("listIndex", listIndex);
                    // Player state and current index are added only when a playlist exists.
                    if (null != playlist) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item is pinned to the toolbar with its icon when enabled, otherwise removed. The
     * refresh item is kept only when needRefreshAction is set and its reference is saved for the
     * spinner; a spinner requested earlier starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (null != item) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (null != item) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Hide reload button
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the submenu entries matching the current modes each time the menu opens; any shuffle
     * mode other than SEQUENTIAL checks "on", and a repeat mode other than ALL_TRACKS or ONE_TRACK
     * checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem temp = menu.findItem(R.id.shuffle_mode);
        if (null != temp) {
            SubMenu submenu = temp.getSubMenu();
            if (null != submenu) {
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                int itemId =
                        (Playlist.ShuffleMode.SEQUENTIAL == shuffleMode)
                                ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on;
                temp =
                        submenu.findItem(itemId);
                if (null != temp) {
                    temp.setChecked(true);
                }
            }
        }

        temp = menu.findItem(R.id.repeat_mode);
        if (null != temp) {
            SubMenu submenu = temp.getSubMenu();
            if (null != submenu) {
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    default:
                        break;
                }

                temp = submenu.findItem(itemId);
                if (null != temp) {
                    temp.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for items handled here, otherwise lets the base class decide.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean wasHandled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                wasHandled = true;
                break;
            }

            // Repeat choices count as handled only when a playlist exists; without one the base
            // class gets the item.
            case R.id.repeat_mode_off: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    wasHandled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    wasHandled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (null != playlist) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    wasHandled = true;
                }
                break;
            }

            // Shuffle choices apply the mode without setting wasHandled, so the base class still
            // receives the item.
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                        null);
                break;
            }

            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        null);
                break;
            }

            case R.id.stop: {
                if (null != audioService) {
                    Intent intent =
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                wasHandled = true;
                break;
            }

            case R.id.refresh: {
                saveListState();
                launchPlaylistExpand();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                wasHandled = true;
                break;
            }

            // Share text priority: the service's now-playing text, unless it is the "no track"
            // string, followed by the address when the current item is a URL; else the playlist's
            // current item; else "listening to" with the app name. Example: now-playing text "Song
            // A" on a URL item gives the listening_to text for "Song A", a space and the uri.
            case R.id.share: {
                String shareBody = "";

                if ((null != audioService) && audioService.hasTrack()) {
                    String mediaInfo = audioService.getNowPlayingText();
                    if ((null != mediaInfo) && (0 < mediaInfo.length()) &&
                            !mediaInfo.equals(getString(R.string.no_track))) {
                        shareBody = getString(R.string.listening_to, mediaInfo);
                    }

                    final AudioItem saved = audioService.getCurrentItem();
                    if ((null != saved) && (saved.isUrl())) {
                        if (shareBody.length() > 0) {
                            shareBody += " ";
                        }
                        shareBody += saved.uri;
                    }
                } else if ((null != playlist) && (-1 != playlist.getCurrentIndex())) {
                    shareBody = buildListeningToText(
                            playlist.getCurrentItem());
                }

                if (0 == shareBody.length()) {
                    shareBody =
                            getString(R.string.listening_to, AppInfo.getAppName(this, sourceLabelRes));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sendIntent);
                wasHandled = true;
                break;
            }

            default:
                break;
        }
        return wasHandled || super.onOptionsItemSelected(item);
    }

    /**
     * False whenever either the service or the playlist is missing; otherwise the playlist's own
     * isSamePlaylist decides.
     */
    private boolean isServiceOnThisPlaylist() {
        boolean result = false;
        if ((null != audioService) && (null != playlist)) {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Each entry stores the action in its group id and the row position in its item id, which
     * onContextItemSelected reads back. The ringtone entry also needs telephony, and an invalid
     * position adds nothing.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int position) {
        if (null != playlist) {
            if (playlist.isValidIndex(position)) {
                AudioItem trackItem = playlist.getItem(position);
                if (null != trackItem) {
                    menu.setHeaderTitle(trackItem.title);
                    menu.add(ITEM_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(ITEM_SET_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(ITEM_SET_NOTIFICATION_SOUND, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
                    menu.add(ITEM_SET_ALARM_SOUND, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(ITEM_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * The item id carries the row position set in onItemContextMenu and the group id the action; a
     * -1 position and unknown groups go to the base class, and every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if (-1 == position) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case ITEM_PLAY_NEW: {
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            case ITEM_PLAY: {
                playTrackAt(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Stop and pause act only when the service is on this playlist and the chosen row is
            // its current track.
            case ITEM_STOP: {
                if ((null != audioService) && (null != playlist)) {
                    boolean sameMaster = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean sameOne = (sameMaster && playlist.isCurrent(position));
                    if (sameOne) {
                        audioService.playbackErrorCount = 0;
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            case ITEM_PAUSE: {
                if ((null != audioService) && (null != playlist)) {
                    boolean sameMaster = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean sameOne = (sameMaster && playlist.isCurrent(position));
                    if (sameOne) {
                        audioService.playbackErrorCount = 0;
                        audioService.setAutoResume(false);
                        Intent intent =
                                new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            }

            // On the current track, playback seeks to 0 and the cached size for that uri is set to
            // 0; on any other track only the cached size is reset, and only when the cache service
            // is bound.
            case ITEM_RESET: {
                if ((null != audioService) && (null != playlist)) {
                    boolean sameMaster = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean sameOne = (sameMaster && playlist.isCurrent(position));
                    if (sameOne) {
                        audioService.playbackErrorCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (null != audioCacheService) {
                            String cachepath = playlist.getItemUri(position);
                            audioCacheService.setSize(cachepath, 0);
                        }
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (null != audioCacheService) {
                            String cachepath = playlist.getItemUri(position);
                            audioCacheService.setSize(cachepath, 0);
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            }

            // Uses the bound cache service directly, or sends a DELETE intent that starts it.
            case ITEM_DELETE_CACHED: {
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        if (null != audioCacheService) {
                            audioCacheService.deleteCache(audioItem.uri);
                        } else {
                            Intent delete = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI",
                                    audioItem.uri);
                            startService(delete);
                        }
                    }
                }
                break;
            }

            // Only cacheable items that aren't live streams. A PLAY intent for AudioService with
            // the track index, playlist id, manager action prefix and title is wrapped in a
            // PendingIntent and handed over with the download; a second PendingIntent wraps the
            // playlist load intent so the service can load the playlist before playing.
            case ITEM_DOWNLOAD_AND_PLAY: {
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        // Fresh request codes from IdGenerator keep each PendingIntent distinct;
                        // PendingIntents with the same request code and an equal intent are
                        // treated as one.
                        int requestId = IdGenerator.next();
                        Playlist request = playlist;
                        String nowTitle = audioItem.title;

                        Intent downloadCompleteIntent =
                                new Intent("com.ixlerel.dev904880.app1369484.audio.action.PLAY", null,
                                        this, AudioService.class);
                        downloadCompleteIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", position);
                        downloadCompleteIntent.putExtra(
                                "com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);
                        if (null != request) {
                            downloadCompleteIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYLIST_ID",
                                    request.id);
                        }
                        downloadCompleteIntent.putExtra(
                                "com.ixlerel.dev904880.app1369484.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1622379718_4271e77911_PlaylistManager.getActionPrefix());
                        if (null != nowTitle) {
                            if (!nowTitle.isEmpty()) {
                                downloadCompleteIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TITLE", nowTitle);
                            }
                        }
                        Intent playlistLoadIntent = Audioplayer_1622379718_4271e77911_PlaylistManager.createLoadIntent(
                                Audioplayer_1622379718_4271e77911.this,
                                "Audioplayer_1622379718_4271e77911_playlist.json");

                        // The service needs the playlist to be able to play the item
                        downloadCompleteIntent.putExtra(
                                "com.ixlerel.dev904880.app1369484.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(
                                        Audioplayer_1622379718_4271e77911.this,
                                        IdGenerator.next(),
                                        playlistLoadIntent, 0));

                        PendingIntent immediatePlay =
                                PendingIntent.getService(Audioplayer_1622379718_4271e77911.this, requestId, downloadCompleteIntent, 0);
                        if (null != immediatePlay) {
                            if (null != audioCacheService) {
                                audioCacheService.downloadFile(audioItem.uri, false, true, immediatePlay);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI",
                                        audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY_INTENT", immediatePlay);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }

            // Queues a download without auto-play, again only for cacheable items that aren't live
            // streams.
            case ITEM_ENQUEUE: {
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                        if (null != audioCacheService) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent download = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            download.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", audioItem.uri);
                            download.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", false);
                            startService(download);
                        }
                    }
                }
                break;
            }

            // Needs the bound cache service; otherwise nothing happens.
            case ITEM_CANCEL_DOWNLOAD: {
                if (null != playlist && null != audioCacheService) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }

            // Showing the progress dialog starts the lookup in onPrepareDialog.
            case ITEM_TRACK_INFO: {
                if (null != playlist) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (null != audioItem) {
                        pendingAudioItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }

            // Sound actions check settings write access first; without it the settings screen is
            // requested, and onActivityResult continues with the storage permission step.
            case ITEM_SET_RINGTONE: {
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(ITEM_SET_RINGTONE, position);
                    } else {
                        requestSettingsPermission(ITEM_SET_RINGTONE, position);
                    }
                }
                break;
            }

            case ITEM_SET_NOTIFICATION_SOUND: {
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(ITEM_SET_NOTIFICATION_SOUND, position);
                    } else {
                        requestSettingsPermission(ITEM_SET_NOTIFICATION_SOUND, position);
                    }
                }
                break;
            }

            case ITEM_SET_ALARM_SOUND: {
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        requestSoundPermission(ITEM_SET_ALARM_SOUND, position);
                    } else {
                        requestSettingsPermission(ITEM_SET_ALARM_SOUND, position);
                    }
                }
                break;
            }

            // An item with no text still shares the app name fallback.
            case ITEM_SHARE: {
                if (shareEnabled) {
                    Intent sendIntent = null;
                    if (null != playlist) {
                        AudioItem nowItem = playlist.getItem(position);
                        if (null != nowItem) {
                            String shareBody = buildListeningToText(nowItem);
                            if (0 == shareBody.length()) {
                                shareBody = getString(R.string.listening_to,
                                        AppInfo.getAppName(this, sourceLabelRes));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (null != sendIntent) {
                        startActivity(sendIntent);
                    }
                }
                break;
            }

            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Context menu group ids; the three ITEM_SET_ values also serve as permission request codes in
     * requestSoundPermission and onRequestPermissionsResult.
     */
    private static final int ITEM_SET_RINGTONE = 1;
    private static final int ITEM_SET_NOTIFICATION_SOUND = 2;
    private static final int ITEM_SET_ALARM_SOUND = 3;
    private static final int ITEM_SHARE = 4;
    private static final int ITEM_TRACK_INFO = 6;
    private static final int ITEM_DOWNLOAD_AND_PLAY = 11;
    private static final int ITEM_ENQUEUE = 12;
    private static final int ITEM_CANCEL_DOWNLOAD = 13;
    private static final int ITEM_PLAY_NEW = 14;
    private static final int ITEM_PLAY = 15;
    private static final int ITEM_PAUSE = 16;
    private static final int ITEM_STOP = 17;
    private static final int ITEM_RESET = 18;
    private static final int ITEM_DELETE_CACHED = 19;

    /**
     * Stores the pending action and row, then checks WRITE_EXTERNAL_STORAGE. Missing: show a
     * rationale dialog when the platform asks for one, otherwise request directly with requestId
     * as request code. Granted: set the sound at once and clear the pending values. Example for a
     * ringtone without settings access: requestSettingsPermission, settings screen,
     * onActivityResult(50), requestSoundPermission(1, row), permission prompt,
     * onRequestPermissionsResult(1), setAsSound(row, TYPE_RINGTONE).
     */
    private void requestSoundPermission(int requestId, int position) {
        pendingRequestCode = requestId;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Explain to the user first and request the permission once confirmed.
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which){

                            // Reads the field, since the dialog is answered after this call has
                            // returned.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1622379718_4271e77911.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;

                            // Declining or any other button drops the pending request.
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };

                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message, clickListener, cancelListener);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestId);
            }
        } else {
            switch (requestId) {
                case ITEM_SET_RINGTONE: {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }

                case ITEM_SET_NOTIFICATION_SOUND: {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }

                case ITEM_SET_ALARM_SOUND: {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                }

                default:
                    break;
            }

            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * The same listener serves both buttons and tells them apart by the button code; cancelling
     * the dialog goes to cancelListener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Each sound request code maps to a RingtoneManager type and uses the row stored in
     * pendingTrackIndex; the pending values are cleared afterwards for every request code,
     * including ones passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestId, String permissions[], int[] grantResults) {
        switch (requestId) {
            case ITEM_SET_RINGTONE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case ITEM_SET_NOTIFICATION_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case ITEM_SET_ALARM_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestId, permissions, grantResults);
        }

        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Asks before opening the system screen that lets this package write settings; that screen is
     * started with request code 50, which onActivityResult matches.
     */
    private void requestSettingsPermission(int requestId, int position) {
        pendingRequestCode = requestId;
        pendingTrackIndex = position;

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev904880.app1369484"));
                        startActivityForResult(intent, 50);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;

                    default:
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message, clickListener, cancelListener);
    }

    /**
     * Before Android M there is no runtime check, so this is always true there.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    /**
     * Called when a lookup finishes, possibly off the UI thread: the lookup state is cleared on
     * the caller's thread and the dialog work is posted to mainHandler. There the progress dialog
     * is removed before the fields are filled and the info dialog is shown, so onPrepareDialog
     * binds the new text.
     */
    void showTrackInfo(final AudioItem audioItem, final DownloadResult metadata) {
        clearTrackInfo();

        if (null != mainHandler) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    applyTrackInfo(audioItem, metadata);
                    showTrackInfoLayout();
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    isNewLastBadHtml(audioItem.uri);
                }
            });
        }
    }

    private void applyTrackInfo(AudioItem audioItem, DownloadResult metadata) {
        // DownloadResult.empty() is compared by reference and treated like no metadata.
        if ((null != metadata) && (metadata != DownloadResult.empty())) {
            // With metadata, the title becomes the item title, two line breaks and the song title,
            // for example "Radio" + eol + eol + "Song", and the status text lists online or
            // offline, listeners, peak, maximum and bitrate on separate lines; online means
            // serverStatus is non-zero.
            String eol = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.title + eol + eol + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.title;
            }
            trackInfoShoutcast =
                    getString((metadata.serverStatus != 0)
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline) + eol +
                    getString(R.string.metadata_current_listeners,
                            metadata.currentListeners, metadata.uniqueListeners) + eol +
                    getString(R.string.metadata_peak_listeners,
                            metadata.peakListeners) + eol +
                    getString(R.string.metadata_max_listeners,
                            metadata.maxListeners) + eol +
                    getString(R.string.metadata_bitrate, metadata.bitrate);
        } else {
            trackInfoTitle = audioItem.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so bindTrackInfo hides those sections; the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.description;
    }

    /**
     * True for any non-null address that differs from lastBadHtml, so with lastBadHtml null every
     * non-null address counts as new.
     */
    private boolean isNewLastBadHtml(String newHtml) {
        return ((null != newHtml) && !newHtml.equals(lastBadHtml));
    }

    /**
     * Managed dialogs are created once per id and reused until removeDialog. The info view is kept
     * in trackInfoView for bindTrackInfo and for the scroll capture in onSaveInstanceState; OK or
     * cancel clears showingTrackInfo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO: {
                trackInfoView =
                        LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }

            // Cancelling the progress dialog cancels the running lookup and removes the dialog,
            // but only when a lookup exists.
            case DIALOG_GETTING_TRACK_INFO: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);

                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (null != infoTask) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingAudioItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            }

            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Ends the pending lookup.
     */
    void clearTrackInfo() {
        // Only the references are dropped; a running task isn't cancelled here.
        infoTask = null;
        pendingAudioItem = null;
    }

    /**
     * The info dialog opens scrolled to the top.
     */
    void showTrackInfoLayout() {
        trackInfoScrollY = 0;
    }

    /**
     * Fills the info dialog's sections from the trackInfo fields.
     */
    void bindTrackInfo() {
        // Each section's heading, divider and text are shown only for non-empty text and set to
        // GONE otherwise, so empty artist, album and year leave no gaps; a missing title shows the
        // "no title" string instead.
        if (showingTrackInfo && (null != trackInfoView)) {
            TextView textView = ((TextView) trackInfoView.findViewById(R.id.title_text));
            if (null != textView) {
                if ((null != trackInfoTitle) && (0 < trackInfoTitle.length())) {
                    textView.setText(trackInfoTitle);
                } else {
                    textView.setText(getString(R.string.track_has_no_title));
                }
            }

            View heading;
            View line;

            heading = trackInfoView.findViewById(R.id.artist_heading);
            line = trackInfoView.findViewById(R.id.artist_line);
            textView = ((TextView) trackInfoView.findViewById(R.id.artist_text));
            if (null != trackInfoArtist && (0 < trackInfoArtist.length())) {
                if (null != heading) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (null != line) {
                    line.setVisibility(View.VISIBLE);
                }
                if (null != textView) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != heading) {
                    heading.setVisibility(View.GONE);
                }
                if (null != line) {
                    line.setVisibility(View.GONE);
                }
                if (null != textView) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textView = ((TextView) trackInfoView.findViewById(R.id.album_text));
            if (null != trackInfoAlbum && (0 < trackInfoAlbum.length())) {
                if (null != heading) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (null != line) {
                    line.setVisibility(View.VISIBLE);
                }
                if (null != textView) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != heading) {
                    heading.setVisibility(View.GONE);
                }
                if (null != line) {
                    line.setVisibility(View.GONE);
                }
                if (null != textView) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textView = ((TextView) trackInfoView.findViewById(R.id.year_text));
            if (null != trackInfoYear && (0 < trackInfoYear.length())) {
                if (null != heading) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (null != line) {
                    line.setVisibility(View.VISIBLE);
                }
                if (null != textView) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != heading) {
                    heading.setVisibility(View.GONE);
                }
                if (null != line) {
                    line.setVisibility(View.GONE);
                }
                if (null != textView) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = ((TextView) trackInfoView.findViewById(R.id.shoutcast_text));
            if (null != trackInfoShoutcast && (0 < trackInfoShoutcast.length())) {
                if (null != heading) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (null != line) {
                    line.setVisibility(View.VISIBLE);
                }
                if (null != textView) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (null != heading) {
                    heading.setVisibility(View.GONE);
                }
                if (null != line) {
                    line.setVisibility(View.GONE);
                }
                if (null != textView) {
                    textView.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textView = ((TextView) trackInfoView.findViewById(R.id.description_text));
            if (null != trackInfoDescription && (0 < trackInfoDescription.length())) {
                if (null != heading) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (null != line) {
                    line.setVisibility(View.VISIBLE);
                }
                if (null != textView) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    // The saved offset is reapplied only in the description branch, posted so it
                    // runs after the new text is laid out; a scroll made before layout would be
                    // limited to the old content height.
                    final ScrollView scrollView = ((ScrollView) trackInfoView.findViewById(R.id.scrollview));
                    if (null != scrollView) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (null != heading) {
                    heading.setVisibility(View.GONE);
                }
                if (null != line) {
                    line.setVisibility(View.GONE);
                }
                if (null != textView) {
                    textView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Runs before each showing, including when recreation restores an open dialog, so a lookup
     * restarts from the pendingAudioItem restored in onCreate.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                bindTrackInfo();
                break;
            }

            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem audioItem = pendingAudioItem;
                if (null != audioItem) {
                    // Live streams use the stream loader unless the address equals lastBadHtml, in
                    // which case empty metadata is shown at once.
                    if (audioItem.type.isLiveStream()) {
                        String source = audioItem.uri;
                        if (isNewLastBadHtml(source)) {
                            pendingAudioItem = audioItem; // kept for configuration changes

                            ShoutcastLoader task = new ShoutcastLoader(new AudioItemListener(this, audioItem));
                            infoTask = task;
                            task.execute(source);
                        } else {
                            showTrackInfo(audioItem, DownloadResult.empty());
                        }
                    } else {
                        // Other items use TrackInfoLoadedListener: bundled assets are read through
                        // an asset file descriptor, anything else by RemoteInfoTask from its uri.
                        pendingAudioItem = audioItem;
                        TrackInfoListener listener = new TrackInfoLoadedListener(this, audioItem);

                        if (audioItem.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            infoTask = task;
                            try {
                                String path = audioItem.uri;
                                // After recreation the playlist may still be loading; the asset
                                // is then not found and the item's own text is shown.
                                String folder = null != playlist ? playlist.folder : null;
                                // A non-empty playlist folder prefixes the path: folder "music"
                                // and uri "a.mp3" give "music/a.mp3".
                                String assetPath = (folder != null && !"".equals(folder))
                                        ? folder + "/" + path : path;
                                task.execute(getAssets().openFd(assetPath));
                            } catch (IOException e) {
                                // A missing or unreadable asset clears the lookup and posts
                                // ShowTrackInfoRunnable for this item.
                                e.printStackTrace();
                                infoTask = null;
                                pendingAudioItem = null;

                                if (null != mainHandler) {
                                    mainHandler.post(new ShowTrackInfoRunnable(this, audioItem));
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(listener);
                            infoTask = task;
                            task.execute(audioItem.uri);
                        }
                    }
                } else {
                    // Can not do removeDialog here, so instead do a post.
                    // This will then put the removeDialog on the UI thread's
                    // event queue, and will be sure to be executed sometime
                    // AFTER the onPrepareDialog returns.
                    if (null != mainHandler) {
                        mainHandler.post(new TrackInfoFailedRunnable(this));
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Request code 50 is the write-settings screen. The result code isn't used; access is checked
     * again through canWriteSettings, and with access the stored sound request continues, without
     * it the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (50 == requestCode) {
            if (canWriteSettings()) {
                if ((-1 != pendingRequestCode) && (-1 != pendingTrackIndex)) {
                    requestSoundPermission(pendingRequestCode, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Defaults to true when no telephony manager is available; PHONE_TYPE_NONE means the device
     * has no phone radio.
     */
    private boolean hasTelephony() {
        boolean result = true;
        final TelephonyManager telephonyManager =
                ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        if (null != telephonyManager) {
            result = (TelephonyManager.PHONE_TYPE_NONE != telephonyManager.getPhoneType());
        }
        return result;
    }

    /**
     * Registered in onStart for the ringtone service's success and error actions.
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
     * Checks in order: external storage mounted, a playlist, a valid row, not a live stream, and
     * phone support for ringtones; each failure shows its own toast. Passing all,
     * SetRingtoneService gets the item, the playlist folder and the RingtoneManager type.
     */
    private void setAsSound(int selectedItem, int soundType) {
        if (isExternalStorageMounted()) {
            if (null != playlist) {
                AudioItem audioItem = playlist.isValidIndex(selectedItem) ? playlist.getItem(selectedItem) : null;
                if (null != audioItem) {
                    if (audioItem.type.isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream,
                                getSoundTypeLabel(soundType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent setRingtoneIntent =
                            new Intent(this, SetRingtoneService.class);
                    setRingtoneIntent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.AUDIO_ITEM", audioItem);
                    setRingtoneIntent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtoneIntent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(setRingtoneIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeLabel(soundType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used by the sound actions are accepted; any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Title first, then whichever of album, artist and year are present, in parentheses and comma
     * separated, then the uri for URL items. Example: title "Song", album "Album", artist "Band"
     * gives "Song (Album, Band)"; a title with only an artist gives "Song (Band)". With no title,
     * the uri alone is used.
     */
    private String buildListeningToText(AudioItem audioItem) {
        String shareBody = "";
        if (null != audioItem) {
            String trackName = audioItem.title;
            if ((null != trackName) && (0 < trackName.length())) {
                shareBody = trackName;

                String albumName = audioItem.album;
                String artistName = audioItem.artist;
                String yearNow = audioItem.year;

                boolean hasAlbum = (null != albumName) && (0 < albumName.length());
                boolean hasArtist = (null != artistName) && (0 < artistName.length());
                boolean hasYear = (null != yearNow) && (0 < yearNow.length());

                if (hasAlbum || hasArtist || hasYear) {
                    shareBody += " (";
                    if (hasAlbum) {
                        shareBody += albumName;

                        if (hasArtist) {
                            shareBody += ", " + artistName;
                        }

                        if (hasYear) {
                            shareBody += ", " + yearNow;
                        }
                    } else if (hasArtist) {
                        shareBody += artistName;

                        if (hasYear) {
                            shareBody += ", " + yearNow;
                        }
                    } else if (hasYear) {
                        shareBody += yearNow;
                    }
                    shareBody += ")";
                }

                if (audioItem.isUrl()) {
                    if (shareBody.length() > 0) {
                        shareBody += " ";
                    }
                    shareBody += audioItem.uri;
                }
            } else {
                String filepathUrl = audioItem.uri;
                if ((null != filepathUrl) && (0 < filepathUrl.length())) {
                    shareBody = audioItem.uri;
                }
            }
        }

        // Wrapped in the "listening to" string unless empty, so callers can fall back to the app
        // name.
        shareBody = 0 < shareBody.length() ? getString(R.string.listening_to, shareBody) : "";
        return shareBody;
    }

    /**
     * Play asks the service for this playlist's current index, or 0 without a playlist; pause and
     * stop need the service.
     */
    @Override
    public void onClick(View view) {
        if (null == view) {
            return;
        }

        int id = view.getId();
        if (id == R.id.play) {
            if (null != audioService) {
                audioService.setPlaylist(playlist);
                audioService.playbackErrorCount = 0;
                Intent intent =
                        new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", (null != playlist)
                        ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (null != audioService) {
                Intent intent =
                        new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (null != audioService) {
                Intent intent =
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // With the service on this playlist, previous and next go to the service; otherwise
            // only this playlist's index moves and the rows redraw, without starting playback.
            boolean sameList = isServiceOnThisPlaylist();
            if (sameList) {
                // isServiceOnThisPlaylist returned true, so audioService is non-null here.
                Intent intent =
                        new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (null != playlist) {
                playlist.moveToPrevious();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            boolean sameList = isServiceOnThisPlaylist();
            if (sameList) {
                Intent intent =
                        new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else if (null != playlist) {
                playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE and shows the matching toast.
            Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
            if (Playlist.ShuffleMode.SEQUENTIAL == shuffleMode) {
                setShuffleMode(
                        Playlist.ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(
                        Playlist.ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
            switch (repeatMode) {
                case OFF: {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                }

                case ONE_TRACK: {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                }

                case ALL_TRACKS: {
                    setRepeatMode(Playlist.RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * With the menu item present, a ProgressBar replaces its icon; otherwise the flag defers the
     * start to onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (null != refreshMenuItem) {
            MenuItemCompat.setActionView(refreshMenuItem, new ProgressBar(this));
            startProgressWhenReady = false;
        } else {
            // We'll start progress once the action is ready
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (null != refreshMenuItem) {
            MenuItemCompat.setActionView(refreshMenuItem, null);
        }
        // Reset our start flag
        startProgressWhenReady = false;
    }

    /**
     * Refetches the seek bar, then either mirrors the service or resets everything. Mirroring
     * needs the service on this playlist: max becomes the duration, times show position and
     * duration ("0:00" for -1), the title is rewritten only when the title view was dropped or the
     * stored text is empty or "no track", and the progress loop starts if playing. Otherwise the
     * bar is disabled, times and title reset, blinking stops and rows redraw.
     */
    private void updatePlaybackUi() {
        seekBar = ((SeekBar) findViewById(R.id.seekbar));
        if (null != seekBar) {
            if ((null != audioService) && (isServiceOnThisPlaylist())) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if ((null == trackTitleView) || (null == statusText) ||
                            statusText.equals(getString(R.string.no_track))) {
                        String trackText = audioService.getNowPlayingText();
                        setTrackTitleText(trackText);
                    }
                    int current = audioService.getCurrentPosition();
                    if (-1 != current) {
                        seekBar.setProgress(current);
                        setCurrentTimeText(TimeFormat.format(current));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int max = audioService.getDuration();
                    if (-1 != max) {
                        setTotalTimeText(TimeFormat.format(max));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    boolean running = audioService.isPlaying();
                    if (running) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress set by code, such as by progressUpdater, has fromUser false and
                        // is ignored, so it doesn't seek the player.
                        if (!fromUser) {
                            return;
                        }

                        if (null != audioService) {
                            // The service is moved only when it plays this playlist; the time text
                            // follows the drag regardless.
                            if (isServiceOnThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(formatTime(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }); // end set listener

                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the manager to load the saved playlist file when it is no older than maxAge; the answer
     * comes as a loaded or not-loaded broadcast to PlaylistManagerReceiver.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent loadPlaylistIntent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1622379718_4271e77911_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME",
                "Audioplayer_1622379718_4271e77911_playlist.json");
        loadPlaylistIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadPlaylistIntent);
    }

    private void savePlaylistState() {
        Intent savePlaylistIntent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1622379718_4271e77911_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME",
                "Audioplayer_1622379718_4271e77911_playlist.json");
        // The manager takes the playlist from its static slot, so it must be set before the SAVE
        // intent is sent.
        Audioplayer_1622379718_4271e77911_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Creates the adapter on first use, with this activity as its three listeners, and afterwards
     * only swaps its playlist; the saved scroll position is reapplied each time. With playlist and
     * service present, a pending auto-play starts only when the service is stopped, or paused on
     * another playlist, so it never interrupts playback. Example: AutoPlayTrack 2 while the
     * service plays another list leaves it playing and still resets the index to -1.
     */
    private void refreshAdapter() {
        if (null == recyclerView) {
            return;
        }

        if ( null == recyclerView.getAdapter()) {
            recyclerView.setAdapter(
                    new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1622379718_4271e77911));
        } else {
            PlaylistAdapter adapter =
                    (PlaylistAdapter) recyclerView.getAdapter();
            if (null != adapter) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListScroll();

        if ((null != playlist) && (null != audioService)) {
            if (autoPlayTrackIndex >= 0) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) ||
                (audioService.isPaused() && !sameList)) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (autoPlayPending) {
                boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.isStopped()) ||
                        (audioService.isPaused() && !sameList)) {
                    playTrackAt(0);
                }
            } else {
                return;
            }

            autoPlayPending = false;
        }
    }

    /**
     * The pause button shows only when the service is playing this playlist; in every other case,
     * including another playlist playing, the play button shows.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean sameList = (playing && isServiceOnThisPlaylist());
        if (null == playButton) {
            playButton = ((ImageButton) findViewById(R.id.play));
        }
        if (null != playButton) {
            if (sameList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (null == pauseButton) {
            pauseButton =
                    ((ImageButton) findViewById(R.id.pause));
        }
        if (null != pauseButton) {
            if (sameList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ids of the managed dialogs created in onCreateDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * SHUFFLE only switches the tint to accent and keeps the current icon; SEQUENTIAL and any
     * other mode reset the icon and use the secondary tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicator =
                ((ImageButton) findViewById(R.id.indicator_shuffle));
        if (null != indicator) {
            switch (mode) {
                case SEQUENTIAL: {
                    final int imageResource = R.drawable.ic_shuffle_black_24dp;
                    Drawable image = getResources().getDrawable(imageResource);
                    indicator.setImageDrawable(image);
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    final int imageResource = R.drawable.ic_shuffle_black_24dp;
                    Drawable image = getResources().getDrawable(imageResource);
                    indicator.setImageDrawable(image);
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * ONE_TRACK uses the repeat-one icon in accent, ALL_TRACKS the normal repeat icon in accent,
     * and OFF or any other mode the normal icon in the secondary color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicator = ((ImageView) findViewById(R.id.indicator_repeat));
        if (null != indicator) {
            switch (mode) {
                case OFF: {
                    final int imageResource = R.drawable.ic_repeat_black_24dp;
                    Drawable image = getResources().getDrawable(imageResource);
                    indicator.setImageDrawable(image);
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    final int imageResource = R.drawable.ic_repeat_one_black_24dp;
                    Drawable image = getResources().getDrawable(imageResource);
                    indicator.setImageDrawable(image);
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    final int imageResource = R.drawable.ic_repeat_black_24dp;
                    Drawable image = getResources().getDrawable(imageResource);
                    indicator.setImageDrawable(image);
                    indicator.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    final int imageResource = R.drawable.ic_repeat_black_24dp;
                    Drawable image = getResources().getDrawable(imageResource);
                    indicator.setImageDrawable(image);
                    indicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * The toast is created once with empty text and reused; null or empty messages show nothing.
     */
    private void showToast(String messageText) {
        if ((null != messageText) && (0 < messageText.length())) {
            if (null == toast) {
                toast = Toast.makeText(this,  "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(messageText);
                toast.show();
            }
        }
    }

    /**
     * These setters look their view up on first use and cache it.
     */
    private void setTotalTimeText(String timeText) {
        if (null == totalTimeView) {
            totalTimeView =
                    ((TextView) findViewById(R.id.time_total));
        }
        if (null != totalTimeView) {
            totalTimeView.setText(timeText);
        }
    }

    private void setCurrentTimeText(String timeText) {
        if (null == currentTimeView) {
            currentTimeView =
                    ((TextView) findViewById(R.id.time_current));
        }
        if (null != currentTimeView) {
            currentTimeView.setText(timeText);
        }
    }

    private void setTrackTitleText(final String nowPlayingText) {
        // statusText is kept even when the view is missing; it is saved across recreation and
        // compared with the "no track" string elsewhere.
        statusText = nowPlayingText;
        if (null == trackTitleView) {
            trackTitleView =
                    ((TextView) findViewById(R.id.track_title));
        }
        if (null != trackTitleView) {
            trackTitleView.setText(nowPlayingText);
        }
    }

    /**
     * Stops only once the time view has been found, and forces it visible so a blink doesn't leave
     * it hidden.
     */
    private void stopBlinking() {
        if (null != blinker) {
            if (null != currentTimeView) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty key, and an existing file at the path the
     * service maps the key to.
     */
    private boolean isCachedFileAvailable(String cacheKey) {
        return null != audioCacheService && null != cacheKey && cacheKey.length() > 0
                && new File(audioCacheService.getFilePath(cacheKey)).exists();
    }

    private static String formatTime(int milliseconds) {
        return TimeFormat.format(milliseconds);
    }

    /**
     * Used on Stopped: zero progress and "0:00".
     */
    private void resetSeekBar() {
        if (null == seekBar) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (null != seekBar) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    private void startBlinking() {
        if (null != blinker) {
            blinker.start();
        }
    }

    // Hands the new playlist to the service, keeping the track the service is on.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without service or new playlist. If the service's playlist differs from the
        // playlist field and isn't the same logical list as newPlaylist, it returns and the
        // service keeps its own. Otherwise the playing track is located in newPlaylist: the
        // service's index if it still points at the playing item, else by item, else by uri, and
        // set when valid. Example: service plays uri "b" at index 1, new list has "b" at 3, so 3
        // becomes current. State is copied, then the service gets newPlaylist.
        if (null != audioService && null != newPlaylist) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (null != servicePlaylist) {
                Playlist.sync();
                if (!servicePlaylist.isEqualTo(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (-1 == index || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (null != current) {
                            index = newPlaylist.indexOf(current);
                            if (-1 == index) {
                                index = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.playbackErrorCount = 0;
        }
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getCurrentShuffleMode());
        updateRepeatIndicator(getCurrentRepeatMode());
    }

    /**
     * Handles the playlist manager's results while the activity is started.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean updateService = true;
            // Loaded: updateService turns false when there is no service or the service holds
            // another playlist. The loaded playlist takes the current modes from preferences, is
            // synced into the service, shown, and saved back through the manager; the service gets
            // it directly only when updateService stayed true, and the UI and blinking are then
            // refreshed.
            if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                if (null == audioService || (null != audioService.getPlaylist()
                        && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                // The manager hands results over through its static current-playlist slot, not
                // through the intent.
                Playlist loaded = Audioplayer_1622379718_4271e77911_PlaylistManager.getCurrentPlaylist();
                if (null != loaded) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    savePlaylistState();
                    // updateService is false whenever audioService is null, so the service is
                    // non-null here.
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playbackErrorCount = 0;
                    }
                    updatePlaybackUi();
                    if (null != audioService && isServiceOnThisPlaylist()
                            && AudioService.PlayerState.Paused == audioService.getState()) {
                        startBlinking();
                    }
                }
                return;
            }
            // No saved playlist could be loaded, so the source is expanded instead.
            if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                launchPlaylistExpand();
                return;
            }
            // Same as the loaded case but without saving back here, since the expand intent asked
            // the manager to save after expanding; the spinner stops even when no playlist came
            // back.
            if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (null == audioService || (null != audioService.getPlaylist()
                        && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    updateService = false;
                }
                Playlist.RepeatMode repeatMode = getCurrentRepeatMode();
                Playlist.ShuffleMode shuffleMode = getCurrentShuffleMode();
                Playlist expanded = Audioplayer_1622379718_4271e77911_PlaylistManager.getCurrentPlaylist();
                if (null != expanded) {
                    playlist = expanded;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIndicators();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.playbackErrorCount = 0;
                    }
                }
                stopRefreshAnimation();
                return;
            }
            // Only the ERROR action enters this block. The STATUS extra names a PlaylistStatus
            // constant; valueOf throws for any other text, and only ERROR_EXPANDING stops the
            // spinner.
            if (!"com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS");
                if (null != status) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Drops every broadcast while the service isn't on this playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isServiceOnThisPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev904880.app1369484.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.STATE");
                // The STATE extra must name a PlayerState constant; Enum.valueOf throws
                // NullPointerException for a missing extra and IllegalArgumentException for an
                // unknown name.
                switch (AudioService.PlayerState.valueOf(state)) {
                    // Preparing shows the pause button and resets progress; Stopped resets the
                    // bar, shows play and blanks the title unless it already reads "no track";
                    // Playing refreshes everything; Paused shows play and starts blinking. The
                    // rows redraw for every state.
                    case Preparing:
                        if (null != audioService) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (null != seekBar) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (null != statusText
                                && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // Moves the bar and time to the SEEK_POSITION extra, 0 when it is missing.
            if ("com.ixlerel.dev904880.app1369484.broadcast.POSITION_CHANGED".equals(action)) {
                if (null != seekBar) {
                    int position = intent.getIntExtra("com.ixlerel.dev904880.app1369484.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(formatTime(position));
                }
                return;
            }
            if ("com.ixlerel.dev904880.app1369484.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty or missing text becomes the "no track" string; a real text is blanked
                // while the service is stopped and the title already shows something other than
                // "no track".
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.NOW_PLAYING_TEXT");
                if (null != nowPlayingText && nowPlayingText.length() != 0) {
                    if (null != audioService
                            && AudioService.PlayerState.Stopped == audioService.getState()
                            && null != statusText
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitleText(nowPlayingText);
                return;
            }
            // Only the ERROR action shows its message in the title line; a null message leaves the
            // title as it is.
            if (!"com.ixlerel.dev904880.app1369484.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev904880.app1369484.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.ERROR_MESSAGE");
                if (null != errorMessage) {
                    setTrackTitleText(errorMessage);
                }
            }
        }
    }

    // Brings the cache states of the playlist's tracks in line with the files and the player.
    final class PlaylistCacheTask extends AsyncTask {
        /**
         * Must be set before execute, since doInBackground reads the playlist and both services
         * through it.
         */
        Audioplayer_1622379718_4271e77911 activity;

        /**
         * Rows redraw only when the pass finished uncancelled and changed something.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && null != activity.recyclerView) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Runs off the UI thread. For each track with a cache record, a saved flag is cleared when
         * storage isn't ready or the file is gone, and a downloaded but unsaved track becomes
         * saved when its file exists or NONE otherwise. With a service, queued tracks start
         * downloading when downloads are allowed, PLAYING or STREAMING records on other tracks
         * become STOPPED, and the service's current track gets STREAMING, PLAYING or PAUSED.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist tracks = activity.playlist;
            boolean changed = false;
            if (null != tracks && null != activity.audioCacheService) {
                boolean storageReady = CachePrefs.isStorageReady();
                boolean downloadAllowed = CachePrefs.isDownloadAllowed();
                if (null != activity.audioService) {
                    boolean sameList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the lists differ, AudioItem.empty() is compared in place of the
                    // service's current item.
                    AudioItem current = sameList ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.getCount();
                    changed = false;
                    // isCancelled is checked before every track, so the cancel from onStop ends
                    // the pass early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (null != track) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(current);
                            if (activity.audioCacheService.hasFile(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.saved) {
                                    if (!(storageReady && activity.isCachedFileAvailable(cacheItem.filePath))) {
                                        activity.audioCacheService.setSaved(uri, false);
                                        changed = true;
                                    }
                                } else if (CacheItem.CacheState.DOWNLOADED == cacheItem.state) {
                                    if (storageReady && activity.isCachedFileAvailable(cacheItem.filePath)) {
                                        activity.audioCacheService.setSaved(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                if (downloadAllowed && CacheItem.CacheState.QUEUED == state) {
                                    if (track.isCacheable() && !track.type.isLiveStream()) {
                                        activity.audioCacheService.download(track.uri);
                                    }
                                } else if ((CacheItem.CacheState.PLAYING == state || CacheItem.CacheState.STREAMING == state)
                                        && (!sameList || !isCurrent)) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            if (sameList && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    // Neither playing nor paused leaves the current track's state
                                    // and the changed flag as they were.
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    int count = activity.playlist.getCount();
                    changed = false;
                    // Without a service, only the saved and downloaded flags are reconciled.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (null != track) {
                            String uri = track.uri;
                            if (activity.audioCacheService.hasFile(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.saved) {
                                    if (storageReady && activity.isCachedFileAvailable(cacheItem.filePath)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setSaved(uri, false);
                                } else {
                                    if (CacheItem.CacheState.DOWNLOADED != cacheItem.state) {
                                        continue;
                                    }
                                    if (storageReady && activity.isCachedFileAvailable(cacheItem.filePath)) {
                                        activity.audioCacheService.setSaved(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return changed;
        }

        /**
         * Empty, so a cancelled pass touches no views.
         */
        @Override
        protected final void onCancelled() {}
    }
}
