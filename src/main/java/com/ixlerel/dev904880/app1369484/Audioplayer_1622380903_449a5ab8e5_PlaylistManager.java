/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread, and reports each
 * outcome as a local broadcast. onHandleIntent picks the branch by action. Load reads a file
 * through PlaylistLoadTask and checks the playlist's age. Expand rebuilds the current playlist
 * from string-array resources and can save it afterwards. Save writes the current playlist.
 * Successful results replace the static currentPlaylist, which other code reads and sets through
 * its getter and setter. Every status change goes through setStatus, which also commits it to a
 * private preferences file, so the static helpers can read the status from any context. Cancel
 * intents are caught in onStartCommand on the main thread, which sets flags that the worker checks
 * after each long step.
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

public class Audioplayer_1622380903_449a5ab8e5_PlaylistManager extends IntentService {

    /**
     * All the action and broadcast names below start with this value, but the extra keys do not;
     * it is exposed through getActionPrefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.";

	// IntentService actions
	private static final String ACTION_LOAD = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.action.CANCEL";
	
	// Intent Extras
	private static final String EXTRA_FILENAME = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS";

	// Broadcasts
	private static final String BROADCAST_ERROR = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager.broadcast.PLAYLIST_SAVED";

	// Preferences file holding the last status
	private static final String PREFERENCES_NAME = "com.ixlerel.dev904880.app1369484.Audioplayer_1622380903_449a5ab8e5.PlaylistManager";

    // --------------------------------------------------------------------------------------------
    // Fields
    // --------------------------------------------------------------------------------------------
	private LocalBroadcastManager broadcastManager;
	/**
	 * Volatile because the worker thread writes it while onStartCommand and onDestroy mark it
	 * cancelled from the main thread; savePlaylist also stores its save task here.
	 */
	private volatile Playlist.PlaylistLoadTask loadTask;
	private volatile Playlist.PlaylistBuilder expandTask;
	/**
	 * Set only when a cancel intent reaches onStartCommand; the load and expand branches read it
	 * to turn their outcome into a cancelled status.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status; broadcastError and the not-loaded broadcast read it for
	 * EXTRA_STATUS, so setStatus must run before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives each service instance; a successful load or expand replaces it, and
	 * expand and save read it as their source.
	 */
	private static Playlist currentPlaylist;
	
