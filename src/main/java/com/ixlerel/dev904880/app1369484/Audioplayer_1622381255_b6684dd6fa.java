/*
 * Runs an audio playlist screen: it builds or loads a track list, shows it in a RecyclerView, and
 * drives a bound AudioService by sending it play, pause, stop, previous and next intents. The
 * service reports back through local broadcasts, which update the seek bar, title, time labels,
 * play/pause buttons and a blinking time label while paused. When the track resources are
 * expandable, a separate playlist-manager service loads, expands and saves the list and answers
 * with its own broadcasts. onStart binds and registers receivers; onStop saves, unbinds and
 * unregisters them. Context-menu actions share a track, show its info from a background lookup, or
 * set it as a ringtone, notification or alarm sound after permission steps.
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

import com.ixlerel.dev904880.app1369484.CacheItem.CacheState;
import com.ixlerel.dev904880.app1369484.Playlist.RepeatMode;
import com.ixlerel.dev904880.app1369484.Playlist.ShuffleMode;

import java.io.File;
import java.io.IOException;

/**
 * Acts as click listener for the transport buttons and as the adapter's item-click and
 * context-menu listener, so every list and button action ends up in this class.
 */
public class Audioplayer_1622381255_b6684dd6fa extends AndromoActivity
		implements View.OnClickListener, PlaylistAdapter.ContextMenuListener, PlaylistAdapter.ItemClickListener
{
	/**
	 * Static, so one helper serves every instance of this screen; it is only used to answer
	 * isParentReachable.
	 */
	private static AndromoActivity.ActivityHelper parentHelper = new AndromoActivity.ActivityHelper();
	@Override
	protected boolean isParentReachable()
	{
		// Passes the fixed key "material" along with this activity; the result comes entirely from
		// the helper.
		return parentHelper.isParentReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// The parent class names come from a string-array resource, not from code, so editing the
		// navigation tree means editing that array.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	private static boolean enabledFlag = true;

	@Override
	protected String getActivityTitleForAnalytics()
	{
		// The same title resource is used for the toolbar in onCreate and for analytics here.
		return getString(R.string.Audioplayer_1622381255_b6684dd6fa_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		// The same literal is lowercased by getEventName to form "audio_event".
		return "Audio"; //$NON-NLS-1$
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

	@Override
	protected void setContentView()
	{
		// The audio_main layout must provide the music_controls stub, the recycler, the seek bar,
		// time labels and the ad container that later lookups expect.
		setContentView(R.layout.audio_main);
	}

	/**
	 * Local-only broadcast manager used to register and unregister all three receivers; broadcasts
	 * sent through the system-wide path do not reach them.
	 */
	private LocalBroadcastManager broadcastManager;
	private int swatchColor;
	/**
	 * Starting tint only; applyColors replaces it in onCreate and again when the toolbar swatch is
	 * ready.
	 */
	private int accentColor = 0xDFFFFFFF;
	/**
	 * Muted tint for the shuffle and repeat icons in their inactive state, derived from
	 * accentColor in applyColors.
	 */
	private int secondaryColor = 0xDFFFFFFF;
	/**
	 * True only after onServiceConnected has run; together with bindPending it stops onStart and
	 * playTrack from binding twice and tells onStop whether to unbind.
	 */
	private boolean serviceBound = false;
	private boolean cacheBound;
	/**
	 * Set when bindService has been called but the connection has not yet been reported; onStop
	 * unbinds in this state too and clears it.
	 */
	private boolean bindPending = false;
	/**
	 * These four flags gate which context-menu entries are added and which group handlers act; all
	 * start enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * Toggled by the blinker on every tick to alternate the current-time label between visible and
	 * invisible.
	 */
	private boolean blinkOn = false;
	/**
	 * Last text put into the title, kept even when the view is missing; it is saved in the bundle
	 * and compared with the no_track string to decide when to overwrite or blank the title.
	 */
	private String statusText;
	/**
	 * Created with the activity, so posted runnables run on the thread that built it, which is
	 * where the dialog code in showTrackInfo and onPrepareDialog must run.
	 */
	private final Handler handler = new Handler();
	/**
	 * -1 until onCreate reads the display's rotation.
	 */
	private int rotation = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must be set before onStart, which registers the receivers through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audioplayer_1622381255_b6684dd6fa_activity_title);

		// Inflates the transport controls into the stub; setInflatedId(-1) leaves the inflated
		// root with the id from its own layout instead of overriding it.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}

		// The buttons may already be cached from setPlayPauseVisible, so they are only looked up
		// when still null.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final ImageButton indicatorShuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (indicatorShuffleButton != null) {
			indicatorShuffleButton.setOnClickListener(this);
		}

		final ImageButton indicatorRepeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
		if (indicatorRepeatButton != null) {
			indicatorRepeatButton.setOnClickListener(this);
		}

		// The layout must contain this view: it is used without a null check here, in playTrack
		// and in several broadcast handlers.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		// -1 means unset; the app name resource becomes the fallback title used when share text
		// would otherwise be empty.
		if (defaultTitleRes == -1) {
			defaultTitleRes = AppInfo.getAppNameRes(this);
		}

		// Becomes true when a track-info lookup was running when the state was saved, which forces
		// a fresh playlist load below.
		boolean needLoadTrackInfo = false;

		// Every key read here mirrors one written in onSaveInstanceState; renaming a key on only
		// one side silently loses that value.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo"); //$NON-NLS-1$
			lastBadHtml = savedInstanceState.getString("LastBad7Html"); //$NON-NLS-1$
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo"); //$NON-NLS-1$
			// A restored pending item means the lookup must be restarted, which needs a playlist
			// loaded without an age limit.
			needLoadTrackInfo |= pendingTrackItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle"); //$NON-NLS-1$
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum"); //$NON-NLS-1$
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist"); //$NON-NLS-1$
			trackInfoYear = savedInstanceState.getString("TrackInfoYear"); //$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast"); //$NON-NLS-1$
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription"); //$NON-NLS-1$
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0); //$NON-NLS-1$

			statusText = savedInstanceState.getString("StatusText"); //$NON-NLS-1$
			// Puts the last title back on screen immediately, before the service reconnects and
			// updateSeekBar may replace it.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Restores a refresh spinner that was asked for before the menu existed, so
			// onCreateOptionsMenu can start it.
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); //$NON-NLS-1$
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); //$NON-NLS-1$
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); //$NON-NLS-1$
		}

		// Only a fresh launch plays the track it names; a recreated activity keeps what is playing.
		final Intent intent = getIntent();
		if (intent != null && savedInstanceState == null) {
			// -1 means no track was requested; a value of 0 or more is played by refreshAdapter or
			// onServiceConnected, whichever first sees both the playlist and the service.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1); //$NON-NLS-1$
		}

		// Cleared on every creation, so nothing queued by an earlier instance plays track 0
		// unexpectedly.
		playPending = false;
		// If the playlist manager is already loading or expanding, the list is not started again
		// here; its broadcast will deliver the playlist.
		if (!Audioplayer_1622381255_b6684dd6fa_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1622381255_b6684dd6fa_track_types, R.array.Audioplayer_1622381255_b6684dd6fa_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Asks the manager for the saved list with a maximum age of 0 when a track-info
				// dialog is shown or pending, else 86400000 ms (24 hours); needRefreshAction keeps
				// the refresh menu item.
				loadPlaylist(showingTrackInfo || needLoadTrackInfo ? 0L : 86400000L);
			}
			else {
				// Non-expandable lists are built synchronously from the files, titles,
				// descriptions and types arrays, so the adapter can be filled at once.
				Playlist.PlaylistBuilder pb = new Playlist.PlaylistBuilder(this);
				pb.id = "Audioplayer_1622381255_b6684dd6fa/playlist_3";
				final Playlist.PlaylistBuilder resourceBuilder = pb.addTracks(this, R.array.Audioplayer_1622381255_b6684dd6fa_track_files, R.array.Audioplayer_1622381255_b6684dd6fa_track_titles, R.array.Audioplayer_1622381255_b6684dd6fa_track_descriptions, R.array.Audioplayer_1622381255_b6684dd6fa_track_types);
				resourceBuilder.buildMode = Playlist.BuildMode.AUTOMATIC;
				resourceBuilder.shuffleMode = getShuffleMode();
				resourceBuilder.repeatMode = getRepeatMode();
				// The id that takes effect for this playlist is the class name, assigned after the
				// earlier literal id.
				resourceBuilder.id = getClass().getName();
				playlist = resourceBuilder.build();
				// At this point the service is usually not yet connected, so refreshAdapter only
				// fills the list; any autoplay waits for onServiceConnected.
				refreshAdapter();
			}
		}
		else {
			// A fresh launch recomputes whether the list is expandable; a recreated instance keeps
			// the value restored from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1622381255_b6684dd6fa_track_types, R.array.Audioplayer_1622381255_b6684dd6fa_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audioplayer_1622381255_b6684dd6fa_PlaylistManager.isExpanding(this)) {
				// Without a menu yet, this only sets progressWhenReady so the spinner appears once
				// the options menu is built.
				startRefreshAnimation();
			}
		}

		// Set hardware volume to change audio stream volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Loads the banner into the content ad container; onDelayedAdLoad repeats this later.
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (null != display) {
			rotation = display.getRotation();
		}

		// -1 tells applyColors to take the tint from the toolbar theme rather than from a supplied
		// color.
		applyColors(-1);
	}

	/**
	 * Tints the transport controls. A color of -1 means read the text color of the toolbar theme;
	 * because -1 is also the int value of opaque white (0xFFFFFFFF), passing that white has the
	 * same effect. The shuffle and repeat icons get the secondary color, which is their inactive
	 * look; updateShuffleIcon and updateRepeatIcon switch them to the accent when a mode is on.
	 */
	private void applyColors(final int color)
	{
		if (-1 == color) {
			final int colorThemeRes = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
			if (colorThemeRes != 0) {
				// If the theme attribute resolves to 0, accentColor keeps its previous value.
				accentColor = ThemeUtils.getTextColor(ThemeUtils.obtainStyle(this, colorThemeRes));
			}
		}
		else {
			accentColor = color;
		}

		// secondaryColor falls back to the accent when no toolbar theme is found.
		secondaryColor = accentColor;
		final int colorThemeRes = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
		if (colorThemeRes != 0) {
			// The secondary color is derived from the theme with the accent passed in, so it is
			// recomputed every time the accent changes.
			secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.obtainStyle(this, colorThemeRes), accentColor);
		}

		final ImageView playButton = (ImageView) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView trackTitle = (TextView) findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(accentColor);
		}

		final TextView timeCurrent = (TextView) findViewById(R.id.time_current);
		if (timeCurrent != null) {
			timeCurrent.setTextColor(accentColor);
		}

		final ImageView prevButton = (ImageView) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView nextButton = (ImageView) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null){
			shuffleIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null){
			repeatIcon.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
		}

		final TextView timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) {
			timeTotal.setTextColor(accentColor);
		}
	}

	/**
	 * Called with the colors taken from the toolbar; a swatch of -1 leaves the control bar
	 * background unchanged, while the content color is always passed through applyColors.
	 */
	@Override
	protected void onToolbarSwatchReady(int swatchColor, int contentColor)
	{
		if (swatchColor != -1) {
			this.swatchColor = swatchColor;

			final LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
			if (musicControls != null) {
				musicControls.setBackgroundColor(this.swatchColor);
			}
		}

		applyColors(contentColor);
	}

	/**
	 * Builds "audio_event" from the fixed type string each time it is called.
	 */
	private static String getEventName()
	{
		final String activityType = "Audio";
		return activityType.toLowerCase() + "_event";
	}

	/**
	 * Defaults to STREAM and is replaced from the podcast preferences each time the activity
	 * starts.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	@Override
	public void onStart()
	{
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		// Binds only when neither bound nor waiting for a bind, so repeated onStart calls do not
		// stack connections; BIND_AUTO_CREATE creates the service if it is not running.
		if (!serviceBound && !bindPending) {
			bindPending = true;
			final Intent startIntent = new Intent("com.ixlerel.dev904880.app1369484.audio.action.START", null, this, AudioService.class);
			// Player type 0 is passed with every start and play intent in this class.
			startIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null; onStop nulls them after
		// unregistering, so every start/stop cycle registers exactly once.
		if (audioServiceReceiver == null) {
			final IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev904880.app1369484.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev904880.app1369484.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev904880.app1369484.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev904880.app1369484.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.ixlerel.dev904880.app1369484.broadcast.ERROR");
			// CATEGORY_DEFAULT is added to every filter here, so the broadcasts these receivers
			// get must match it as well as one of the actions.
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null) {
				broadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		if (ringtoneReceiver == null) {
			final IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.ixlerel.dev904880.app1369484.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();
			if (playlistManagerReceiver != null) {
				broadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Usually runs before the service connection arrives, so the controls first show the
		// disabled no-track state; onServiceConnected calls it again with the real state.
		updateSeekBar();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable lists depend on the manager's saved status; a list built from resources
		// needs nothing on restart.
		if (playlistExpandable) {
			AdManager.onActivityRestart();
			final PlaylistStatus status = Audioplayer_1622381255_b6684dd6fa_PlaylistManager.readStatus(this);
			// EXPANDED triggers a fresh expansion, SAVED reloads the stored file with a 24-hour
			// age limit, and any other status leaves the list as is.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Saves the first fully visible row and the playlist's state and index so
		// restoreListPosition can scroll back later.
		saveListPosition();
		// Cleared here and set again only by onRetainCustomNonConfigurationInstance.
		retainingInstance = false;
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		// Retries the banner into the same container used in onCreate.
		AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	/**
	 * Overridden with an empty body, so the superclass's version of this callback does not run.
	 */
	@Override
	protected void onUserLeaveHint()
	{
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Saves the expandable list unless the manager is already saving or expanding, which would
		// otherwise start overlapping writes.
		if (playlistExpandable && !Audioplayer_1622381255_b6684dd6fa_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// Cancels the cache refresh with interruption allowed; its onPostExecute checks
		// isCancelled and then skips the repaint.
		if (cacheTask != null) {
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding while only pending also drops the requested connection; both flags are cleared
		// so the next onStart binds again.
		if (serviceBound || bindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (audioServiceReceiver != null) {
			broadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			broadcastManager.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			broadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next lookup fetches them fresh from the current layout.
		titleView = null;
		seekBar = null;

		// The refresh spinner is removed because its finishing broadcast will no longer be
		// received once the receiver is gone.
		stopRefreshAnimation();
	}

	@Override
	public void onDestroy()
	{
		// Cancels any running track-info lookup so its callback does not reach a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		// Drops the service reference; the connection itself was already released in onStop.
		audioService = null;
		// The blinker runs while paused and would go on holding the activity.
		if (blinker != null) {
			blinker.stop();
		}
		super.onDestroy();
	}

	/**
	 * True only when the cache service is connected, the path is non-empty and the file at the
	 * path the service maps it to exists on disk.
	 */
	private boolean cachedFileExists(final String path)
	{
		return cacheService != null && path != null && path.length() > 0 && new File(cacheService.getFilePath(path)).exists();
	}

	/**
	 * Reconciles each playlist item's cache record with the files on storage and with the
	 * service's current track, and returns true when any record changed so onPostExecute can
	 * repaint the list. The activity field must be set before execute, since doInBackground reads
	 * it without a check. With a connected service it also starts queued downloads and sets the
	 * playing, streaming or paused state of the current track; without one it only checks files.
	 */
	final class CacheRefreshTask extends AsyncTask
	{
		Audioplayer_1622381255_b6684dd6fa activity;

		@Override
		protected Object doInBackground(final Object[] params)
		{
			boolean result = false;
			if (activity.playlist != null && activity.cacheService != null) {
				// When storage is not ready, every file check below counts as missing, so saved
				// and downloaded items are demoted.
				final boolean cacheToStorage = CachePrefs.isStorageReady();
				final boolean cacheQueued = CachePrefs.isDownloadAllowed();
				if (activity.audioService != null) {
					// Only when the service plays this same playlist is its current item used;
					// otherwise an empty item is compared, which matches nothing.
					final boolean onQueue = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
					final AudioItem currentAudioItem = onQueue ? activity.audioService.getCurrentItem() : AudioItem.empty();
					final int size = activity.playlist.getCount();
					// The loop checks isCancelled on every item, so cancelling from onStop stops
					// it between items.
					for (int index = 0; index < size && !isCancelled(); ++index) {
						final AudioItem item = activity.playlist.getItem(index);
						if (item != null) {
							final String uri = item.uri;
							final boolean isCurrentAudioItem = item.isSameAs(currentAudioItem);

							if (activity.cacheService.hasFile(uri)) {
								final CacheItem cacheItem = activity.cacheService.getItem(uri);
								// A record marked saved whose file is gone is marked unsaved.
								if (cacheItem.saved) {
									final boolean fileExists = cacheToStorage && activity.cachedFileExists(cacheItem.filePath);
									if (!fileExists) {
										activity.cacheService.setSaved(uri, false);
										result = true;
									}
								}
								else if (cacheItem.state == CacheState.DOWNLOADED) {
									final boolean fileExists = cacheToStorage && activity.cachedFileExists(cacheItem.filePath);
									if (fileExists) {
										activity.cacheService.setSaved(uri, true);
									}
									else {
										activity.cacheService.setStatus(uri, CacheState.NONE);
									}
									result = true;
								}
								final CacheState cacheState = cacheItem.state;
								// Queued items start downloading only when downloads are allowed
								// and the item is cacheable and not a live stream.
								if (cacheQueued && cacheState == CacheState.QUEUED) {
									if (item.isCacheable() && !item.type.isLiveStream()) {
										activity.cacheService.download(item.uri);
									}
								}
								else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
									// A record still marked PLAYING or STREAMING for a track the
									// service is not currently playing is reset to STOPPED.
									if (!onQueue || !isCurrentAudioItem) {
										activity.cacheService.setStatus(uri, CacheState.STOPPED);
										result = true;
									}
								}
							}

							// The service's current track gets STREAMING or PLAYING while playing
							// and PAUSED while paused; a stopped service leaves the record as it
							// is.
							if (onQueue && isCurrentAudioItem) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setStatus(uri, CacheState.STREAMING);
									}
									else {
										activity.cacheService.setStatus(uri, CacheState.PLAYING);
									}
									result = true;
								}
								else if (activity.audioService.isPaused()) {
									activity.cacheService.setStatus(uri, CacheState.PAUSED);
									result = true;
								}
							}
						}
					}
				}
				else {
					// Without a service only file consistency is checked: a saved item whose file
					// exists, or an item neither saved nor downloaded, is skipped with continue so
					// it does not set result.
					final int size = activity.playlist.getCount();
					for (int index = 0; index < size && !isCancelled(); ++index) {
						final AudioItem item = activity.playlist.getItem(index);
						if (item != null) {
							final String uri = item.uri;
							if (activity.cacheService.hasFile(uri)) {
								final CacheItem cacheItem = activity.cacheService.getItem(uri);
								if (cacheItem.saved) {
									final boolean fileExists = cacheToStorage && activity.cachedFileExists(cacheItem.filePath);
									if (fileExists) {
										continue;
									}
									activity.cacheService.setSaved(uri, false);
								}
								else if (cacheItem.state == CacheState.DOWNLOADED) {
									final boolean fileExists = cacheToStorage && activity.cachedFileExists(cacheItem.filePath);
									if (fileExists) {
										activity.cacheService.setSaved(uri, true);
									}
									else {
										activity.cacheService.setStatus(uri, CacheState.NONE);
									}
								}
								else {
									continue;
								}
								result = true;
							}
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(final Object result)
		{
			// doInBackground always returns a Boolean, so this cast holds.
			final boolean repaint = (Boolean) result;
			if (!isCancelled() && repaint && activity.recyclerView != null) {
				final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Marks that a configuration-change retain happened; onPause sets it back to false.
		retainingInstance = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		// The pending item is a Parcelable so onCreate can restart its lookup after recreation.
		if (pendingTrackItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingTrackItem); //$NON-NLS-1$
		}
		bundle.putString("LastBad7Html", lastBadHtml); //$NON-NLS-1$
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo); //$NON-NLS-1$
		// The scroll offset is read from the live dialog view only while the info dialog is up;
		// otherwise the last stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", trackInfoScrollY); //$NON-NLS-1$
			}
		}

		bundle.putString("TrackInfoTitle", trackInfoTitle); //$NON-NLS-1$
		bundle.putString("TrackInfoAlbum", trackInfoAlbum); //$NON-NLS-1$
		bundle.putString("TrackInfoArtist", trackInfoArtist); //$NON-NLS-1$
		bundle.putString("TrackInfoYear", trackInfoYear); //$NON-NLS-1$
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast); //$NON-NLS-1$
		bundle.putString("TrackInfoDescription", trackInfoDescription); //$NON-NLS-1$
		bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady); //$NON-NLS-1$
		bundle.putBoolean("NeedRefreshAction", needRefreshAction); //$NON-NLS-1$
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable); //$NON-NLS-1$
		bundle.putString("StatusText", statusText); //$NON-NLS-1$
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Chooses between the manager path (load, expand, save through the playlist-manager service)
	 * and building the list straight from resources.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next refreshAdapter or service connection plays track 0.
	 */
	private boolean playPending;
	private boolean retainingInstance;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Null until the options menu is built, and stays null when the refresh action is removed; the
	 * spinner methods check for that.
	 */
	private MenuItem refreshItem;
	/**
	 * Records that a spinner was asked for while refreshItem was still null.
	 */
	private boolean progressWhenReady;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; saved in the bundle.
	 */
	private boolean needRefreshAction;
	int defaultTitleRes = -1;
	boolean showingTrackInfo;
	/**
	 * The activity's own list; it is replaced by the manager's playlist on load or expand, and by
	 * the service's object when both are the same playlist.
	 */
	private Playlist playlist;
	private CacheCallbacks activeLoader;
	private SeekBar seekBar;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Inflated in onCreateDialog for the info dialog and read by bindTrackInfo and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset restored into the info dialog; showTrackInfo and showTrackInfoLayout reset it
	 * to 0.
	 */
	int trackInfoScrollY;
	/**
	 * These strings are what the info dialog displays; they survive recreation through the bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being looked up; onPrepareDialog starts the lookup for it, and cancelling
	 * or finishing clears it.
	 */
	AudioItem pendingTrackItem;
	Cancellable trackInfoTask;
	/**
	 * Volatile, so a write from another thread is seen here; an item uri equal to it makes
	 * isNewStatus return false and skips the live-stream lookup.
	 */
	volatile String lastBadHtml;
	/**
	 * Sound type waiting on a permission (1 ringtone, 2 notification, 3 alarm), or -1 for none; it
	 * is kept across dialogs, the settings screen and permission results.
	 */
	private int pendingRequestCode = -1;
	/**
	 * Playlist index of the track waiting on a permission, or -1 for none.
	 */
	private int pendingTrackIndex = -1;
	/**
	 * One toast object is reused, so quick successive messages replace each other instead of
	 * queueing.
	 */
	private Toast toast = null;
	/**
	 * Index of the track to play once both the list and the service are ready; reset to -1 after
	 * use.
	 */
	private int autoPlayTrack = -1;
	private CacheRefreshTask cacheTask;
	private AudioService audioService;
	private AudioCacheService cacheService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;


	/**
	 * Starts the manager's EXPAND action. A playlist built with the current shuffle and repeat
	 * modes, and with no tracks added to the builder here, is published as the manager's current
	 * playlist first. The intent carries the ids of the files, titles, descriptions and types
	 * arrays, the JSON file name and a save-after-expanding flag; the answer arrives as
	 * PLAYLIST_EXPANDED, which stops the spinner started here.
	 */
	private void expandPlaylist()
	{
		final Intent expandIntent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1622381255_b6684dd6fa_PlaylistManager.class);
		final Playlist.PlaylistBuilder pb = new Playlist.PlaylistBuilder(this);
		pb.id = "Audioplayer_1622381255_b6684dd6fa/playlist_3";
		pb.buildMode = Playlist.BuildMode.AUTOMATIC;
		pb.shuffleMode = getShuffleMode();
		pb.repeatMode = getRepeatMode();
		pb.id = getClass().getName();
		final Playlist currentPlaylist = pb.build();
		Audioplayer_1622381255_b6684dd6fa_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1622381255_b6684dd6fa_track_files);
		expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1622381255_b6684dd6fa_track_titles);
		expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1622381255_b6684dd6fa_track_descriptions);
		expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1622381255_b6684dd6fa_track_types);
		expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", "Audioplayer_1622381255_b6684dd6fa_playlist.json");
		expandIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(expandIntent);
		startRefreshAnimation();
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
	 * scroll position. A requested track (autoPlayTrack) takes precedence over playPending, and
	 * either plays only when the service is stopped, or paused on a different playlist. Example:
	 * autoPlayTrack 2 while the service is paused on this same list plays nothing, yet both
	 * markers are still cleared.
	 */
	private void refreshAdapter()
	{
		if (recyclerView != null) {
			if (recyclerView.getAdapter() == null) {
				recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1622381255_b6684dd6fa));
			}
			else {
				//Auto-Refresh the adapter view
				final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			restoreListPosition();

			if (playlist != null && audioService != null) {
				if (autoPlayTrack >= 0) {
					final boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !onQueue)) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					playPending = false;
				}
				else if (playPending) {
					final boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isStopped() || (audioService.isPaused() && !onQueue)) {
						playTrack(0);
					}
					playPending = false;
				}
			}
		}
	}

	@Override
	public final void onItemClick(final int position)
	{
		// Negative positions are ignored.
		if (position >= 0) {
			playTrack(position);
			getEventName();
			getActivityTitleForAnalytics();
		}
	}

	/**
	 * Sets the playlist's current index, hands the playlist to the service, resets its error count
	 * and auto-resume, and sends the play action with the index. The track is fetched from the
	 * adapter, so a position the adapter cannot resolve sends nothing to the service.
	 */
	private void playTrack(final int position)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
		final AudioItem track = adapter != null ? (AudioItem) adapter.getItem(position) : null;
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playbackErrorCount = 0;
			audioService.setAutoResume(false);

			final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", position);
			startService(playIntent);
			// Dropped so the next title update looks the view up again.
			titleView = null;

			// Binding with the play intent covers the case where the service connection was lost;
			// once bound, only the seek bar needs refreshing.
			if (!serviceBound) {
				bindPending = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	private SharedPreferences getPlayerPreferences()
	{
		// A separate private preferences file holds REPEAT_MODE and PLAYLIST_MODE; the list
		// position lives in the activity's own getPreferences file.
		return getSharedPreferences("com.ixlerel.dev904880.app1369484.AudioActivity", Context.MODE_PRIVATE);
	}

	/**
	 * Applies the repeat mode to the service, the local playlist and the icon, then stores it;
	 * commit writes synchronously. A toast appears only for a non-empty message.
	 */
	private void applyRepeatMode(final RepeatMode newValue, final String showMessage)
	{
		if (audioService != null) {
			audioService.setRepeatMode(newValue);
		}
		if (playlist != null) {
			playlist.repeatMode = newValue;
		}
		updateRepeatIcon(newValue);

		final SharedPreferences playerPreferences = getPlayerPreferences();
		if (playerPreferences != null) {
			final SharedPreferences.Editor editor = playerPreferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newValue.name());
				editor.commit();
			}
		}

		if (showMessage != null && showMessage.length() > 0) {
			showToast(showMessage);
		}
	}

	/**
	 * Shuffles the local list when switching to SHUFFLE, then shuffles the service's list only
	 * when it has no local counterpart or its order differs from the local one, so a list already
	 * in the same order is not reshuffled. The mode is stored under PLAYLIST_MODE.
	 */
	private void applyShuffleMode(final ShuffleMode newValue, final String showMessage)
	{
		if (playlist != null) {
			playlist.shuffleMode = newValue;
			if (newValue == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		final Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.shuffleMode = newValue;
			if (newValue == ShuffleMode.SHUFFLE && (playlist == null || !audioServicePlaylist.hasSameOrder(playlist))) {
				audioServicePlaylist.shuffle();
			}
		}
		updateShuffleIcon(newValue);

		final SharedPreferences playerPreferences = getPlayerPreferences();
		if (playerPreferences != null) {
			final SharedPreferences.Editor editor = playerPreferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newValue.name());
				editor.commit();
			}
		}

		if (showMessage != null && showMessage.length() > 0) {
			showToast(showMessage);
		}
	}

	/**
	 * readSavedRepeatMode substitutes OFF when nothing is stored, so the playlist and service
	 * fallbacks here only run when the preferences object is null.
	 */
	private RepeatMode getRepeatMode()
	{
		RepeatMode newValue = readSavedRepeatMode();
		if (newValue == null) {
			if (playlist != null) {
				newValue = playlist.repeatMode;
			}
			else if (audioService != null) {
				newValue = audioService.getRepeatMode();
			}
			else {
				newValue = RepeatMode.OFF;
			}
		}
		return newValue;
	}

	/**
	 * Like getRepeatMode: a stored or default SEQUENTIAL value wins, and the fallbacks only run
	 * when the preferences object is null.
	 */
	private ShuffleMode getShuffleMode()
	{
		ShuffleMode newValue = readSavedShuffleMode();
		if (newValue == null) {
			if (playlist != null) {
				newValue = playlist.shuffleMode;
			}
			else if (audioService != null) {
				newValue = audioService.getShuffleMode();
			}
			else {
				newValue = ShuffleMode.SEQUENTIAL;
			}
		}
		return newValue;
	}

	private RepeatMode readSavedRepeatMode()
	{
		final SharedPreferences playerPreferences = getPlayerPreferences();
		RepeatMode repeatMode = null;
		if (playerPreferences != null) {
			// valueOf throws IllegalArgumentException if the stored string is not a RepeatMode
			// constant name, so renaming a constant breaks reading older stored values.
			repeatMode = RepeatMode.valueOf(playerPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		return repeatMode;
	}

	private ShuffleMode readSavedShuffleMode()
	{
		final SharedPreferences playerPreferences = getPlayerPreferences();
		ShuffleMode shuffleMode = null;
		if (playerPreferences != null) {
			// The same valueOf rule holds for ShuffleMode names stored under PLAYLIST_MODE.
			shuffleMode = ShuffleMode.valueOf(playerPreferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		return shuffleMode;
	}

	private void restoreListPosition()
	{
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Defaults to row 0 when no position has been saved.
			final int listIndex = prefs.getInt("listIndex", 0); //$NON-NLS-1$
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	private void saveListPosition()
	{
		if (layoutManager != null) {
			// -1 means no row is fully visible, such as on an empty list; it is stored as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1) {
				listIndex = 0;
			}
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex); //$NON-NLS-1$
					if (playlist != null) {
						// Stores the playlist's state name and current index next to the scroll
						// position.
						editor.putString("playerState", playlist.state.name()); //$NON-NLS-1$
						editor.putInt("currentTrack", playlist.getCurrentIndex()); //$NON-NLS-1$
					}
					editor.commit();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// When sharing is enabled the share item is always shown as an action with its icon;
		// otherwise it is removed from the menu.
		if (shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
		// is started now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				startRefreshAnimation();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		final MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu subMenu = shuffleMode.getSubMenu();
			if (subMenu != null) {
				final ShuffleMode newValue = getShuffleMode();
				// Checks the off item for SEQUENTIAL and the on item for any other shuffle mode.
				final MenuItem modeOff = subMenu.findItem(newValue == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (modeOff != null) {
					modeOff.setChecked(true);
				}
			}
		}

		final MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu subMenu = repeatMode.getSubMenu();
			if (subMenu != null) {
				final RepeatMode newValue = getRepeatMode();
				// OFF and any unlisted repeat mode check the off item.
				int itemId = R.id.repeat_mode_off;
				switch (newValue) {
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				final MenuItem modeOff = subMenu.findItem(itemId);
				if (modeOff != null) {
					modeOff.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Formats a track as title plus the non-empty album, artist and year in parentheses, then the
	 * uri for URL items, and wraps the result in the listening_to string. Example: title "Song",
	 * empty album, artist "Band", year "1999" gives "Song (Band, 1999)". Without a title only the
	 * uri is used; with neither the result is "".
	 */
	private String buildShareText(AudioItem item)
	{
		String text = "";
		if (item != null) {
			String title = item.title;
			if (title != null && title.length() > 0) {
				final String album = item.album;
				final String artist = item.artist;
				final String year = item.year;
				final boolean showAlbum = album != null && album.length() > 0;
				final boolean showArtist = artist != null && artist.length() > 0;
				final boolean showYear = year != null && year.length() > 0;
				if (showAlbum || showArtist || showYear) {
					title += " (";
					if (showAlbum) {
						title += album;
						if (showArtist) {
							title += ", " + artist;
						}
						if (showYear) {
							title += ", " + year;
						}
					}
					else if (showArtist) {
						title += artist;
						if (showYear) {
							title += ", " + year;
						}
					}
					else if (showYear) {
						title += year;
					}
					title += ")";
				}
				if (item.isUrl()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.uri;
				}
				text = title;
			}
			else {
				final String uri = item.uri;
				if (uri != null && uri.length() > 0) {
					text = item.uri;
				}
			}
		}
		text = text.length() > 0 ? getString(R.string.listening_to, text) : "";
		return text;
	}

	private boolean isPlayingQueue()
	{
		// True only when the service is bound and its playlist counts as the same as the local
		// one; most controls and all service broadcasts depend on this.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;

		final int itemId = item.getItemId();
		switch (itemId) {
			case R.id.repeat_mode_off:
				// Repeat changes need a playlist and mark the item handled; the shuffle cases
				// below leave handled false, so the superclass also receives those items.
				if (playlist != null) {
					applyRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					applyRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.shuffle_mode_off:
				applyShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				applyShuffleMode(ShuffleMode.SHUFFLE, null);
				break;

			case R.id.goto_current_track:
				Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			case R.id.refresh: {
				// Saves the scroll position before re-expanding so the list can return to it once
				// the new playlist arrives.
				saveListPosition();
				expandPlaylist();
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
			}
			break;

			case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			case R.id.share: {
				String text = "";
				// Prefers the service's now-playing text unless it is empty or the no_track
				// placeholder, then appends the uri for URL tracks.
				if (audioService != null && audioService.hasTrack()) {
					final String trackTitle = audioService.getNowPlayingText();
					if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
						text = getString(R.string.listening_to, trackTitle);
					}
					final AudioItem track = audioService.getCurrentItem();
					if (track != null && track.isUrl()) {
						if (text.length() > 0) {
							text += " ";
						}
						text += track.uri;
					}
				}
				else if (playlist != null && playlist.getCurrentIndex() != -1) {
					text = buildShareText(playlist.getCurrentItem());
				}
				// An empty text falls back to the app name, so the share intent never carries an
				// empty message.
				if (text.length() == 0) {
					text = getString(R.string.listening_to, AppInfo.getAppName(this, defaultTitleRes));
				}
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(sendIntent);
				handled = true;
				break;
			}
		}

		return handled || super.onOptionsItemSelected(item);
	}

	/**
	 * The group id selects the action and the item id carries the playlist index, which
	 * onContextItemSelected reads back. The track-info entry is added only when the item exists,
	 * and the ringtone entry only on devices with telephony.
	 */
	@Override
	public final void onItemContextMenu(final ContextMenu menu, final int index)
	{
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);
				menu.add(6, index, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, index, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		Intent shareIntent = null;

		final int itemId = item.getItemId();
		// An item id of -1 carries no playlist index, so the superclass handles it.
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		final int groupId = item.getGroupId();
		switch (groupId) {
			case 1:
				if (ringtoneEnabled) {
					// Sound actions first need write-settings permission and then storage
					// permission; the same type code (1, 2 or 3) is carried through both steps.
					if (canWriteSettings()) {
						ensureStoragePermission(1, itemId);
					}
					else {
						ensureWriteSettingsPermission(1, itemId);
					}
				}
				break;
			case 2:
				if (notificationEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(2, itemId);
					}
					else {
						ensureWriteSettingsPermission(2, itemId);
					}
				}
				break;
			case 3:
				if (alarmEnabled) {
					if (canWriteSettings()) {
						ensureStoragePermission(3, itemId);
					}
					else {
						ensureWriteSettingsPermission(3, itemId);
					}
				}
				break;
			case 4:
				if (shareEnabled) {
					if (playlist != null) {
						// Shares the long-pressed item rather than the current track.
						final AudioItem currentTrackItem = playlist.getItem(itemId);
						if (currentTrackItem != null) {
							String text = buildShareText(currentTrackItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, AppInfo.getAppName(this, defaultTitleRes));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem currentTrackItem = playlist.getItem(itemId);
					if (currentTrackItem != null) {
						// Stores the item before showDialog so onPrepareDialog can start its
						// lookup.
						pendingTrackItem = currentTrackItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem currentTrackItem = playlist.getItem(itemId);
					if (currentTrackItem != null && currentTrackItem.isCacheable() && !currentTrackItem.type.isLiveStream()) {
						// Fresh request codes keep each PendingIntent distinct, so one download's
						// autoplay intent does not replace another's.
						final int playbackRequestCode = IdGenerator.next();
						final Playlist currentPlaylist = playlist;
						final String currentTitle = currentTrackItem.title;

						final Intent playIntent = new Intent("com.ixlerel.dev904880.app1369484.audio.action.PLAY", null, this, AudioService.class);
						playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", itemId);
						playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);
						if (currentPlaylist != null) {
							playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYLIST_ID", currentPlaylist.id);
						}
						playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1622381255_b6684dd6fa_PlaylistManager.getActionPrefix());

						if (currentTitle != null && !currentTitle.isEmpty()) {
							playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TITLE", currentTitle);
						}
						// The service also receives a pending playlist LOAD intent, so it can
						// restore the playlist from the JSON file when the activity is gone.
						final Intent loadIntent = Audioplayer_1622381255_b6684dd6fa_PlaylistManager.createLoadIntent(this, "Audioplayer_1622381255_b6684dd6fa_playlist.json");
						final PendingIntent restoreIntent = PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0);
						playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYLIST_LOAD_INTENT", restoreIntent);
						final PendingIntent playbackIntent = PendingIntent.getService(this, playbackRequestCode, playIntent, 0);

						if (playbackIntent != null) {
							final String fileName = currentTrackItem.uri;
							// Uses the bound cache service directly when available, otherwise
							// starts the cache service with a DOWNLOAD intent that carries the
							// autoplay intent.
							if (cacheService != null) {
								cacheService.downloadFile(fileName, false, true, playbackIntent);
							}
							else {
								final Intent downloadIntent = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", fileName);
								downloadIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", true);
								downloadIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY_INTENT", playbackIntent);
								startService(downloadIntent);
							}
							getEventName();
							getActivityTitleForAnalytics();
						}
						else {
							Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem currentTrackItem = playlist.getItem(itemId);
					if (currentTrackItem != null && currentTrackItem.isCacheable() && !currentTrackItem.type.isLiveStream()) {
						// Plain download without autoplay, direct or through a started cache
						// service as above.
						if (cacheService != null) {
							cacheService.download(currentTrackItem.uri);
						}
						else {
							final Intent downloadIntent = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", currentTrackItem.uri);
							downloadIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					final AudioItem currentTrackItem = playlist.getItem(itemId);
					if (currentTrackItem != null) {
						cacheService.cancelDownload(currentTrackItem.uri);
					}
				}
				break;

			case 14:
				playTrack(itemId);
				getEventName();
				getActivityTitleForAnalytics();
				break;

			case 15:
				playTrack(itemId);
				getEventName();
				getActivityTitleForAnalytics();
				break;

			case 16:
				if (audioService != null && playlist != null) {
					final boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause and stop act only when the item is the current track of the playlist
					// the service is playing.
					if (onQueue && playlist.isCurrent(itemId)) {
						audioService.playbackErrorCount = 0;
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 17:
				if (audioService != null && playlist != null) {
					final boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
					if (onQueue && playlist.isCurrent(itemId)) {
						audioService.playbackErrorCount = 0;
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean repaint = false;
					final boolean onQueue = playlist.isSamePlaylist(audioService.getPlaylist());
					// For the current track this seeks the service to 0 and resets the cached
					// size; for any other track only the cached size is reset, and then only with
					// a cache service.
					if (onQueue && playlist.isCurrent(itemId)) {
						audioService.playbackErrorCount = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						repaint = true;
						if (cacheService != null) {
							final String key = playlist.getItemUri(itemId);
							cacheService.setSize(key, 0);
						}
					}
					else {
						if (cacheService != null) {
							final String key = playlist.getItemUri(itemId);
							cacheService.setSize(key, 0);
							repaint = true;
						}
					}
					if (repaint) {
						final RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19:
				if (playlist != null) {
					final AudioItem currentTrackItem = playlist.getItem(itemId);
					if (currentTrackItem != null) {
						// Deletes through the bound service when connected, otherwise sends a
						// DELETE intent to the cache service.
						if (cacheService != null) {
							cacheService.deleteCache(currentTrackItem.uri);
						}
						else {
							final Intent deleteIntent = new Intent("com.ixlerel.dev904880.app1369484.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", currentTrackItem.uri);
							startService(deleteIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	/**
	 * Records the pending request, then acts at once when storage permission is already granted.
	 * Otherwise it shows a rationale dialog or asks directly, with the type code as request code,
	 * and the answer comes to onRequestPermissionsResult. Declining or cancelling the dialog
	 * clears the pending values.
	 */
	private void ensureStoragePermission(final int id, final int itemId)
	{
		pendingRequestCode = id;
		pendingTrackIndex = itemId;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Audioplayer_1622381255_b6684dd6fa.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
							default:
								pendingRequestCode = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
					}
				});
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, id);
			}
		}
		else {
			// Type codes 1, 2 and 3 map to ringtone, notification and alarm; any other code does
			// nothing.
			switch (id) {
				case 1:
					setTrackAsSound(itemId, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setTrackAsSound(itemId, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setTrackAsSound(itemId, RingtoneManager.TYPE_ALARM);
					break;
			}
			pendingRequestCode = -1;
			pendingTrackIndex = -1;
		}
	}

	/**
	 * The same click listener handles both buttons and tells them apart by the which value; the
	 * cancel listener covers back and outside touches.
	 */
	private void showPermissionDialog(final String message, final DialogInterface.OnClickListener dialogClickOrCancelListener, final DialogInterface.OnCancelListener dialogCancelListener)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
		       .setPositiveButton(android.R.string.ok, dialogClickOrCancelListener)
		       .setNegativeButton(android.R.string.cancel, dialogClickOrCancelListener)
		       .setOnCancelListener(dialogCancelListener)
		       .create()
		       .show();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
	{
		// Request codes 1 to 3 apply the sound for pendingTrackIndex when the first result is
		// granted; an empty result array counts as denied.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}
			}
			break;
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			break;
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setTrackAsSound(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
				}
			}
			break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending values are cleared after every result, granted or not, and also for codes
		// handled by the superclass.
		pendingRequestCode = -1;
		pendingTrackIndex = -1;
	}

	/**
	 * Opens the system write-settings page for this package with request code 50; onActivityResult
	 * rechecks the permission on return because that page reports no result of its own.
	 */
	private void ensureWriteSettingsPermission(final int id, final int itemId)
	{
		pendingRequestCode = id;
		pendingTrackIndex = itemId;

		showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev904880.app1369484"));
						startActivityForResult(intent, 50);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
					default:
						pendingRequestCode = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		});
	}

	private boolean canWriteSettings()
	{
		// Below API 23 no runtime check exists, so writing settings counts as allowed.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
	}

	/**
	 * Called with a lookup result, possibly off the main thread, so the dialog work is posted to
	 * the handler. The pending task and item are cleared first so a later cancel does not act on a
	 * finished lookup. A null or empty result shows only the item's title; otherwise the song
	 * title follows after two line separators.
	 */
	void showTrackInfo(final AudioItem item, final DownloadResult result)
	{
		clearTrackInfo();
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_GETTING_TRACK_INFO);

					if (result == null || result == DownloadResult.empty()) {
						trackInfoTitle = item.title;
						trackInfoShoutcast = "";
					}
					else {
						final String separator = System.getProperty("line.separator");

						if (result.getSongTitle().length() > 0) {
							trackInfoTitle = item.title + separator + separator + result.getSongTitle();
						}
						else {
							trackInfoTitle = item.title;
						}

						// Builds five lines: online status, current and unique listeners, peak,
						// max listeners, and bitrate. A non-zero serverStatus counts as online.
						trackInfoShoutcast = getString(result.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + separator + getString(R.string.metadata_peak_listeners, result.peakListeners) + separator + getString(R.string.metadata_max_listeners, result.maxListeners) + separator + getString(R.string.metadata_bitrate, result.bitrate);
					}

					// Artist, album and year are cleared, so their dialog sections stay hidden;
					// only the description comes from the item.
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;

					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);

					isNewStatus(item.uri);
				}
			});
		}
	}

	/**
	 * Returns false for a null uri or one equal to lastBadHtml, which sends live streams straight
	 * to the empty-result dialog instead of a new lookup.
	 */
	private boolean isNewStatus(final String html)
	{
		if (html == null || html.equals(lastBadHtml)) {
			return false;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog;
		switch (id) {
			// Both closing the dialog with OK and cancelling it clear showingTrackInfo, so it is
			// not reopened after recreation.
			case DIALOG_TRACK_INFO: {
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setView(trackInfoView)
				                                               .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					                                               @Override
					                                               public void onClick(DialogInterface dialog, int which) {
						                                               showingTrackInfo = false;
				                                               }
			                                               })
				                                               .setOnCancelListener(new DialogInterface.OnCancelListener() {
					                                               @Override
					                                               public void onCancel(DialogInterface dialogInterface) {
						                                               showingTrackInfo = false;
				                                               }
			                                               })
				                                               .create();
			}
			break;
			case DIALOG_GETTING_TRACK_INFO: {
				final ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// Cancelling the progress dialog stops the lookup and removes the dialog so a
				// fresh one is created next time; when no task exists nothing happens.
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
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
	void clearTrackInfo()
	{
		trackInfoTask = null;
		pendingTrackItem = null;
	}

	/**
	 * The info dialog opens scrolled to the top.
	 */
	void showTrackInfoLayout()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * Fills the info dialog's sections from the trackInfo fields.
	 */
	void bindTrackInfo()
	{
		if (showingTrackInfo && trackInfoView != null) {
			final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				// A missing or empty title shows the track_has_no_title text.
				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
					titleText.setText(trackInfoTitle);
				}
				else {
					titleText.setText(getString(R.string.track_has_no_title));
				}
			}

			final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			final View artistLine = trackInfoView.findViewById(R.id.artist_line);
			final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
			// Each section's heading, divider and text are shown only when its string is non-empty
			// and hidden with GONE otherwise, so empty sections take no space.
			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.VISIBLE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.VISIBLE);
				}
				if (artistText != null) {
					artistText.setText(trackInfoArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (artistHeading != null) {
					artistHeading.setVisibility(View.GONE);
				}
				if (artistLine != null) {
					artistLine.setVisibility(View.GONE);
				}
				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}

			final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			final View albumLine = trackInfoView.findViewById(R.id.album_line);
			final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.VISIBLE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.VISIBLE);
				}
				if (albumText != null) {
					albumText.setText(trackInfoAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (albumHeading != null) {
					albumHeading.setVisibility(View.GONE);
				}
				if (albumLine != null) {
					albumLine.setVisibility(View.GONE);
				}
				if (albumText != null) {
					albumText.setVisibility(View.GONE);
				}
			}

			final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			final View yearLine = trackInfoView.findViewById(R.id.year_line);
			final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
			if (trackInfoYear != null && trackInfoYear.length() > 0) {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.VISIBLE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.VISIBLE);
				}
				if (yearText != null) {
					yearText.setText(trackInfoYear);
					yearText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (yearHeading != null) {
					yearHeading.setVisibility(View.GONE);
				}
				if (yearLine != null) {
					yearLine.setVisibility(View.GONE);
				}
				if (yearText != null) {
					yearText.setVisibility(View.GONE);
				}
			}

			final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.VISIBLE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.VISIBLE);
				}
				if (shoutcastText != null) {
					shoutcastText.setText(trackInfoShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (shoutcastHeading != null) {
					shoutcastHeading.setVisibility(View.GONE);
				}
				if (shoutcastLine != null) {
					shoutcastLine.setVisibility(View.GONE);
				}
				if (shoutcastText != null) {
					shoutcastText.setVisibility(View.GONE);
				}
			}

			final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null) {
					descriptionText.setText(trackInfoDescription);
					descriptionText.setVisibility(View.VISIBLE);

					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					if (scrollView != null) {
						// The scroll is posted so it runs after the dialog's layout pass;
						// scrolling earlier would have no content height to move through.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			}
			else {
				if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.GONE);
				}
				if (descriptionLine != null) {
					descriptionLine.setVisibility(View.GONE);
				}
				if (descriptionText != null) {
					descriptionText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Runs every time a managed dialog is shown: the info dialog is rebound from the fields, and
	 * the progress dialog starts the lookup for pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(final int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			bindTrackInfo();
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = pendingTrackItem;
			if (item != null) {
				// Live streams use the stream loader unless isNewStatus rejects the uri, in which
				// case the info dialog is shown at once with an empty result.
				if (item.type.isLiveStream()) {
					if (isNewStatus(item.uri)) {
						pendingTrackItem = item;
						final ShoutcastLoader shoutcastLoader = new ShoutcastLoader(new Audioplayer_1622381255_b6684dd6fa_AudioItemListener(this, item));
						trackInfoTask = shoutcastLoader;
						shoutcastLoader.execute(item.uri);
					}
					else {
						showTrackInfo(item, DownloadResult.empty());
					}
				}
				else {
					pendingTrackItem = item;
					final TrackInfoListener callback = new Audioplayer_1622381255_b6684dd6fa_TrackInfoLoadedListener(this, item);

					// Asset tracks are read through an asset file descriptor; other tracks go to
					// RemoteInfoTask with their uri.
					if (item.isAsset()) {
						final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						trackInfoTask = assetInfoTask;

						try {
							String filePath = item.uri;
							// A playlist still loading after recreation has no folder yet.
							final String assetSubFolder = playlist != null ? playlist.folder : null;
							if (assetSubFolder != null && !"".equals(assetSubFolder)) {
								filePath = assetSubFolder + "/" + filePath;
							}
							// openFd throws IOException for a missing asset; the catch clears the
							// lookup and posts a runnable that shows the info without loaded data.
							final AssetFileDescriptor afd = getAssets().openFd(filePath);
							assetInfoTask.execute(afd);
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;

							if (handler != null) {
								handler.post(new Audioplayer_1622381255_b6684dd6fa_ShowTrackInfoRunnable(this, item));
							}
						}
					}
					else {
						final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(item.uri);
					}
				}
			}
			else if (handler != null) {
				handler.post(new Audioplayer_1622381255_b6684dd6fa_TrackInfoFailedRunnable(this));
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data)
	{
		// 50 is the request code used when opening the write-settings page.
		if (requestCode == 50) {
			final boolean hasPermission = canWriteSettings();
			if (hasPermission) {
				// When the permission is now granted, the flow moves on to the storage step with
				// the stored type and track.
				if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
					ensureStoragePermission(pendingRequestCode, pendingTrackIndex);
				}
			}
			else {
				pendingRequestCode = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean hasTelephony()
	{
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order: storage mounted, playlist present, valid index, not a live stream, and
	 * telephony for ringtones, with a toast for each failure. When all pass it starts
	 * SetRingtoneService with the item, the playlist folder and the sound type.
	 */
	private void setTrackAsSound(final int position, final int type)
	{
		if (isStorageMounted()) {
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						final Intent intent = new Intent(Audioplayer_1622381255_b6684dd6fa.this, SetRingtoneService.class);
						intent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else {
					Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private String getSoundTypeName(final int type)
	{
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				// Only the three RingtoneManager types used by setTrackAsSound are accepted; any
				// other value throws.
				throw new IllegalArgumentException("Invalid type: " + type); //$NON-NLS-1$
		}
	}

	private static boolean isStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private TextView getTrackTitleView()
	{
		// Cached after the first lookup; onStop and playTrack null it to force a new lookup.
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		return titleView;
	}

	private void stopBlinking()
	{
		// Stopping also forces the label visible, since the blinker may have stopped it in its
		// hidden phase.
		if (blinker != null && currentTimeView != null) {
			blinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void setTrackTitle(final String title)
	{
		// statusText is kept even when the view cannot be found, so the text still reaches the
		// saved bundle.
		statusText = title;
		final TextView titleView = getTrackTitleView();
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private void setCurrentTime(String currentTime)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	private void setTotalTime(String totalTime)
	{
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	private void showToast(final String showMessage)
	{
		if (showMessage != null && showMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(showMessage);
				toast.show();
			}
		}
	}

	/**
	 * ALL_TRACKS and ONE_TRACK are tinted with the accent and differ in drawable; OFF and unknown
	 * values use the plain repeat drawable with the secondary tint.
	 */
	private void updateRepeatIcon(final RepeatMode newValue)
	{
		ImageView repeatMode = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatMode != null) {
			switch (newValue) {
				case ALL_TRACKS:
					repeatMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatMode.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
					repeatMode.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					repeatMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					repeatMode.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case OFF:
				default:
					repeatMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatMode.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateShuffleIcon(final ShuffleMode newValue)
	{
		final ImageButton shuffleMode = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (shuffleMode != null){
			switch (newValue) {
				// SHUFFLE only changes the tint and keeps the current drawable; SEQUENTIAL resets
				// the drawable and uses the secondary tint.
				case SHUFFLE:
					shuffleMode.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
					break;
				case SEQUENTIAL:
				default:
					shuffleMode.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleMode.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void setPlayPauseVisible(final boolean showPause)
	{
		// The pause button appears only when the caller asks for it and this playlist is the
		// service's queue; for example, while the service plays another list, play stays visible.
		final boolean onQueue = showPause && isPlayingQueue();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (onQueue) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (onQueue) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Toggles the current-time label on each tick; it is started when playback pauses and stopped
	 * by stopBlinking and onDestroy.
	 */
	private RepeatingTask blinker = new RepeatingTask(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				if (blinkOn) {
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else {
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkOn = !blinkOn;
			}
		}
	});

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Every broadcast is ignored unless the service plays this playlist, so another list's
			// progress never shows here.
			if (!isPlayingQueue()) {
				return;
			}

			if ("com.ixlerel.dev904880.app1369484.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.STATE");
				// valueOf throws when the STATE extra is missing or is not a PlayerState name.
				switch (AudioService.PlayerState.valueOf(state)) {
					case Playing:
						updateSeekBar();
						setPlayPauseVisible(true);
						stopBlinking();
						break;

					case Paused:
						setPlayPauseVisible(false);
						if (blinker != null) {
							blinker.start();
						}
						break;

					case Stopped:
						// Stopped resets the seek bar and time, and blanks the title unless it
						// already shows the no_track text.
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00"); //$NON-NLS-1$
						setPlayPauseVisible(false);
						stopBlinking();
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");
						}
						break;

					// Preparing already shows pause and takes the service's now-playing text as
					// the title.
					case Preparing:
						if (audioService != null) {
							setTrackTitle(audioService.getNowPlayingText());
						}
						setPlayPauseVisible(true);
						stopBlinking();
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setCurrentTime("0:00"); //$NON-NLS-1$
						break;

					default:
						break;
				}

				// Repaints the list after every state change so the row indicators follow the
				// player.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.ixlerel.dev904880.app1369484.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are applied only while the seek bar is cached; after onStop
				// nulls it they are dropped until updateSeekBar runs again.
				if (seekBar != null) {
					int seekPos = intent.getIntExtra("com.ixlerel.dev904880.app1369484.extra.SEEK_POSITION", 0);
					seekBar.setProgress(seekPos);
					setCurrentTime(TimeFormat.format(seekPos));
				}
			}
			else if ("com.ixlerel.dev904880.app1369484.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.NOW_PLAYING_TEXT");
				// An empty text shows no_track; while the service is stopped, any real text is
				// shown as blank unless the title already reads no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = getString(R.string.no_track);
				}
				else if (audioService != null && audioService.getState() == AudioService.PlayerState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				setTrackTitle(nowPlayingText);
			}
			else if ("com.ixlerel.dev904880.app1369484.broadcast.TRACK_CHANGED".equals(action)) {

			}
			else if ("com.ixlerel.dev904880.app1369484.broadcast.ERROR".equals(action)) {
				final String error = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.ERROR_MESSAGE");
				if (error != null) {
					setTrackTitle(error);
				}
			}
		}
	}

	/**
	 * Looks the seek bar up again on each call. When the service plays this playlist it sets the
	 * maximum to the duration, shows the position and total time (0:00 for -1), restores the title
	 * if none is shown, starts one-second progress ticks while playing and attaches a seek
	 * listener. Otherwise it disables the bar and resets everything to the no-track state.
	 */
	private void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingQueue()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is replaced only when none is shown or it reads no_track, so an
					// error message set by a broadcast is kept.
					if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormat.format(currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00"); //$NON-NLS-1$
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormat.format(duration));
					}
					else {
						setTotalTime("0:00"); //$NON-NLS-1$
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
						// Only user drags seek, and only when this is the playing queue; progress
						// set by code has fromTouch false and does not seek back.
						if (fromTouch && audioService != null) {
							if (isPlayingQueue()) {
								audioService.seekTo(progress);
							}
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

				setPlayPauseVisible(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				setPlayPauseVisible(false);
				setCurrentTime("0:00"); //$NON-NLS-1$
				setTotalTime("0:00"); //$NON-NLS-1$
				setTrackTitle(getString(R.string.no_track));
				stopBlinking();

				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Reposts itself every 1000 ms while the service is playing, and stops once it is not playing
	 * or the seek bar was dropped.
	 */
	private Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
				if (seekBar != null) {
					int currentPosition = audioService.getCurrentPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormat.format(currentPosition));
					}
					else {
						seekBar.setProgress(currentPosition);
						setCurrentTime("0:00"); //$NON-NLS-1$
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
			}
		}
	};

	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The service object is taken from the binder's reference; the activity then calls its
			// methods directly.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceBound = true;

			updateSeekBar();
			// Resumes blinking when the activity reconnects to a paused player on this queue.
			if (audioService != null && isPlayingQueue() && audioService.getState() == AudioService.PlayerState.Paused) {
				if (blinker != null) {
					blinker.start();
				}
			}

			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				// A service with no playlist, or an empty one, is given the local list; when both
				// hold the same playlist the activity adopts the service's object so index and
				// state are shared.
				if (servicePlaylist == null || servicePlaylist.getCount() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playbackErrorCount = 0;
					audioService.setAutoResume(false);
				}
				else {
					if (playlist.isSamePlaylist(servicePlaylist)) {
						playlist = servicePlaylist;
						audioService.playbackErrorCount = 0;
						audioService.setAutoResume(false);
						final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				}
				// Unlike refreshAdapter, a requested track plays here without checking the
				// service's state.
				if (autoPlayTrack >= 0) {
					playTrack(autoPlayTrack);
					autoPlayTrack = -1;
					playPending = false;
				}
				else if (playPending) {
					playTrack(0);
					playPending = false;
				}
			}

			updateShuffleIcon(getShuffleMode());
			updateRepeatIcon(getRepeatMode());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared; audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;

			// changeFile must run before loadForMerge, so the records from this screen's file
			// merge into the shared cache file.
			cacheService.changeFile("audio_cache.dat");
			cacheService.loadForMerge("Audioplayer_1622381255_b6684dd6fa_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			// Any active cache loader is dropped along with the connection.
			activeLoader = null;
		}
	};

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if ("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.ixlerel.dev904880.app1369484.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	// Hands a freshly loaded playlist to the service, keeping the service's current track where possible.
	private void attachPlaylistToService(final Playlist newPlaylist)
	{
		// Callers assign the new list to the playlist field before calling, so isEqualTo compares
		// the service's list with the new one. If they differ and are not the same playlist, the
		// service keeps its own list. Otherwise the current index is kept when the item at the old
		// index is still the service's current item, or found again in the new list by item and
		// then by uri. Example: the service plays the item at old index 3, which now sits at 5, so
		// index 5 becomes current.
		if (audioService != null && newPlaylist != null) {
			final Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// Must run before isEqualTo() below; the comparison depends on it being called
				// first.
				Playlist.sync();
				if (!oldPlaylist.isEqualTo(playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrack = oldPlaylist.getCurrentIndex();
					boolean sameTrack = currentTrack != -1 && AudioItem.isSame(oldPlaylist.getItem(currentTrack), audioService.getCurrentItem());
					if (!sameTrack) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = newPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(currentItem.uri);
							}
						}
						else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// The new list takes over the service's state even when it was left unchanged.
				newPlaylist.state = audioService.getState();
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playbackErrorCount = 0;
		}
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();
			if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Worked out before the playlist is replaced: the service either has no playlist
				// or holds the same one as the outgoing local list.
				boolean playerLatched = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				// Modes are read from preferences so the user's choice overrides whatever the
				// loaded file carried.
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Audioplayer_1622381255_b6684dd6fa_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					attachPlaylistToService(playlist);

					refreshAdapter();

					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					// The loaded list is saved straight back through the manager.
					savePlaylist();

					// A latched service is handed the new object so both sides share the same
					// list.
					if (playerLatched) {
						audioService.setPlaylist(playlist);
						audioService.playbackErrorCount = 0;
					}
					updateSeekBar();
					if (audioService != null && isPlayingQueue() && audioService.getState() == AudioService.PlayerState.Paused) {
						if (blinker != null) {
							blinker.start();
						}
					}
				}
			}
			else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved list, so it is rebuilt by expanding the resources.
				expandPlaylist();
			}
			else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// Same steps as the loaded case, but without saving or refreshing the seek bar;
				// the spinner started by expandPlaylist is stopped afterwards.
				boolean playerLatched = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getShuffleMode();

				Playlist newPlaylist = Audioplayer_1622381255_b6684dd6fa_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					playlist = newPlaylist;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;

					attachPlaylistToService(playlist);

					refreshAdapter();

					updateShuffleIcon(getShuffleMode());
					updateRepeatIcon(getRepeatMode());

					if (playerLatched) {
						audioService.setPlaylist(playlist);
						audioService.playbackErrorCount = 0;
					}
				}

				stopRefreshAnimation();
			}
			else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String statusString = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS");

				if (statusString != null) {
					// valueOf throws for a status name that is not a PlaylistStatus constant; only
					// ERROR_EXPANDING has an effect, stopping the spinner.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
						case ERROR_SAVING:
							break;

						case ERROR_LOADING:
							break;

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

	/**
	 * Asks the manager to read the JSON file; the age limit goes with it, and the answer is
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(final long maxAgeMillis)
	{
		final Intent loadIntent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.LOAD", null, Audioplayer_1622381255_b6684dd6fa.this, Audioplayer_1622381255_b6684dd6fa_PlaylistManager.class);
		loadIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", "Audioplayer_1622381255_b6684dd6fa_playlist.json");
		loadIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	private void savePlaylist()
	{
		final Intent saveIntent = new Intent("com.ixlerel.dev904880.app1369484.Audioplayer_1622381255_b6684dd6fa.PlaylistManager.action.SAVE", null, Audioplayer_1622381255_b6684dd6fa.this, Audioplayer_1622381255_b6684dd6fa_PlaylistManager.class);
		saveIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", "Audioplayer_1622381255_b6684dd6fa_playlist.json");
		// The list is published through the manager's static slot before the service starts,
		// because the save intent carries only the file name.
		Audioplayer_1622381255_b6684dd6fa_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private void startRefreshAnimation()
	{
		if (refreshItem != null) {
			// Replacing the action view with a ProgressBar shows the spinner; without a menu item
			// the request is kept in progressWhenReady for onCreateOptionsMenu.
			MenuItemCompat.setActionView(refreshItem, new ProgressBar(this));
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	private void stopRefreshAnimation()
	{
		if (refreshItem != null) {
			MenuItemCompat.setActionView(refreshItem, null);
		}
		progressWhenReady = false;
	}

	@Override
	public void onClick(View view)
	{
		if (view != null) {
			final int viewId = view.getId();

			// Play hands over the local playlist and plays its current index, or index 0 when
			// there is no playlist.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playbackErrorCount = 0;

					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PLAYER_TYPE", 0);
					startService(playIntent);
					getEventName();
					getActivityTitleForAnalytics();
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (viewId == R.id.prev) {
				// Previous and next go through the service while it plays this queue; otherwise
				// only the local index moves and the list is repainted to show it.
				if (isPlayingQueue()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingQueue()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
					final RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audioplayer_1622381255_b6684dd6fa.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle){
				// Toggles between sequential and shuffle and confirms the change with a toast.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					applyShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					applyShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat){
				final RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
				// step.
				switch (repeatMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}
}
