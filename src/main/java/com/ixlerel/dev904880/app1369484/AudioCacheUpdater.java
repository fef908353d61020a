/*
 * Marks one audio cache entry as downloaded and reports the outcome by local broadcast. On a
 * SET_DOWNLOADED request it loads the cache map from the named file, sets the entry's path, saved
 * flag and DOWNLOADED state, and saves the map back, then broadcasts SAVED, CANCELLED or ERROR
 * with the request's extras. onStartCommand runs on the main thread for each intent: it moves the
 * service to the foreground on Android O and later, and acts on CANCEL at once. onHandleIntent
 * runs the queued requests on the worker thread. The two threads share activeTask, the cancel flag
 * of the load or save in progress, and foregroundStarted.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService
{
	/**
	 * Used both when onCreate creates the channel and when onStartCommand builds the foreground
	 * notification.
	 */
	private static String channelId = "audio_cache";
	private static int notificationId = R.id.audio_cache_save_notification;
	/**
	 * Cancel flag of the load or save now running on the worker thread; set and cleared there, and
	 * cancelled from onStartCommand or onDestroy on the main thread.
	 */
	private TaskControl activeTask;
	private LocalBroadcastManager broadcaster;
	/**
	 * True while startForeground is in effect, so the later stopForeground calls can be skipped
	 * once it is cleared.
	 */
	private boolean foregroundStarted;
	
	public AudioCacheUpdater()
	{
		super( "AudioCacheUpdater" );
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();

		broadcaster = LocalBroadcastManager.getInstance( this );

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O; this one is low importance, hidden on
		// the lock screen, and has no badge, lights or vibration.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
			CharSequence name = getString( R.string.audio_manager_notification_channel );
			NotificationChannel mChannel = new NotificationChannel( channelId, name, NotificationManager.IMPORTANCE_LOW );
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			mChannel.setShowBadge(false);
			mChannel.enableLights(false);
			mChannel.enableVibration(false);
			mNotificationManager.createNotificationChannel(mChannel);
		}
	}
	
	@Override
	public void onDestroy()
	{
		// Cancel the task.
		if ( activeTask != null ) {
			activeTask.requestCancel();
			activeTask = null;
		}

		if( foregroundStarted ) {
			stopForeground( true );
			foregroundStarted = false;
		}

		super.onDestroy();
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// A null intent skips this block and is handed straight to the superclass.
		if( intent != null ) {

			// From Android O each started intent, CANCEL included, puts the service in the
			// foreground with the same saving notification.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
				Notification notification = new NotificationCompat.Builder(getApplicationContext(), channelId)
						.setContentTitle(getString( R.string.audio_notification_saving ))
						.setContentText("")
						.setCategory(NotificationCompat.CATEGORY_SERVICE)
						.setSmallIcon(R.drawable.ic_save_white_24dp)
						.setShowWhen(false)
						.build();
				foregroundStarted = true;
				startForeground(notificationId, notification);
			}

			String action = intent.getAction();
			// CANCEL is acted on here on the main thread, because the worker thread may be busy
			// with a running request; it flags that task and stops the service.
			if ( "com.ixlerel.dev904880.app1369484.AudioCacheUpdater.action.CANCEL".equals( action) ) {
				// Cancel the task.
				if ( activeTask != null ) {
					activeTask.requestCancel();
				}

				stopForeground(true);
				foregroundStarted = false;

				this.stopSelf();
			}
		}
		
		// The superclass queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Every failure or cancel breaks out of this labelled block to the stopForeground step at
		// the end.
		handle:
		if( intent != null ) {

			final String action = intent.getAction();
			if ( "com.ixlerel.dev904880.app1369484.AudioCacheUpdater.action.SET_DOWNLOADED".equals( action) ) {
				final String cacheFileName = intent.getStringExtra( "com.ixlerel.dev904880.app1369484.extra.AUDIO_CACHE_FILENAME" );
				// The cache file name, key and file path are each required; any null or empty one
				// ends the request with an ERROR broadcast.
				if ( cacheFileName == null || cacheFileName.length() <= 0 ) {
					broadcastError( intent );
					break handle;
				}

				final String key = intent.getStringExtra( "com.ixlerel.dev904880.app1369484.extra.KEY" );
				if ( key == null || key.length() <= 0 ) {
					broadcastError( intent );
					break handle;
				}

				final String filePath = intent.getStringExtra( "com.ixlerel.dev904880.app1369484.extra.PATH" );
				if ( filePath == null || filePath.length() <= 0 ) {
					broadcastError( intent );
					break handle;
				}

				AudioCacheMap cacheMap = new AudioCacheMap();

				// Load the current cache map first. The worker keeps its own reference, because
				// onDestroy on the main thread clears activeTask after cancelling it.
				final TaskControl loadTask = new CancelFlag();
				activeTask = loadTask;
				try {
					cacheMap.load( this, cacheFileName, loadTask );
					// A cancel requested during the load is reported as cancelled, and nothing is
					// saved.
					if ( loadTask.isCancelRequested() ) {
						broadcastCancelled( intent );
						activeTask = null;
						break handle;
					}
					activeTask = null;
				} catch (FileNotFoundException e) {
					// A missing cache file is not an error; the entry is still updated and saved.
				} catch (IOException e) {
					e.printStackTrace();
					broadcastError( intent );
					activeTask = null;
					break handle;
				}

				// Set the path to the new file.
				cacheMap.setFilePath( key, filePath );
				// The path, saved flag and DOWNLOADED state are set in memory; the whole map is
				// then written back under the same file name.
				cacheMap.setSaved( key, true );
				cacheMap.setStatus( key, CacheItem.CacheState.DOWNLOADED );

				if ( cacheFileName == null || cacheFileName.length() <= 0 ) {
					broadcastError( intent );
					break handle;
				}

				// A new flag for the save, published in activeTask so that a CANCEL arriving
				// during the save reaches it.
				final TaskControl saveTask = new CancelFlag();
				activeTask = saveTask;

				try {
					cacheMap.save( this, cacheFileName, saveTask );
					// A cancel during the save is reported as CANCELLED instead of SAVED.
					if ( saveTask.isCancelRequested() ) {
						broadcastCancelled( intent );
						break handle;
					}
					activeTask = null;

					// The SAVED broadcast carries the request's extras, so a receiver can match it
					// to its request, for example by the KEY extra.
					Intent newIntent = new Intent();
					newIntent.setAction( "com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.SAVED" );
					newIntent.addCategory(Intent.CATEGORY_DEFAULT);
					if ( intent != null ) {
						newIntent.putExtras( intent.getExtras() );
					}
					broadcaster.sendBroadcast( newIntent );

				} catch (IOException e) {
					e.printStackTrace();
					broadcastError( intent );
				}
			} else if ( "com.ixlerel.dev904880.app1369484.AudioCacheUpdater.action.CANCEL".equals( action ) ) {
				// Cancellation is handled in onStartCommand.
			}
		}

		// Reached after every request, including each early exit through the label, so the
		// foreground notification is removed once the work ends.
		if( foregroundStarted ) {
			stopForeground(true);
			foregroundStarted = false;
		}
	}
	
	/**
	 * Sends CANCELLED with a copy of the request's extras when a request is given.
	 */
	private void broadcastCancelled( Intent i ) {
		Intent newIntent = new Intent();
		newIntent.setAction( "com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.CANCELLED" );
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if ( i != null ) {
			newIntent.putExtras( i.getExtras() );
		}
		broadcaster.sendBroadcast( newIntent );
	}
	
	/**
	 * Sends ERROR for a missing extra or an I/O failure, with the request's extras attached.
	 */
	private void broadcastError( Intent i ) {
		Intent newIntent = new Intent();
		newIntent.setAction( "com.ixlerel.dev904880.app1369484.AudioCacheUpdater.broadcast.ERROR" );
		newIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if ( i != null ) {
			newIntent.putExtras( i.getExtras() );
		}
		broadcaster.sendBroadcast( newIntent );
	}
}
