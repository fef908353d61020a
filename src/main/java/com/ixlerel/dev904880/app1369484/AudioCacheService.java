/*
 * Runs as an Android service that owns the current audio cache map and tracks which cache file it
 * belongs to. It hands saving, loading, downloading and updating of non-current cache files to
 * separate services, started by intent. It learns their outcomes through four local-broadcast
 * receivers, updates the map, and re-announces events as AudioCache.broadcast actions. A static
 * registry of maps by file name lets a map outlive a switch of the current file and be adopted
 * again later. Download starts put the service in the foreground; a counter of unsettled downloads
 * decides when to save changes and leave it. Name guards (pendingSaveName, loadingFileName) stop
 * duplicate saves and loads and are cleared by the matching receiver result.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheCallbacks {

	/**
	 * Process-wide registry of cache maps keyed by cache file name, shared by every instance of
	 * the service; registerMap creates it lazily as a ConcurrentHashMap and getMap reads it.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;

	/**
	 * Optional extra receiver of item status changes; statusListener forwards to it after
	 * broadcasting and skips it when null.
	 */
	private CacheItemListener listener;
	LocalBroadcastManager localBroadcastManager;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	private FileDownloaderReceiver downloaderReceiver;

	/**
	 * Name of the cache file the in-memory map belongs to. It is empty until the first changeFile,
	 * which then keeps the existing map instead of replacing it. Download intents carry it so
	 * results can be matched to this cache.
	 */
	private String currentFileName = "";
	/**
	 * Name whose save is in flight; startSaver refuses another save of the same name until a saver
	 * result clears this to empty.
	 */
	private String pendingSaveName;
	/**
	 * A load waiting for the pending save to finish; each saver result starts it and clears it,
	 * and startLoader clears it when that name is loaded directly.
	 */
	private String queuedFileName = "";
	/**
	 * Name whose load is in flight; it guards startLoader against duplicates, and loader results
	 * other than merge loads are only acted on when their name matches it.
	 */
	private String loadingFileName;

	/**
	 * Millisecond clock readings compared by needsSave: a status change or completed load moves
	 * lastUsedTime forward, and a confirmed save moves lastSavedTime forward.
	 */
	private long lastUsedTime;
	private long lastSavedTime;

	/**
	 * URIs with a download started here or reported as in progress; created on first use and set
	 * back to null whenever it empties, so null means none.
	 */
	private Set<String> pendingDownloads;

	/**
	 * Foreground download starts not yet matched by a finished, cancelled or failed result. At
	 * zero the service saves and leaves the foreground; it is clamped there so surplus results
	 * cannot drive it negative.
	 */
	private int activeDownloads;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	/**
	 * Turns the outcome of a file deletion reported by a map into a DELETED broadcast, or an ERROR
	 * broadcast whose localized message contains the path.
	 */
	private AudioCacheMap.DeleteListener mapListener = new AudioCacheMap.DeleteListener() {
		@Override
		public void onFileDeleted(final String fileName, final String filePath, final boolean success) {
			if (success) {
				broadcastDeleted(fileName, filePath);
			} else {
				broadcastErrorMessage(fileName, getString(R.string.unable_to_delete_file, filePath));
			}
		}
	};

	/**
	 * Created here so a map exists before onCreate; selectCache or a merge load replace it.
	 * onDestroy sets it to null, after which the accessors below return fallback values.
	 */
	private AudioCacheMap cache = new AudioCacheMap(defaultCacheSize(), mapListener);

	/**
	 * Each item status change counts as use, so needsSave turns true until the next confirmed
	 * save; the change is broadcast as STATUS_CHANGE with the status name and URI before the
	 * optional listener is called.
	 */
	private CacheItemListener statusListener = new CacheItemListener() {
		@Override
		public void onCacheItemLoaded(String fromUri, CacheItem.CacheState status) {
			lastUsedTime = System.currentTimeMillis();
			Intent intent = new Intent();
			intent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.ixlerel.dev904880.app1369484.extra.STATUS", status.name());
			intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILE", fromUri);
			localBroadcastManager.sendBroadcast(intent);
			if (listener != null) {
				listener.onCacheItemLoaded(fromUri, status);
			}
		}
	};

	/**
	 * The count is raised before entering the foreground so that every start is matched by exactly
	 * one decrement in a receiver when that download settles.
	 */
	private void startDownloadForeground(final Notification notification) {
		activeDownloads++;
		startForeground(R.id.audio_download_notification, notification);
	}

	/**
	 * Starts a save under the current name only when there are unsaved changes; it runs when the
	 * last download settles and on destroy.
	 */
	private void saveIfChanged() {
		if (needsSave()) {
			startSaver(currentFileName, cache);
		}
	}

	private void saveCache(final String fileName) {
		startSaver(fileName, cache);
	}

	/**
	 * The map is registered under the name before the saver starts, so getMap(fileName) returns it
	 * while the save runs. An empty name, a null map, or a name already being saved is ignored;
	 * the saver is started as a foreground service.
	 */
	private void startSaver(final String fileName, final AudioCacheMap cache) {
		if (fileName != null && fileName.length() > 0 && cache != null && !fileName.equals(pendingSaveName)) {
			Intent msgIntent = new Intent(this, AudioCacheSaver.class);
			registerMap(fileName, cache);
			msgIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME", fileName);
			pendingSaveName = fileName;
			ContextCompat.startForegroundService(this, msgIntent);
		}
	}

	/**
	 * Skips an empty name or one already loading. A name that was waiting in queuedFileName is
	 * dequeued here, so a later saver result will not load it a second time.
	 */
	final void startLoader(final String fileName) {
		if (fileName != null && fileName.length() > 0 && !fileName.equals(loadingFileName)) {
			Intent msgIntent = new Intent(this, AudioCacheLoader.class);
			msgIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME", fileName);
			loadingFileName = fileName;
			startService(msgIntent);
			if (fileName.equals(queuedFileName)) {
				queuedFileName = "";
			}
		}
	}

	/**
	 * A null map removes the name from the registry, which the merge path uses to drop a file
	 * after absorbing it; an empty name is ignored.
	 */
	public static void registerMap(final String fileName, AudioCacheMap map) {
		if (fileName == null || fileName.length() == 0) {
			return;
		}
		if (cacheMaps == null) {
			cacheMaps = new ConcurrentHashMap<>();
		}
		if (cacheMaps != null) {
			if (map != null) {
				cacheMaps.put(fileName, map);
			} else {
				cacheMaps.remove(fileName);
			}
		}
	}

	/**
	 * Returns null for a null or empty name, before any registration, or when the name has no map.
	 */
	public static AudioCacheMap getMap(final String fileName) {
		if ((fileName == null) || (fileName.length() == 0) || (cacheMaps == null)) {
			return null;
		}
		return cacheMaps.get(fileName);
	}

	/**
	 * Asks the loader to read another cache file and merge it into the current one; the result
	 * returns as LOADED with MERGE_AND_DELETE set and is handled by AudioCacheLoaderReceiver.
	 * fileName must not be null, and the current file is never merged into itself.
	 */
	public final void loadForMerge(final String fileName) {
		if (fileName.length() > 0) {
			// files previously reported as missing are not requested again
			boolean notFound = false;
			if (fileName.length() > 0) {
				SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
				if (prefs != null) {
					notFound = prefs.getBoolean(("notfound_" + fileName), false);
				}
			}
			if (!notFound && !fileName.equals(currentFileName)) {
				Intent msgIntent = new Intent(this, AudioCacheLoader.class);
				msgIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME", fileName);
				msgIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.MERGE_AND_DELETE", true);
				startService(msgIntent);
			}
		}
	}

	/**
	 * Makes fileName current. An unregistered name gets a fresh empty map, or with merge keeps the
	 * current one, and starts a load. The result arrives as LOADED and re-enters here with
	 * merge=true. A registered map is adopted, optionally absorbing the entries of the map it
	 * replaces.
	 */
	private void selectCache(final String fileName, final boolean merge) {
		AudioCacheMap map = getMap(fileName);
		if (map == null) {
			// With merge and an existing map, that map is kept and registered under the new name
			// as well, so its entries carry over while the file loads.
			if (!merge || cache == null) {
				cache = new AudioCacheMap(defaultCacheSize(), mapListener);
			}
			cache.statusListener = statusListener;
			registerMap(fileName, cache);
			startLoader(fileName);
		} else {
			map.deleteListener = mapListener;
			map.statusListener = statusListener;
			if (merge && cache != null && map != cache) {
				map.merge(cache);
			}
			cache = map;
		}
		currentFileName = fileName;
	}

	/**
	 * Switching to another file first registers and saves the current map under its old name, then
	 * selects the new one without merging. Example: current "a", changeFile("b") starts a save of
	 * "a", then gives "b" its registered map or a fresh one plus a load.
	 */
	public final void changeFile(final String fileName) {
		if (fileName.length() > 0) {
			if (cache != null) {
				if (fileName.equals(currentFileName)) {
					return;
				}
				// The first selection merges, so items gathered before any file was chosen stay in
				// the map now named after the new file.
				if (currentFileName == null || currentFileName.length() <= 0) {
					selectCache(fileName, true);
					return;
				}
				registerMap(currentFileName, cache);
				saveCache(currentFileName);
			}
			selectCache(fileName, false);
		}
	}

	/**
	 * Example: lastUsedTime 5000 and lastSavedTime 4000 give true; a confirmed save at 6000 makes
	 * it false until the next use.
	 */
	private boolean needsSave() {
		return lastUsedTime > lastSavedTime;
	}

	/**
	 * The set is created lazily because the receivers reset it to null when it empties.
	 */
	private void markDownloading(final String fromUri) {
		if (pendingDownloads == null) {
			pendingDownloads = new ArraySet<>();
		}
		pendingDownloads.add(fromUri);
	}

	/**
	 * Null-safe: a null URI or an empty (null) set both answer false.
	 */
	final boolean isDownloading(final String fromUri) {
		return !(pendingDownloads == null || fromUri == null) && pendingDownloads.contains(fromUri);
	}

	/**
	 * Plain download: cached files are reused, no autoplay and no autoplay intent.
	 */
	public final boolean download(final String fromUri) {
		return downloadFile(fromUri, false, false, null);
	}

	/**
	 * One builder is kept and reused, so the download notification and later progress updates
	 * share its title, icon and channel; callers change only the text and progress.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.status_downloading)).setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download).setTicker("").setOnlyAlertOnce(true).setOngoing(true).setShowWhen(false);
		}
		return notificationBuilder;
	}

	/**
	 * Returns true if a download is already tracked, the file is already cached on disk, or a
	 * download was started. Returns false for a null or empty URI, no cache, or storage not ready.
	 * Foreground is entered, and activeDownloads incremented, only when a download is started.
	 */
	public final boolean downloadFile(final String fromUri, boolean overwrite, final boolean autoplay, PendingIntent autoplayIntent) {
		if (isDownloading(fromUri)) {
			return true;
		}
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			// A cached entry whose file still exists is reported as READY and ALREADY_IN_CACHE
			// without downloading; if the file is gone, a new download follows.
			if (!overwrite && cache.isCached(fromUri)) {
				String filePath = cache.getFilePath(fromUri);
				File file = new File(filePath);
				if (file.exists()) {
					cache.setStatus(fromUri, CacheItem.CacheState.READY);
					broadcastAlreadyCached(fromUri, filePath);
					return true;
				}
			}
			if (CachePrefs.isStorageReady()) {
				final Notification notification = getNotificationBuilder()
						.setContentText("").build();
				// Foreground is entered before the downloader starts, and the matching decrement
				// happens when a downloader or updater result for this URI arrives.
				startDownloadForeground(notification);
				cache.setStatus(fromUri, CacheItem.CacheState.QUEUED);
				File folder = new File(cache.getDirectory());
				folder.mkdirs();
				// The created path is stored on the item before it is read back, so the item and
				// the downloader's TO_PATH agree.
				String tempPath = cache.createFilePath(fromUri);
				cache.setFilePath(fromUri, tempPath);
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", fromUri);
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH", cache.getFilePath(fromUri));
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.ACCEPT_HEADER", "audio/*");
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", autoplay);
				// The current cache name travels with the download; FileDownloaderReceiver
				// compares it with currentFileName to decide whether the result belongs to this
				// map.
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUDIO_CACHE_FILENAME", currentFileName);
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TIMESTAMP", System.currentTimeMillis());
				if (autoplayIntent != null) {
					intent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY_INTENT", autoplayIntent);
				}
				// The downloader always receives OVERWRITE false; the overwrite argument only
				// decides whether the cached-file check above runs.
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.OVERWRITE", false);
				// Responses with a text/html MIME type are listed as unacceptable to the
				// downloader.
				ArrayList<String> mimeTypes = new ArrayList<>();
				mimeTypes.add("text/html");
				intent.putStringArrayListExtra("com.ixlerel.dev904880.app1369484.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
				startService(intent);
				// Tracking the URI after the start makes a repeated call for the same URI return
				// true at once.
				markDownloading(fromUri);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only items in QUEUED or DOWNLOADING status get a CANCEL request; its outcome arrives later
	 * as a CANCELLED broadcast.
	 */
	public final void cancelDownload(final String fromUri) {
		if (cache != null && fromUri != null && fromUri.length() > 0) {
			CacheItem.CacheState status = cache.getStatus(fromUri);
			if (status == CacheItem.CacheState.QUEUED || status == CacheItem.CacheState.DOWNLOADING) {
				Intent intent = new Intent("com.ixlerel.dev904880.app1369484.FileDownloader.action.CANCEL", null,
						getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", fromUri);
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TIMESTAMP", System.currentTimeMillis());
				intent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUDIO_CACHE_FILENAME", currentFileName);
				startService(intent);
			}
		}
	}

	/**
	 * Returns true whenever storage is ready and the item is cached, before the deletion finishes;
	 * success or failure comes later as DELETED or ERROR. When the file is already missing, the
	 * item is reset at once with no broadcast.
	 */
	public final boolean deleteCache(final String fromUri) {
		if (cache != null && fromUri != null && fromUri.length() > 0 && CachePrefs.isStorageReady() && cache.isCached(fromUri)) {
			final String path = cache.getFilePath(fromUri);
			if (path != null && path.length() > 0) {
				File oldFile = new File(path);
				if (oldFile.exists()) {
					FileDeleteTask.FileDeleteCallback callback = new FileDeleteTask.FileDeleteCallback() {
						@Override
						public void onDeleted(final boolean success) {
							if (success) {
								cache.setSaved(fromUri, false);
								cache.setStatus(fromUri, CacheItem.CacheState.READY);
								broadcastDeleted(fromUri, path);
							} else {
								broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
							}
						}
					};
					new FileDeleteTask(callback).execute(path);
				} else {
					cache.setSaved(fromUri, false);
					cache.setStatus(fromUri, CacheItem.CacheState.READY);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Size argument passed to every AudioCacheMap this service creates.
	 */
	static int defaultCacheSize() {
		return 1024;
	}

	/**
	 * This and the accessors below delegate to the current map and fall back to an empty string,
	 * false, CacheItem.empty() or no action when it is null.
	 */
	public final String getCacheFolder() {
		return (cache != null) ? cache.getDirectory() : "";
	}

	public final CacheItem getItem(final String fromUri) {
		return (cache != null) ? cache.getItem(fromUri) : CacheItem.empty();
	}

	public final boolean hasFile(final String fromUri) {
		return (cache != null) && cache.hasFile(fromUri);
	}

	public final boolean isCached(final String fromUri) {
		return (cache != null) && cache.isCached(fromUri);
	}

	public final void setSaved(final String fromUri, final boolean saved) {
		if (cache != null) {
			cache.setSaved(fromUri, saved);
		}
	}

	public final void setSize(final String fromUri, final int sizeBytes) {
		if (cache != null) {
			cache.setSize(fromUri, sizeBytes);
		}
	}

	public final void setStatus(final String fromUri, final CacheItem.CacheState status) {
		if (cache != null) {
			cache.setStatus(fromUri, status);
		}
	}

	public final void setSizeAndStatus(final String fromUri, final int sizeBytes, final CacheItem.CacheState status) {
		if (cache != null) {
			cache.setSizeAndStatus(fromUri, sizeBytes, status);
		}
	}

	public final String getFilePath(final String fromUri) {
		return (cache != null) ? cache.getFilePath(fromUri) : "";
	}

	public final String getTempPath(final String fromUri) {
		return (cache != null) ? cache.getTempPath(fromUri) : "";
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel id "audio_cache" matches the one used by getNotificationBuilder; low
		// importance, no lights, vibration or badge, and hidden on the lock screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String name = getString(R.string.audio_manager_notification_channel);
			NotificationChannel channel = new NotificationChannel("audio_cache", name, NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			// Register the channel with the system
			notificationManager.createNotificationChannel(channel);
		}
		// The map from the field initializer is kept unless it is missing or is the shared EMPTY
		// map.
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap(defaultCacheSize(), mapListener);
		}
		cache.statusListener = statusListener;
		// Each receiver is registered at most once per instance; onDestroy unregisters it and sets
		// the field back to null.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				localBroadcastManager.registerReceiver(saverReceiver, filter);
				// Clearing the guard on registration means no stale name can block the first save.
				pendingSaveName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				localBroadcastManager.registerReceiver(loaderReceiver, filter);
				// Likewise the load guard starts empty, so the first load of any name is allowed.
				loadingFileName = "";
			}
		}
		if (updaterReceiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) {
				localBroadcastManager.registerReceiver(updaterReceiver, filter);
			}
		}
	}

	/**
	 * Dispatches on the action; the action is read without a null check, and START_NOT_STICKY
	 * means the system does not restart the service with a null intent. SAVE_CACHE and LOAD_CACHE
	 * fall back to the current file name when none is given.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		final String action = intent.getAction();
		if (action.equals("com.ixlerel.dev904880.app1369484.AudioCache.action.START")) {
			// do nothing
		} else if (action.equals("com.ixlerel.dev904880.app1369484.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
			if ((fileName == null || fileName.length() == 0) && currentFileName != null
					&& currentFileName.length() > 0) {
				fileName = currentFileName;
			}
			final boolean ifChanged = intent.getBooleanExtra(
					"com.ixlerel.dev904880.app1369484.extra.ONLY_IF_CHANGED", false);
			// With ONLY_IF_CHANGED set, the save is skipped unless there has been use since the
			// last confirmed save.
			if (!ifChanged || needsSave()) {
				saveCache(fileName);
			}
		} else if (action.equals("com.ixlerel.dev904880.app1369484.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
			if ((fileName == null || fileName.length() == 0) && currentFileName != null && currentFileName.length() > 0) {
				fileName = currentFileName;
			}
			startLoader(fileName);
		} else if (action.equals("com.ixlerel.dev904880.app1369484.AudioCache.action.SET_ITEM")) {
			// do nothing
		} else if (action.equals("com.ixlerel.dev904880.app1369484.AudioCache.action.DOWNLOAD")) {
			final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI");
			final boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev904880.app1369484.extra.OVERWRITE", false);
			final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY_INTENT");
			downloadFile(fromUri, overwrite, autoplay, autoplayIntent);
		} else if (action.equals("com.ixlerel.dev904880.app1369484.AudioCache.action.DELETE")) {
			final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI");
			deleteCache(fromUri);
		}
		return START_NOT_STICKY;
	}

	/**
	 * Receivers are unregistered before cache is nulled, so their handlers never see a null map.
	 * Pending changes are saved, and the map's listeners are detached because the registry may
	 * keep the map alive.
	 */
	@Override
	public void onDestroy() {
		if (downloaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			pendingSaveName = "";
		}
		if (loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFileName = "";
		}
		if (updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}
		saveIfChanged();
		if (cache != null) {
			cache.statusListener = null;
			cache.deleteListener = null;
		}
		cache = null;
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		// Binding hands callers a ServiceBinder wrapping this instance for direct calls to the
		// public methods.
		return new ServiceBinder<>(this);
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// Returning true makes Android call onRebind for later binds instead of onBind.
		return true;
	}

	final void broadcastDownloaded(final String fromUri, final String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	private void broadcastAlreadyCached(final String fromUri, final String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastLoaded(final String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastCancelled(final String fileName) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME", fileName);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastDeleted(final String fromUri, final String toPath) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", fromUri);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH", toPath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The error carries an empty FILE extra and no message; broadcastErrorMessage is the variant
	 * that names the file.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILE", "");
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastErrorMessage(final String fromUri, final String message) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILE", fromUri);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Stores a persistent flag in the "AudioCacheService" preferences; for example "old" sets key
	 * "notfound_old" to true, after which loadForMerge("old") requests nothing.
	 */
	private static void markNotFound(final Context ctx, final String fileName) {
		if (fileName != null && fileName.length() > 0) {
			SharedPreferences prefs = ctx.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putBoolean(("notfound_" + fileName), true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * Applies loader results. Merge loads fold another file into the current map; normal loads
	 * adopt the map for the current file. Cancel, not-found and error results only clear the
	 * matching load guard.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
				if (fileName != null && fileName.length() > 0) {
					boolean merge = intent.getBooleanExtra(
							"com.ixlerel.dev904880.app1369484.extra.MERGE_AND_DELETE", false);
					// Merge path: the loaded map absorbs the current map's entries, becomes the
					// current map under currentFileName, and the source file is deleted, flagged
					// as not found and unregistered.
					if (merge) {
						if (fileName != null && fileName.length() > 0 && !fileName.equals(currentFileName)) {
							AudioCacheMap map = getMap(fileName);
							if (map != null) {
								if (map != null) {
									map.deleteListener = mapListener;
									map.statusListener = statusListener;
									if (map != cache && cache != null) {
										map.merge(cache);
									}
									cache = map;
									// Re-registering under the current name makes the merged map
									// the one saved and looked up for the current file.
									registerMap(currentFileName, cache);
								}
								// The source is located in the app's private files directory; the
								// deletion result is ignored.
								File oldFile = getFileStreamPath(fileName);
								final String oldPath = oldFile.getAbsolutePath();
								if (oldFile.exists()) {
									FileDeleteTask.FileDeleteCallback callback = new FileDeleteTask.FileDeleteCallback() {
										@Override
										public void onDeleted(final boolean success) {
										}
									};
									new FileDeleteTask(callback).execute(oldPath);
								}
								// Flagging the name stops loadForMerge from requesting this file
								// again even if the deletion failed.
								markNotFound(AudioCacheService.this, fileName);
								registerMap(fileName, null);
								// Marking use makes needsSave true, so the next save writes the
								// merged map.
								lastUsedTime = System.currentTimeMillis();
								broadcastLoaded(fileName);
							}
						}
					} else if (fileName.equals(currentFileName)) {
						selectCache(fileName, true);
						if (fileName.equals(queuedFileName)) {
							queuedFileName = "";
						}
						lastUsedTime = System.currentTimeMillis();
						broadcastLoaded(fileName);
						loadingFileName = "";
					}
				}
			} else if ("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
				// A cancellation is only reported for the load currently guarded; others are
				// ignored.
				if (fileName != null && fileName.equals(loadingFileName)) {
					broadcastCancelled(fileName);
					loadingFileName = "";
				}
			} else if ("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
				boolean merge = intent.getBooleanExtra(
						"com.ixlerel.dev904880.app1369484.extra.MERGE_AND_DELETE", false);
				// A missing merge source is flagged so it is not requested again; for a normal
				// load it becomes an ERROR broadcast.
				if (merge) {
					markNotFound(AudioCacheService.this, fileName);
				} else {
					if (fileName != null && fileName.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
			} else if ("com.ixlerel.dev904880.app1369484.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
				boolean merge = intent.getBooleanExtra(
						"com.ixlerel.dev904880.app1369484.extra.MERGE_AND_DELETE", false);
				// Errors during merge loads are ignored; only the guarded normal load is reported.
				if (!merge) {
					if (fileName != null && fileName.equals(loadingFileName)) {
						broadcastError();
						loadingFileName = "";
					}
				}
			}
		}
	}


	/**
	 * Each outcome for the pending save clears the save guard and then starts any load queued
	 * behind it; outcomes for other names are ignored.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev904880.app1369484.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
				if (fileName != null && fileName.equals(pendingSaveName)) {
					// Only a confirmed save moves lastSavedTime, so after a cancel or error
					// needsSave stays true and the next saveIfChanged retries.
					lastSavedTime = System.currentTimeMillis();
					Intent savedIntent = new Intent();
					savedIntent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME", fileName);
					localBroadcastManager.sendBroadcast(savedIntent);
					pendingSaveName = "";
					if (queuedFileName != null && queuedFileName.length() > 0) {
						startLoader(queuedFileName);
						queuedFileName = "";
					}
				}
			} else if ("com.ixlerel.dev904880.app1369484.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
				if (fileName != null && fileName.equals(pendingSaveName)) {
					broadcastCancelled(fileName);
					pendingSaveName = "";
					if (queuedFileName != null && queuedFileName.length() > 0) {
						startLoader(queuedFileName);
						queuedFileName = "";
					}
				}
			} else if ("com.ixlerel.dev904880.app1369484.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FILENAME");
				if (fileName != null && fileName.equals(pendingSaveName)) {
					broadcastError();
					pendingSaveName = "";
					if (queuedFileName != null && queuedFileName.length() > 0) {
						startLoader(queuedFileName);
						queuedFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Receives results of writing a finished download into a non-current cache file, which
	 * FileDownloaderReceiver requests. Tracked URIs are untracked and release one foreground
	 * count; when the count reaches zero, the service saves and leaves the foreground.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.KEY");
				if (fromUri != null && fromUri.length() > 0) {
					final String filePath = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.PATH");
					final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", false);
					// The autoplay intent is fired here because the download belonged to another
					// cache file; a cancelled PendingIntent is ignored.
					if (autoplay) {
						PendingIntent autoplayIntent = intent.getParcelableExtra(
								"com.ixlerel.dev904880.app1369484.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null) {
							try {
								autoplayIntent.send();
							} catch (PendingIntent.CanceledException ignored) {

							}
						}
					}
					final boolean isRelevant = isDownloading(fromUri);
					if (isRelevant) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						broadcastDownloaded(fromUri, filePath);
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
					else {
						// Untracked URIs are still announced as DOWNLOADED, but the foreground
						// count is not touched.
						broadcastDownloaded(fromUri, filePath);
					}
				}
			} else if ("com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.KEY");
				if (fromUri != null && fromUri.length() > 0) {
					final boolean isRelevant = isDownloading(fromUri);
					if (isRelevant) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			} else if ("com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.KEY");
				if (fromUri != null && fromUri.length() > 0) {
					final boolean isRelevant = isDownloading(fromUri);
					if (isRelevant) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies downloader events to the current map. An event counts when its AUDIO_CACHE_FILENAME
	 * equals the current name or the current map already has the URI; otherwise it is ignored,
	 * except a finished download that is forwarded to the updater.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			final String fileName = intent.getStringExtra(
					"com.ixlerel.dev904880.app1369484.extra.AUDIO_CACHE_FILENAME");
			final boolean forCurrent = (fileName != null && fileName.equals(currentFileName));
			if ("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (forCurrent || cache.hasFile(fromUri))) {
					final String toPath = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH");
					cache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
					// Tracking here also covers downloads not started through downloadFile, so
					// their later result is recognised by isDownloading.
					markDownloading(fromUri);
					Intent downloadingIntent = new Intent();
					downloadingIntent.setAction("com.ixlerel.dev904880.app1369484.AudioCache.broadcast.DOWNLOADING");
					downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
					downloadingIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI", fromUri);
					downloadingIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH", toPath);
					localBroadcastManager.sendBroadcast(downloadingIntent);
				}
			}
			if ("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (forCurrent || cache.hasFile(fromUri)) {
						final String toPath = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH");
						cache.setSaved(fromUri, true);
						cache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
						final boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev904880.app1369484.extra.AUTOPLAY", false);
						if (autoplay) {
							PendingIntent autoplayIntent = intent.getParcelableExtra(
									"com.ixlerel.dev904880.app1369484.extra.AUTOPLAY_INTENT");
							if (autoplayIntent != null) {
								try {
									autoplayIntent.send();
								} catch (PendingIntent.CanceledException ignored) {

								}
							}
						}
						// Relevance is computed before the URI is removed from pendingDownloads;
						// removing it first would make isDownloading false and skip the foreground
						// decrement.
						final boolean isRelevant = forCurrent || isDownloading(fromUri);
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						broadcastDownloaded(fromUri, toPath);
						if (isRelevant) {
							activeDownloads--;
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}
					// A download started for another cache file is handed to the updater, with all
					// original extras copied and KEY and PATH added. Its outcome returns through
					// AudioCacheUpdaterReceiver, which does the decrement and DOWNLOADED broadcast
					// for it.
					if (!forCurrent) {
						final String cacheFileName = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.AUDIO_CACHE_FILENAME");
						final String toPath = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH");
						if (cacheFileName != null && !cacheFileName.isEmpty() && toPath != null && !toPath.isEmpty()) {
							Intent msgIntent = new Intent("com.ixlerel.dev904880.app1369484.AudioCacheUpdater.action.SET_DOWNLOADED",
									null, getApplicationContext(), AudioCacheUpdater.class);
							if (intent != null) {
								msgIntent.putExtras(intent.getExtras());
							}
							msgIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.AUDIO_CACHE_FILENAME", cacheFileName);
							msgIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.KEY", fromUri);
							msgIntent.putExtra("com.ixlerel.dev904880.app1369484.extra.PATH", toPath);
							ContextCompat.startForegroundService(AudioCacheService.this, msgIntent);
						}
					}
				}
			} else if ("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (forCurrent || cache.hasFile(fromUri))) {
					long progress = intent.getLongExtra("com.ixlerel.dev904880.app1369484.extra.PROGRESS_BYTES", 0);
					long total = intent.getLongExtra("com.ixlerel.dev904880.app1369484.extra.TOTAL_BYTES", 0);
					final String toPath = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.TO_PATH");
					final String progressMessage;
					if (toPath != null) {
						// The notification shows only the last path segment; "/a/b/song.mp3" gives
						// "song.mp3", a backslash is tried when there is no slash, and a path with
						// neither is shown whole.
						int pos = toPath.lastIndexOf('/');
						if (pos < 0) {
							pos = toPath.lastIndexOf('\\');
						}
						progressMessage = pos >= 0 ? toPath.substring(pos + 1) : toPath;
					} else {
						progressMessage = "";
					}
					final NotificationCompat.Builder notifBuilder = getNotificationBuilder();
					// Progress and total are narrowed to int for the notification, and with both
					// at zero the progress bar is removed.
					Notification notification = notifBuilder.setContentText(progressMessage)
							.setProgress((int) total, (int) progress, false).build();
					notificationManager.notify(R.id.audio_download_notification, notification);
				}
			} else if ("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (forCurrent || cache.hasFile(fromUri))) {
					cache.setStatus(fromUri, CacheItem.CacheState.CANCELLED);
					// A cancellation for the current file, or for a tracked URI, releases one
					// foreground count; others only get the CANCELLED status.
					if (forCurrent || isDownloading(fromUri)) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			} else if ("com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.ERROR".equals(action)) {
				final String fromUri = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0 && (forCurrent || cache.hasFile(fromUri))) {
					cache.setStatus(fromUri, CacheItem.CacheState.ERROR);
					final String msg = intent.getStringExtra("com.ixlerel.dev904880.app1369484.extra.ERROR_MESSAGE");
					if (msg != null && msg.length() > 0) {
						// A non-empty downloader message is sent with the file it is about. Without
						// one, broadcastError sends an empty FILE.
						broadcastErrorMessage(fromUri, msg);
					} else {
						broadcastError();
					}
					if (forCurrent || isDownloading(fromUri)) {
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromUri);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}
	}
}