    // --------------------------------------------------------------------------------------------
    // Getter / Setter
    // --------------------------------------------------------------------------------------------
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;		
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
    // --------------------------------------------------------------------------------------------
    // Methods
    // --------------------------------------------------------------------------------------------	
	public Audioplayer_1622380903_449a5ab8e5_PlaylistManager() {
		// The name given here names the worker thread that runs onHandleIntent.
		super("Audioplayer_1622380903_449a5ab8e5_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, so it must be set before the first intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// Cancel saving is not possible
		if (status != PlaylistStatus.SAVING) {
			if (loadTask != null && (loadTask.isRunning() || loadTask.isPending())) {
				loadTask.state = Playlist.PlaylistLoadTask.LoadState.CANCELLED;
			}
		}

		if (expandTask != null && (expandTask.isRunning() || expandTask.isPending())) {
			expandTask.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while onHandleIntent is still busy with an earlier intent; the cancel intent is
		// still queued and later reaches the empty branch below.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			// Cancel
			if (loadTask != null) {
				loadTask.state = Playlist.PlaylistLoadTask.LoadState.CANCELLED;
			}
			if (expandTask != null) {
				expandTask.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms (one day) applies only when the extra is absent;
				// createLoadIntent passes 0, which loadPlaylist treats as no age limit.
				final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				if (filename != null && !"".equals(filename)) {
					final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliseconds);

					// Any of the three cancel sources makes the outcome CANCELLED_LOADING, even if
					// loadPlaylist has already set FRESH and notified AudioService.
					if (!cancelled && !(loadTask != null && loadTask.isCancelled()) && !(expandTask != null && expandTask.isCancelled())) {
						if (loadedPlaylist != null) {
							// Success
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is replaced before the broadcast is sent, so
								// receivers can read it through getCurrentPlaylist.
								currentPlaylist = loadedPlaylist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// failure
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is whatever loadPlaylist left, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// Cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// No filename given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if (ACTION_EXPAND.equals(action)) {
				Playlist result = null;
				setStatus(PlaylistStatus.EXPANDING);
				// The static playlist is copied into a local, so a setCurrentPlaylist call during
				// expansion does not change the source midway.
				Playlist src = currentPlaylist;
				String playlistId = src != null ? src.id : null;
				if (src != null) {
					// Callers must supply all four ids; a missing extra yields 0, which is not a
					// valid resource id, and getStringArray then throws.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename passes this check, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

					if (cancelled) {
						// Cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, src.id);
						return;
					} else if (src != null) {
						final Resources res = getResources();
						if (res != null) {
							// The builder starts from only the source's id and name; the lines
							// below copy its descriptive fields, and addTracks adds the tracks
							// from the four resource arrays.
							expandTask = new Playlist.PlaylistBuilder(src.id, src.name);
							if (expandTask != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expandTask.description = src.description;
								expandTask.author = src.author;
								expandTask.category = src.category;
								expandTask.artwork = src.artwork;
								result = expandTask.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// The check runs after build, so a cancel that arrives mid-build discards the
					// result and reports CANCELLED_EXPANDING.
					final boolean expandingCancelled = expandTask != null ? expandTask.isCancelled() : false;
					if (expandingCancelled) {
						// Cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						// Success
						if (result != null) {
							setStatus(PlaylistStatus.EXPANDED);
							// AudioService receives the source playlist here, not the expanded
							// result.
							AudioService.onPlaylistExpanded(src);

							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = result;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, result.id);
							broadcastManager.sendBroadcast(broadcastIntent);
							
							if (saveAfterExpanding) {
								// Saving runs on the same worker thread, so the status moves from
								// EXPANDED to SAVING and then to SAVED or ERROR_SAVING, and its
								// broadcast follows the expanded one.
								savePlaylist(result, filename);
							}
						} else {
							// failure
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					// failure
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// onDestroy reads this status to leave loadTask alone while a save runs.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever the static playlist holds at this moment; if it is null,
				// savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns the playlist only when the load was neither cancelled nor failed and its age passed
	 * the check; otherwise it returns null and leaves the reason in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		loadTask = new Playlist.PlaylistLoadTask();
		Playlist result = null;
		if (loadTask != null) {
			try {
				// The time is taken before the load, so time spent reading the file does not count
				// toward the playlist's age.
				final long now = System.currentTimeMillis();
				loadTask.load(this, filename);
				// A non-positive max age accepts a playlist of any age
				if (!loadTask.isCancelled() && !loadTask.hasFailed()) {
					// Example: with a timestamp 1000 ms before now and a max of 86400000, age is
					// 1000 and the playlist is FRESH. A timestamp in the future gives a negative
					// age, which counts as STALE unless the max is 0 or less.
					long age = now - loadTask.timestamp;
					if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds)) {
						result = loadTask.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified here, before onHandleIntent checks for
						// cancellation.
						AudioService.onPlaylistLoaded(result);
					} else {
						// Stale
						setStatus(PlaylistStatus.STALE);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// No playlist file found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}

	private void savePlaylist(Playlist p, String filename) {
		// A missing playlist or filename is reported as ERROR_SAVING before any task is created.
		if (p == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		// The playlist is wrapped in a load task to write it; storing the task in the field lets
		// onDestroy see it.
		loadTask = new Playlist.PlaylistLoadTask(p);
		if (loadTask == null) {
			return;
		}
		
		try {
			loadTask.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch(IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Every status change is persisted, so the static getters reflect the worker's progress.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		saveStatusPreference("STATUS", status);
	}
	
	private void saveStatusPreference(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString(key, status.name());
				// commit writes synchronously, so the new value is on disk when setStatus returns.
				spe.commit();
			}
		}
	}

	/**
	 * Returns the current status of the playlist manager.
	 * 
	 * @return {@link PlaylistStatus}
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		// The status is read from preferences, not the instance field, so it works without a
		// running service; UNKNOWN comes back when nothing was ever stored.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			// valueOf throws on a name that is not an enum constant; saveStatusPreference only
			// ever stores name() values.
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
		
	}
	
	/**
	 * Returns true if the playlist manager is expanding.
	 * 
	 * @return boolean
	 * @see #getStatus(ContextWrapper)
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the playlist manager is loading or expanding a playlist.
	 * 
	 * @return boolean
	 * @see #getStatus(ContextWrapper)
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the playlist manager is saving or expanding a playlist.
	 * 
	 * @return boolean
	 * @see #getStatus(ContextWrapper)
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Creates a new load intent.
	 * 
	 * @return {@link Intent}
	 */
	static Intent createLoadIntent(Context context, String fileName) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1622380903_449a5ab8e5_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		// A max age of 0 makes loads started by this intent accept a playlist of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}

	/**
	 * Broadcast for playlist saved.
	 * 
	 * @param filename name of the saved playlist file
	 */
	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Broadcast for an error.
	 * 
	 * @param filename optional filename if status relates to file
	 * @param playlistId optional playlist id if status relates to playlist
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status, so the caller sets the status first to describe the error.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
