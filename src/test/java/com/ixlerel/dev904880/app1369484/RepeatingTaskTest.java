/*
 * Robolectric tests of RepeatingTask driven by main-looper time. They check its tick count over a
 * span, that a repeated start does not double the ticks, and that stop works from outside or from
 * inside the callback.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepeatingTaskTest {
    @Test
    public void ticksAtItsIntervalUntilStopped() {
        final AtomicInteger ticks = new AtomicInteger();
        final RepeatingTask task = new RepeatingTask(ticks::incrementAndGet);
        task.start();
        // A second start must not add a second schedule, or the count below would roughly double.
        task.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // Three ticks fit within 1600 ms of looper time.
        assertEquals(3, ticks.get());
        task.stop();
        // After stop, a further 2000 ms brings no more ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, ticks.get());
    }

    @Test
    public void aCallbackCanStopItsOwnTask() {
        final AtomicInteger ticks = new AtomicInteger();
        final RepeatingTask[] task = new RepeatingTask[1];
        task[0] = new RepeatingTask(() -> {
            ticks.incrementAndGet();
            // Stopping from inside its own callback must cancel the next tick, leaving one tick
            // over 2000 ms.
            task[0].stop();
        });
        task[0].start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, ticks.get());
    }
}
