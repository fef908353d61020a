/*
 * An abstract Robolectric suite: each subclass names an activity class and the row titles,
 * descriptions, folder, album, manager prefix and load intent that screen should produce, and
 * inherits every test. Before each test a Host launches the activity into screen. The helpers act
 * on its views and menus, then call host.settle() before anything is asserted. The tests check
 * four things. The opened list has four rows and is saved to a per-screen JSON file with a SAVED
 * status in shared preferences. A later launch reloads that file, but a file two days old is
 * expanded afresh. The controls drive AudioService. A missing or unparsable playlist is reported
 * by a local broadcast.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The jobs that every screen offers, run through a screen as the app joins it; each screen's test
 * names the screen and the tracks its arrays ship.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    Host host;
    /**
     * Set only by the first launch; the relaunches in
     * laterStartsLoadTheSavedFileWithinADayAndExpandAnOlderOne replace screen but leave this
     * pointing at the first activity.
     */
    ActivityController<? extends Activity> controller;
    Activity screen;

    /**
     * Its simple name also forms the playlist file name and the preferences file that
     * managerStatus reads.
     */
    abstract Class<? extends Activity> screenClass();

    /**
     * The titles of the rows, in order: a spoken asset, the two tagged files of a shipped folder,
     * then the live stream.
     */
    abstract String[] titles();

    /**
     * Parallel to titles(); only index 2 is checked here.
     */
    abstract String[] descriptions();

    /**
     * The shipped folder that the second and third rows come from, and the album its files are
     * tagged with.
     */
    abstract String folder();

    abstract String album();

    /**
     * The failure test listens for this prefix followed directly by broadcast.PLAYLIST_NOT_LOADED,
     * with no separator added.
     */
    abstract String managerPrefix();

    /**
     * Passed to startService with a bare file name; the failure test expects each such start to
     * end in one NOT_LOADED broadcast.
     */
    abstract Intent loadIntent(Context context, String file);

    /**
     * A screen class named RadioActivity, for example, gives RadioActivity_playlist.json in the
     * app's files directory.
     */
    String playlistFile() {
        return screenClass().getSimpleName() + "_playlist.json";
    }

    /**
     * A missing STATUS key gives UNKNOWN, which must be a PlaylistStatus constant, or valueOf
     * throws IllegalArgumentException.
     */
    PlaylistStatus managerStatus() {
        return PlaylistStatus.valueOf(screen.getSharedPreferences("com.ixlerel.dev904880.app1369484." + screenClass().getSimpleName()
                + ".PlaylistManager", 0).getString("STATUS", "UNKNOWN"));
    }

    @Before
    public void launch() throws Exception {
        host = new Host();
        controller = host.launch(screenClass());
        screen = controller.get();
    }

    @After
    public void close() throws Exception {
        host.close();
    }

    AudioService service() {
        return host.service(AudioService.class);
    }

    RecyclerView list() {
        return screen.findViewById(R.id.recycler);
    }

    /**
     * RecyclerView binds holders only for laid-out positions, and findViewHolderForAdapterPosition
     * returns null for others. So the list scrolls there first and idles the main looper to let
     * the layout pass run; otherwise an off-screen row would throw a NullPointerException here.
     */
    View row(final int position) {
        list().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    String text(final int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void click(final int id) {
        screen.findViewById(id).performClick();
        host.settle();
    }

    void tap(final int position) {
        row(position).performClick();
        host.settle();
    }

    /**
     * ContextMenuBuilder serves as a plain Menu implementation. Prepare runs after create so the
     * items' state matches the screen as it is now.
     */
    Menu optionsMenu() {
        final Menu menu = new ContextMenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    void select(final Menu menu, final int id) {
        screen.onOptionsItemSelected(menu.findItem(id));
        host.settle();
    }

    void selectRowItem(final int position, final int titleRes) {
        chooseRowItem(position, titleRes);
        host.settle();
    }

    /**
     * Chooses a row's menu item and leaves what it starts pending.
     */
    void chooseRowItem(final int position, final int titleRes) {
        // Items are matched by their resolved title, not by id; the first match is chosen, and no
        // match fails the test.
        final ContextMenu menu = new ContextMenuBuilder(screen);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (screen.getString(titleRes).equals(menu.getItem(i).getTitle().toString())) {
                screen.onContextItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("No row item " + screen.getString(titleRes));
    }

    /**
     * Consumes the next started activity, so a second call sees the one after it; fails unless
     * that intent is an ACTION_SEND.
     */
    String sharedText() {
        final Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * The local broadcasts of an action from now on.
     */
    List<Intent> broadcasts(final String action) {
        final List<Intent> answers = new ArrayList<>();
        final IntentFilter filter = new IntentFilter(action);
        // An intent's categories must all appear in the filter, so without this an intent carrying
        // CATEGORY_DEFAULT would not match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver is never unregistered, so the list keeps collecting for the rest of the
        // test.
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                answers.add(intent);
            }
        }, filter);
        return answers;
    }

    @Test
    public void opensWithTheExpandedListAndSavesIt() {
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals(titles()[0], ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals(titles()[1], ((TextView) row(1).findViewById(R.id.title)).getText().toString());
        assertEquals(descriptions()[2], ((TextView) row(2).findViewById(R.id.description)).getText().toString());
        // Only the launch has run, so the screen saves the list without any user action.
        assertTrue(screen.getFileStreamPath(playlistFile()).exists());
        assertEquals(PlaylistStatus.SAVED, managerStatus());
    }

    @Test
    public void laterStartsLoadTheSavedFileWithinADayAndExpandAnOlderOne() throws Exception {
        final File file = screen.getFileStreamPath(playlistFile());
        final JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Editing just the first title lets a reload from the file be told apart from a fresh
        // expansion, which would give titles()[0] again.
        saved.getJSONArray("tracks").getJSONObject(0).put("title", titles()[0] + ", as saved");
        Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        screen = host.launch(screenClass()).get();
        assertEquals(titles()[0] + ", as saved", ((TextView) row(0).findViewById(R.id.title)).getText().toString());

        // Two days is 2 × 86,400,000 ms before now, past the one-day limit. The next launch
        // therefore expands the list again, and the edited title is gone.
        saved.put("timestamp", System.currentTimeMillis() - 2 * 86400000L);
        Files.write(file.toPath(), saved.toString().getBytes(StandardCharsets.UTF_8));
        screen = host.launch(screenClass()).get();
        assertEquals(titles()[0], ((TextView) row(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tappingATrackPlaysIt() {
        tap(0);
        assertEquals(AudioService.PlayerState.Playing, service().getState());
        assertEquals(titles()[0], text(R.id.track_title));
        // Nothing has elapsed yet. time_total must use the same TimeFormat that the test applies
        // to the service's duration.
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(service().getDuration() > 0);
        assertEquals(TimeFormat.format(service().getDuration()), text(R.id.time_total));
        // The marker hides as INVISIBLE, keeping its space, while the play button hides as GONE.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.play_marker).getVisibility());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.play_marker).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void controlsPauseResumeSkipAndSeek() {
        tap(0);
        click(R.id.pause);
        assertEquals(AudioService.PlayerState.Paused, service().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(AudioService.PlayerState.Playing, service().getState());
        assertEquals(0, service().getPlaylist().getCurrentIndex());
        click(R.id.next);
        assertEquals(titles()[1], text(R.id.track_title));
        click(R.id.prev);
        assertEquals(titles()[0], text(R.id.track_title));
        // Going back from index 0 wraps to the last row, index 3, the live stream.
        click(R.id.prev);
        assertEquals(titles()[3], text(R.id.track_title));

        final SeekBar seekBar = screen.findViewById(R.id.seekbar);
        // Calling the listener directly with fromUser true stands for a drag to progress 1000. The
        // checks below expect that value in milliseconds: 1000 ms shows as 0:01, and up to 500 ms
        // more may play during settle.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        host.settle();
        // Playing goes on from where the seek landed.
        assertTrue(service().getCurrentPosition() >= 1000 && service().getCurrentPosition() < 1500);
        assertEquals("0:01", text(R.id.time_current));
    }

    @Test
    public void refreshExpandsAgainWhileTheSpinnerRuns() {
        final Menu menu = optionsMenu();
        // The test selects directly, without settle, so the spinner's action view can be seen
        // while the refresh is pending; settle finishes it and the view is removed.
        screen.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        host.settle();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(PlaylistStatus.SAVED, managerStatus());
        assertEquals(4, list().getAdapter().getItemCount());
    }

    @Test
    public void loadingAMissingOrBrokenFileReportsWhy() throws Exception {
        final List<Intent> answers = broadcasts(managerPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        screen.startService(loadIntent(screen, "missing.json"));
        host.settle();
        Files.write(screen.getFileStreamPath("broken.json").toPath(), "not a playlist".getBytes(StandardCharsets.UTF_8));
        screen.startService(loadIntent(screen, "broken.json"));
        host.settle();
        // One broadcast per failed load, in request order: the absent file gives NOT_FOUND, and
        // text that is not JSON gives ERROR_LOADING.
        assertEquals(2, answers.size());
        assertEquals("NOT_FOUND", answers.get(0).getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS"));
        assertEquals("ERROR_LOADING", answers.get(1).getStringExtra("com.ixlerel.dev904880.app1369484.PlaylistManager.extra.STATUS"));
    }

    /**
     * Opens the row's track info dialog through its context menu and returns the latest dialog
     * shown, failing unless it is showing.
     */
    Dialog trackInfo(final int position) {
        selectRowItem(position, R.string.audio_context_menu_track_info);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Null for a field that is INVISIBLE or GONE alike, so one call checks both whether a field is
     * shown and its text.
     */
    static String shown(final Dialog dialog, final int id) {
        final TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
