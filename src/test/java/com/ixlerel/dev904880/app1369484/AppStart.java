/*
 * Opens a Host and asks the package manager for every main/launcher activity of this package. It
 * launches each one in turn and walks its RecyclerView row by row, printing title and description.
 * It then clicks the first row and prints the playing track with its current and total time.
 * try-with-resources closes the Host after the last screen.
 */
package com.ixlerel.dev904880.app1369484;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches each of the app's launcher screens under Robolectric as a launcher
 * would, plays its first track and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        try (Host host = new Host()) {
        for (final ResolveInfo launcher : host.app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(host.app.getPackageName()), 0)) {
            final Activity screen = host.launch(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).get();
            final RecyclerView list = screen.findViewById(R.id.recycler);
            System.out.println("== " + screen.getTitle() + " (" + launcher.activityInfo.name + ")");
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // Scrolling and then idling the main looper lets the list lay out and bind row i;
                // an unbound row has no view holder to read.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                final View row = list.findViewHolderForAdapterPosition(i).itemView;
                System.out.println("   " + (i + 1) + ". " + text(row, R.id.title) + " - " + text(row, R.id.description));
            }
            list.scrollToPosition(0);
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            // Pending work is settled and 300 ms of main-looper time passes before the now-playing
            // labels are read.
            host.settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            System.out.println("   now playing: " + text(screen.getWindow().getDecorView(), R.id.track_title)
                    + "  " + text(screen.getWindow().getDecorView(), R.id.time_current)
                    + " / " + text(screen.getWindow().getDecorView(), R.id.time_total));
        }
        }
    }

    /**
     * Casts the found view to TextView; String.valueOf turns a null text into the word null rather
     * than failing.
     */
    private static String text(final View parent, final int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }
}
