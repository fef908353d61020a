/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast whose action starts with getActionPrefix(). The
 * playlist in use lives in a static field that LOAD and EXPAND replace and SAVE reads. Every
 * status change is kept in a field and also written to shared preferences, so the static readers
 * can report progress without a service instance. CANCEL is handled in onStartCommand on the main
 * thread, where it raises flags that the worker checks after a load or build returns.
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

public class Audioplayer_1622379718_4271e77911_PlaylistManager extends IntentService {

	/**
	 * Static so it outlives service instances; a successful LOAD or EXPAND replaces it, and SAVE
	 * and the static accessors read it.
	 */
	static private Playlist currentPlaylist = null;
	private LocalBroadcastManager broadcastManager;
	/**
	 * broadcastError copies this into the STATUS extra, so setStatus must run before any error
	 * broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoadTask loadTask;
	private volatile Playlist.PlaylistBuilder builder;


	/**
	 * Only cancelAll sets this and nothing resets it, so later LOAD and EXPAND intents on the same
	 * instance are reported as cancelled.
	 */
	private volatile boolean cancelled = false;

	public Audioplayer_1622379718_4271e77911_PlaylistManager() {
		super("Audioplayer_1622379718_4271e77911_PlaylistManager");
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
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During SAVING, loadTask holds the save task, so it is left alone; otherwise a pending or
		// running load is marked cancelled by setting its state.
		if (status != PlaylistStatus.SAVING && loadTask != null) {
			if (loadTask.isPending() || loadTask.isRunning()) {
				loadTask.state = Playlist.PlaylistLoadTask.LoadState.CANCELLED;
			}
		}
		if (builder != null) {
			if (builder.isPending() || builder.isRunning()) {
				builder.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// Checked here because onHandleIntent handles intents in order, and a CANCEL queued
			// there would run only after the work it is meant to stop; super still queues it,
			// where it does nothing.
			if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				cancelAll();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// load playlist
			if ((getActionPrefix() + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME");
				// The default is 86400000 ms (24 hours); createLoadIntent sends 0, which turns off
				// the age check in loadPlaylist.
				final long maxAgeMilliSecs = intent.getLongExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
				if (fileName == null || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					final Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
					// Checked after loadPlaylist returns because cancelAll can run on the main
					// thread while the load blocks; a cancelled builder from an earlier expand
					// also counts.
					if (cancelled || (loadTask != null && loadTask.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						// STATUS carries whatever loadPlaylist last set, such as STALE or
						// NOT_FOUND, so receivers can tell why nothing was loaded.
						if (playlist == null) {
							// notify that playlist was not loaded
							final Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// status
							notLoadedIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS", status.name());
							notLoadedIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
							
							broadcastManager.sendBroadcast(notLoadedIntent);
						} else {
							// notify that playlist was loaded
							if (playlist != null) {
								// currentPlaylist is replaced before the broadcast, so receivers
								// calling getCurrentPlaylist see the new playlist.
								final Intent loadedIntent = new Intent();
								loadedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// set current playlist
								currentPlaylist = playlist;
								loadedIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
								loadedIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

								broadcastManager.sendBroadcast(loadedIntent);
							}
						}
					}
				}
				
				
			} // expand playlist
			else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				
				// A local copy, so the rest of the expand works on one playlist even if the static
				// field changes meanwhile.
				Playlist theCurrentPlaylist = currentPlaylist;
				
				if (theCurrentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String currentPlaylistId = theCurrentPlaylist.id;
					
					// Missing extras default to 0, so callers must supply all four array resource
					// ids.
					final int directoryRelativePathsArrayResId = intent.getIntExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypeResId = intent.getIntExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME");
					// Saving needs the flag plus a non-empty name; a null name passes this check,
					// but savePlaylist rejects it and broadcasts ERROR_SAVING.
					final boolean saveAfterExpand = !"".equals(fileName) && intent.getBooleanExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						
					Playlist playlist = null;
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, theCurrentPlaylist.id);
						return;
					} else {
						// expand playlist with new data
						final Resources r = getResources();
						if (r != null) {							
							// Kept in a field so cancelAll and onDestroy can cancel the build from
							// the main thread.
							builder = new Playlist.PlaylistBuilder(theCurrentPlaylist.id, theCurrentPlaylist.name);
							if (builder != null) {
								
								final String[] directoryRelativePaths = r.getStringArray(directoryRelativePathsArrayResId);
								final String[] titles = r.getStringArray(titlesResId);
								final String[] descriptions = r.getStringArray(descriptionsResId);
								final String[] trackType = r.getStringArray(trackTypeResId);
								
								// prepare similarity filter values
								builder.similarity = theCurrentPlaylist.similarity;
								builder.minIntensity = theCurrentPlaylist.minIntensity;
								builder.maxIntensity = theCurrentPlaylist.maxIntensity;
								builder.sortBy = theCurrentPlaylist.sortBy;
								
								playlist = builder.addTracks(directoryRelativePaths, titles, descriptions, trackType).build();
							}
						}
					}
					
					// Cancellation is checked before the null result, so a cancelled build reports
					// CANCELLED_EXPANDING, not ERROR_EXPANDING.
					if (builder != null && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the playlist as it was before expanding, because
						// currentPlaylist is replaced only afterwards.
						AudioService.onPlaylistExpanded(theCurrentPlaylist);
						// notify that playlist was expanded
						if (playlist != null) {
							final Intent expandedIntent = new Intent();
							expandedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// set current playlist
							currentPlaylist = playlist;
							expandedIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.PLAYLIST_ID", playlist.id);

							broadcastManager.sendBroadcast(expandedIntent);
						}
						
						// save expanded playlist
						if (saveAfterExpand) {
							// Runs after the EXPANDED broadcast, so receivers then get either
							// PLAYLIST_SAVED or an ERROR with ERROR_SAVING.
							savePlaylist(playlist, fileName);
						}
					}
				}
				
			} // save playlist
			else if ((getActionPrefix() + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME");
				// Saves whatever playlist is current now; if none has been loaded, savePlaylist
				// broadcasts ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);
			} // cancel all
			else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
				// already handled in onStartCommand
			}
		}
	}
	
