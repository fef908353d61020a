/*
 * Owns a single MediaPlayer for the current track of its Playlist. onStartCommand turns PLAY,
 * PAUSE, STOP, PREVIOUS and NEXT intents into play, resume, pause and stop. onPrepared starts a
 * prepared track once audio focus is granted, and onCompletion picks the next track by repeat
 * mode. Every state change is mirrored into the playlist and sent as a local broadcast, while
 * bound screens read position, duration and text directly. A static slot holds the list a playlist
 * manager loaded last, so a PLAY can start before any screen has handed a list over.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * Plays the tracks of a playlist with MediaPlayer. Screens bind to it, start it with the actions
 * its get*Action() methods name, and follow it through local broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback {

    public enum PlayerState { Preparing, Stopped, Playing, Paused }

    private static final String ACTION = "com.ixlerel.dev904880.app1369484.audio.action.";
    private static final String BROADCAST = "com.ixlerel.dev904880.app1369484.broadcast.";
    private static final String EXTRA = "com.ixlerel.dev904880.app1369484.extra.";

    /**
     * The last list a playlist manager loaded fresh, for a PLAY that arrives before any screen
     * handed this service its list.
     */
    private static volatile Playlist lastLoadedPlaylist;

    /**
     * Raised by one on each failure in fail; nothing in this class lowers it.
     */
    int playbackErrorCount;
    private Playlist playlist;
    private MediaPlayer player;
    private PlayerState state = PlayerState.Stopped;
    private AudioItem currentItem;
    /**
     * When true, regaining audio focus resumes a paused track.
     */
    private boolean autoResume;
    /**
     * Only onCompletion consults this; it is kept on the service, not on the playlist.
     */
    private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
    private AudioFocusHelper focusHelper;
    private LocalBroadcastManager broadcastManager;

    static void onPlaylistLoaded(final Playlist playlist) {
        lastLoadedPlaylist = playlist;
    }

    /**
     * The list that was loaded for this source is out of date once it has been expanded again.
     */
    static void onPlaylistExpanded(final Playlist preExpansionList) {
        // Works on a local copy because the static field may be changed from another thread
        // between the checks.
        final Playlist loaded = lastLoadedPlaylist;
        if (loaded != null && loaded.isSamePlaylist(preExpansionList)) {
            lastLoadedPlaylist = null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        focusHelper = new AudioFocusHelper(this, this);
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final String action = intent != null ? intent.getAction() : null;
        // A null intent, or one with no matching action, falls through every branch and only
        // returns.
        if (getPlayAction().equals(action)) {
            final String playlistId = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
            final Playlist loaded = lastLoadedPlaylist;
            // The remembered list is adopted only when this service has none yet and its id equals
            // the PLAYLIST_ID extra.
            if (playlist == null && loaded != null && loaded.id != null && loaded.id.equals(playlistId)) {
                setPlaylist(loaded);
            }
            // -1 means no particular track. A paused player resumes when no index is given or the
            // index is the current one. Otherwise the track is prepared anew, and -1 falls back to
            // the current index, or to 0 when that is -1 too.
            final int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
            if (state == PlayerState.Paused && (index == -1 || playlist.isCurrent(index))) {
                resume();
            } else if (playlist != null) {
                play(index >= 0 ? index : Math.max(playlist.getCurrentIndex(), 0));
            }
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPrevAction().equals(action) && playlist != null) {
            playlist.moveToPrevious();
            play(playlist.getCurrentIndex());
        } else if (getNextAction().equals(action) && playlist != null) {
            playlist.moveToNext(Playlist.AdvanceReason.MANUAL);
            play(playlist.getCurrentIndex());
        }
        // Not sticky: the system does not recreate a killed service just to call this again with a
        // null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        focusHelper.abandonFocus();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getPrevAction() {
        return ACTION + "PREVIOUS";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * The playlist takes on the player's state at once so its own state field matches from the
     * start.
     */
    public void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
        if (playlist != null) {
            playlist.state = state;
        }
    }

    public void setAutoResume(final boolean autoResume) {
        this.autoResume = autoResume;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    public boolean isStreaming() {
        // True for web tracks, live streams and folder entries, that is any type other than ASSET
        // and FILE.
        return currentItem != null && !currentItem.isAsset() && currentItem.type != AudioItem.Type.FILE;
    }

    public boolean hasTrack() {
        return currentItem != null && state != PlayerState.Stopped;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        if (currentItem == null) {
            return getString(R.string.no_track);
        }
        return currentItem.title != null && currentItem.title.length() > 0 ? currentItem.title : currentItem.uri;
    }

    /**
     * -1 while nothing is prepared.
     */
    public int getCurrentPosition() {
        // Only a Playing or Paused player has been prepared, so only then is it asked.
        return isPlaying() || isPaused() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return isPlaying() || isPaused() ? player.getDuration() : -1;
    }

    public void seekTo(final int milliseconds) {
        if (isPlaying() || isPaused()) {
            player.seekTo(milliseconds);
            // Screens hear of the jump through POSITION_CHANGED, which carries the new position in
            // milliseconds.
            final Intent intent = broadcast("POSITION_CHANGED");
            intent.putExtra(EXTRA + "SEEK_POSITION", milliseconds);
            broadcastManager.sendBroadcast(intent);
        }
    }

    public void setRepeatMode(final Playlist.RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    private void play(final int index) {
        // Any previous player is released first, so at most one MediaPlayer exists at a time.
        releasePlayer();
        playlist.setCurrentIndex(index);
        currentItem = playlist.getCurrentItem();
        // An index the playlist cannot resolve to an item stops playback instead of preparing.
        if (currentItem == null) {
            setState(PlayerState.Stopped);
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (currentItem.isAsset()) {
                final String folder = playlist.folder;
                // Assets are opened relative to the playlist's folder when it has one: folder
                // "music" and uri "a.mp3" give "music/a.mp3".
                final String path = folder != null && folder.length() > 0 ? folder + "/" + currentItem.uri : currentItem.uri;
                try (AssetFileDescriptor fd = getAssets().openFd(path)) {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
            } else {
                player.setDataSource(currentItem.uri);
            }
            // TRACK_CHANGED and the new text go out before preparing, so screens can show the
            // track while it loads.
            setState(PlayerState.Preparing);
            broadcastManager.sendBroadcast(broadcast("TRACK_CHANGED"));
            sendNowPlayingText();
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e.toString());
        }
    }

    private void resume() {
        // If focus is refused nothing starts and the state is left as it was, for example
        // Preparing right after onPrepared.
        if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            player.start();
            setState(PlayerState.Playing);
        }
    }

    private void pause() {
        if (isPlaying()) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        releasePlayer();
        currentItem = null;
        focusHelper.abandonFocus();
        setState(PlayerState.Stopped);
        sendNowPlayingText();
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // Playback begins only here, once prepareAsync has finished.
        resume();
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // With 3 tracks at index 2: ONE_TRACK replays 2, OFF stops, ALL_TRACKS goes back to 0. At
        // index 1, any mode but ONE_TRACK plays 2.
        final int index = playlist.getCurrentIndex();
        if (repeatMode == Playlist.RepeatMode.ONE_TRACK) {
            play(index);
        } else if (index + 1 < playlist.getCount()) {
            play(index + 1);
        } else if (repeatMode == Playlist.RepeatMode.ALL_TRACKS) {
            play(0);
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        fail("MediaPlayer error " + what + " (" + extra + ")");
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onFocusGained() {
        if (player != null) {
            // Restores the full volume that a ducking loss lowered.
            player.setVolume(1f, 1f);
        }
        if (autoResume && isPaused()) {
            resume();
        }
    }

    @Override
    public void onFocusLost(final boolean isDucking) {
        // A duck while playing only lowers the volume to a fifth. Any other loss calls pause,
        // which does nothing unless playing.
        if (isDucking && isPlaying()) {
            player.setVolume(0.2f, 0.2f);
        } else {
            pause();
        }
    }

    private void fail(final String message) {
        // currentItem is kept, but hasTrack turns false because the state becomes Stopped.
        playbackErrorCount++;
        releasePlayer();
        setState(PlayerState.Stopped);
        final Intent intent = broadcast("ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(final PlayerState newState) {
        state = newState;
        if (playlist != null) {
            // Mirrored into the playlist, so code holding the same Playlist object sees the state
            // without asking the service.
            playlist.state = newState;
        }
        final Intent intent = broadcast("STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", newState.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", 0);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendNowPlayingText() {
        final Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
        broadcastManager.sendBroadcast(intent);
    }

    private static Intent broadcast(final String name) {
        final Intent intent = new Intent(BROADCAST + name);
        // The default category is added so that filters listing it, as the screens' filters do,
        // match these broadcasts.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
}
