/*
 * Each test acts on the launched screen through ScreenTest's helpers and lets Host settle pending
 * work. It then checks the audio service, toasts, dialogs, shared preferences, the local radio's
 * request count or Host's media store. Subclasses supply the row titles and descriptions, the
 * asset folder and the album. Row 0 has no tags, rows 1 and 2 are tagged tone files, and row 3 is
 * the live stream. Some tests rebuild or recreate the activity to prove state survives a new
 * instance.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.view.Menu;
import android.view.View;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of the screens that also offer shuffle, repeat, stop, share, go to current track, track
 * info and setting a track as a sound.
 */
public abstract class FullScreenTest extends ScreenTest {
    @Test
    public void shuffleAndRepeatFollowButtonsAndMenuAndAreKept() {
        tap(0);
        // Turning shuffle on must keep the tapped row as the current item.
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service().getShuffleMode());
        assertEquals(titles()[0], service().getPlaylist().getCurrentItem().title);
        // Two presses move from the starting mode to ONE_TRACK and then ALL_TRACKS; the menu must
        // then show all-tracks checked.
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service().getRepeatMode());
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service().getRepeatMode());
        final Menu menu = optionsMenu();
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
        select(menu, R.id.repeat_mode_off);
        select(menu, R.id.shuffle_mode_off);
        assertEquals(Playlist.RepeatMode.OFF, service().getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service().getShuffleMode());
        // Both modes are stored by enum name in the AudioActivity preferences file.
        assertEquals("OFF", screen.getSharedPreferences("com.ixlerel.dev904880.app1369484.AudioActivity", 0).getString("REPEAT_MODE", null));
        assertEquals("SEQUENTIAL", screen.getSharedPreferences("com.ixlerel.dev904880.app1369484.AudioActivity", 0).getString("PLAYLIST_MODE", null));
        select(menu, R.id.repeat_mode_single);
        // A fresh launch must read single repeat back from those preferences and check it in the
        // menu.
        screen = host.launch(screenClass()).get();
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_single).isChecked());
    }

    @Test
    public void trackEndAdvancesAsTheRepeatModeSays() {
        tap(1);
        // 2000 ms of looper time lets the short track end. With the starting mode the next row
        // follows; with single repeat the same row plays again and the service stays Playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(titles()[2], service().getCurrentItem().title);
        select(optionsMenu(), R.id.repeat_mode_single);
        tap(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(titles()[1], service().getCurrentItem().title);
        assertEquals(AudioService.PlayerState.Playing, service().getState());
    }

    @Test
    public void stopFromTheMenu() {
        tap(1);
        select(optionsMenu(), R.id.stop);
        assertEquals(AudioService.PlayerState.Stopped, service().getState());
        // After stop the play button shows again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void sharesTheCurrentTrackFromTheMenuAndATrackFromItsRow() {
        tap(0);
        select(optionsMenu(), R.id.share);
        assertEquals("Listening to " + titles()[0], sharedText());
        selectRowItem(1, R.string.audio_context_menu_share);
        assertEquals("Listening to " + titles()[1], sharedText());
    }

    @Test
    public void goToCurrentTrackSaysThereIsNone() {
        select(optionsMenu(), R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackAskedForAtLaunchPlaysOnceAndNotAgainAfterRotation() {
        // Built directly rather than through host.launch, so the launch intent can carry
        // AutoPlayTrack 1.
        controller = Robolectric.buildActivity(screenClass(), new Intent(Intent.ACTION_MAIN).putExtra("AutoPlayTrack", 1)).setup();
        host.settle();
        screen = controller.get();
        assertEquals(titles()[1], service().getCurrentItem().title);
        // Once stopped, recreating the activity must not start the requested track a second time.
        select(optionsMenu(), R.id.stop);
        controller.recreate();
        host.settle();
        assertEquals(AudioService.PlayerState.Stopped, service().getState());
    }

    @Test
    public void thePausedTimeBlinksUntilTheScreenCloses() {
        tap(0);
        // Pausing makes the current time toggle its visibility, and 500 ms is enough for at least
        // one change.
        click(R.id.pause);
        final View time = screen.findViewById(R.id.time_current);
        final int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(shown, time.getVisibility());
        // After the activity is destroyed, 1500 ms more must leave the visibility unchanged,
        // proving the blinking ended with the screen.
        controller.pause().stop().destroy();
        final int last = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(last, time.getVisibility());
    }

    @Test
    public void aTrackInfoLookupGoesOnAfterRotation() {
        // The lookup for row 1 starts, and the activity is recreated before its result arrives.
        chooseRowItem(1, R.string.audio_context_menu_track_info);
        controller.recreate();
        // The platform shows the saved spinner, dialog 3 on these screens, again before the list
        // is back; Robolectric's recreate leaves that out.
        controller.get().showDialog(3);
        host.settle();
        // After settling, the dialog shown must still be row 1's.
        assertEquals(titles()[1], shown(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void trackInfoOnALiveStreamShowsTheServersStatus() throws Exception {
        // One open connection with one byte read makes the radio report one listener.
        final URLConnection listener = new URL(host.radio.getAddress() + "/").openConnection();
        listener.getInputStream().read();
        final Dialog dialog = trackInfo(3);
        assertEquals(titles()[3] + "\n\nEvening news", shown(dialog, R.id.title_text));
        assertEquals("Stream is online\nListeners: 1 (1 unique)\nPeak listeners: 1\nMax listeners: 32\nBitrate: 128 kbps",
                shown(dialog, R.id.shoutcast_text));
        // A stream shows the server's status but no artist section.
        assertNull(shown(dialog, R.id.artist_text));
        listener.getInputStream().close();
    }

    @Test
    public void aFailingStatusPageShowsTheItemAndIsNotAskedAgain() {
        // With the status page off, the dialog falls back to the row's title and description, and
        // the second dialog must not cause another request.
        host.radio.setStatusPageServed(false);
        Dialog dialog = trackInfo(3);
        assertEquals(titles()[3], shown(dialog, R.id.title_text));
        assertEquals(descriptions()[3], shown(dialog, R.id.description_text));
        assertNull(shown(dialog, R.id.shoutcast_text));
        dialog.dismiss();
        dialog = trackInfo(3);
        assertEquals(titles()[3], shown(dialog, R.id.title_text));
        assertEquals(1, host.radio.getStatusRequests());
    }

    @Test
    public void trackInfoShowsTheTagsOfAnAssetAndOfAFile() throws Exception {
        // Row 1 is a tagged asset, so artist, album and year come from its tags.
        Dialog dialog = trackInfo(1);
        assertEquals(titles()[1], shown(dialog, R.id.title_text));
        assertEquals("Tone Generator", shown(dialog, R.id.artist_text));
        assertEquals(album(), shown(dialog, R.id.album_text));
        assertEquals("2026", shown(dialog, R.id.year_text));
        dialog.dismiss();

        // Copies the row 2 asset to a private file and registers its tags for that path with Host.
        // It then appends a FILE entry pointing at the copy to the saved playlist JSON. The
        // relaunch reads that playlist, so the copy becomes row 4 and shows the same artist.
        final File track = new File(screen.getFilesDir(), "saved_chime.ogg");
        final byte[] data;
        try (InputStream in = screen.getAssets().open(folder() + "/" + titles()[2] + ".ogg")) {
            data = in.readAllBytes();
        }
        Files.write(track.toPath(), data);
        host.describeTags(DataSource.toDataSource(track.getPath()), data);
        final File file = screen.getFileStreamPath(playlistFile());
        final JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        saved.getJSONArray("tracks").put(new JSONObject().put("uri", track.getPath()).put("title", "Saved chime").put("type", "FILE"));
        Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        screen = host.launch(screenClass()).get();
        dialog = trackInfo(4);
        assertEquals("Saved chime", shown(dialog, R.id.title_text));
        assertEquals("Tone Generator", shown(dialog, R.id.artist_text));
    }

    @Test
    public void trackInfoWithoutTagsShowsTheItemsTitleAndDescription() {
        // Row 0 has no tags, so the dialog shows the row's title and description, and the artist
        // and year fields read as null.
        final Dialog dialog = trackInfo(0);
        assertEquals(titles()[0], shown(dialog, R.id.title_text));
        assertEquals(descriptions()[0], shown(dialog, R.id.description_text));
        assertNull(shown(dialog, R.id.artist_text));
        assertNull(shown(dialog, R.id.year_text));
    }

    /**
     * The current default sound URI of the given type, or null when none was set.
     */
    private Uri defaultSound(final int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(screen, type);
    }

    @Test
    public void setsEachSoundTypeWithBothPermissions() {
        // Only storage is granted here; the test relies on write-settings access already being
        // allowed.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<Intent> answers = broadcasts("com.ixlerel.dev904880.app1369484.SetRingtoneService.RINGTONE_SET");
        final int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        final int[] items = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
                R.string.audio_context_menu_alarm_sound};
        final String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        // For each type in turn, one more RINGTONE_SET answer must arrive. The new default must
        // point to a media-store row for the row 1 file, with a non-empty file, the flag for that
        // type and the row's title.
        for (int i = 0; i < types.length; i++) {
            selectRowItem(1, items[i]);
            assertEquals(i + 1, answers.size());
            final ContentValues sound = host.mediaStore.row(defaultSound(types[i]));
            assertTrue(sound.getAsString(MediaStore.MediaColumns.DATA).endsWith("/" + titles()[1] + ".ogg"));
            assertTrue(new File(sound.getAsString(MediaStore.MediaColumns.DATA)).length() > 0);
            assertTrue(sound.getAsBoolean(flags[i]));
            assertEquals(titles()[1], sound.getAsString(MediaStore.MediaColumns.TITLE));
        }
    }

    private void writeSettings(final int mode) {
        // Changes the WRITE_SETTINGS app-op for this package and uid in the shadow AppOpsManager.
        shadowOf((AppOpsManager) screen.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), screen.getPackageName(), mode);
    }

    @Test
    public void asksForSettingsAccessFirstAndGoesOnAfterIt() {
        // With the op errored, the screen first shows a dialog, and confirming it starts the
        // manage-write-settings screen for a result. Nothing is set until the op is allowed and an
        // OK result comes back; then the notification sound becomes the row 2 file.
        writeSettings(AppOpsManager.MODE_ERRORED);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        selectRowItem(2, R.string.audio_context_menu_notification_sound);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        final ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertNull(defaultSound(RingtoneManager.TYPE_NOTIFICATION));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, null);
        host.settle();
        assertTrue(host.mediaStore.row(defaultSound(RingtoneManager.TYPE_NOTIFICATION))
                .getAsString(MediaStore.MediaColumns.DATA).endsWith("/" + titles()[2] + ".ogg"));
    }

    @Test
    public void aDeniedStoragePermissionSetsNothing() {
                // With storage not granted, the screen requests it. Answering denied must leave
                // the alarm default unset and the media store empty.
                selectRowItem(1, R.string.audio_context_menu_alarm_sound);
        final ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        host.settle();
        assertNull(defaultSound(RingtoneManager.TYPE_ALARM));
        assertTrue(host.mediaStore.rows.isEmpty());
    }
}