	/**
	 * Called on the main thread while the worker may be busy; it only sets flags and states that
	 * the worker checks after a load or build returns.
	 */
	private void cancelAll() {
		cancelled = true;
		if (loadTask != null) {
			loadTask.state = Playlist.PlaylistLoadTask.LoadState.CANCELLED;
		}
		if (builder != null) {
			builder.cancel();
		}
	}

	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		Playlist playlist = null;
		
		// The field is replaced on each load so cancelAll and onDestroy reach the latest task.
		loadTask = new Playlist.PlaylistLoadTask();
		if (loadTask != null) {
			try {
				final long nowTime = System.currentTimeMillis();
				
				// read with details
				loadTask.load(this, fileName);
				
				// if file is not ok there is no need to continue
				if (loadTask.isCancelled() || loadTask.hasFailed()) {
					// A cancelled load also gets ERROR_LOADING here; onHandleIntent then sees
					// loadTask.isCancelled() and reports CANCELLED_LOADING instead.
					setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				
				// Example: with a max age of 86400000 and a timestamp 25 hours old, the age is
				// 90000000, so the playlist is STALE and null is returned; a negative age
				// (timestamp in the future) is stale too, and a max age of 0 accepts any age.
				final long playlistAge = nowTime - loadTask.timestamp;
				if (maxAgeMilliSecs > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliSecs)) {
					// playlist too old
					setStatus(PlaylistStatus.STALE);
				} else {
					// read whole file now
					playlist = loadTask.getPlaylist(this);
					// loaded fresh playlist
					setStatus(PlaylistStatus.FRESH);
					// update last-loaded-playlist, once the fresh one loaded
					AudioService.onPlaylistLoaded(playlist);
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Saving reuses loadTask for the writer, which is why onDestroy leaves it alone while
			// the status is SAVING.
			loadTask = new Playlist.PlaylistLoadTask(playlist);
			if (loadTask != null) {
				try {
					loadTask.save(this, filename);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (saved) {
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Also stored in preferences so the static readers in other components can see it; commit
	 * writes synchronously before the next step.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPref("STATUS", status);
	}
	
	private void putStatusPref(String key, PlaylistStatus value) {
		final String preferenceFileName = "com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager";
		SharedPreferences sp = this.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
		if (sp != null) {
			final SharedPreferences.Editor edit = sp.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN if no status has been stored yet; a stored name that is not an enum constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final String preferenceFileName = "com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager";
		final SharedPreferences sp = cw.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) {
			final String valueAsString = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(valueAsString);
		}
		return result;
	}
	
	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading, while isBusy counts SAVING and EXPANDING but not LOADING.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isBusy(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Intent createLoadIntent(Context context, String playlistFileName) {
		// An explicit intent for this service; its max age of 0 makes any saved playlist
		// acceptable whatever its age.
		final Intent intent = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1622379718_4271e77911_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", playlistFileName);
		// no max age
		intent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	private void broadcastSaved(String fileName) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// set extras
		savedIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
		broadcastManager.sendBroadcast(savedIntent);
	}
	
	private void broadcastError(String fileName, String playlistId) {
		// notify about the error
		final Intent errorIntent = new Intent();
		// FILENAME and PLAYLIST_ID are added only when non-null, so receivers must handle either
		// being absent.
		errorIntent.setAction(getActionPrefix() + "broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// status
		errorIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS", status.name());
		// file name
		if (fileName != null) {
			errorIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.FILENAME", fileName);
		}
		// playlist
		if (playlistId != null) {
			errorIntent.putExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(errorIntent);
	}

	public static String getActionPrefix() {
		// Shared by every action and broadcast name, so senders and receivers must build names
		// from this same prefix.
		return "com.ixlerel.dev904880.app1369484.Audioplayer_1622379718_4271e77911.PlaylistManager.";
	}

	
}
