package com.ixlerel.dev904880.app1369484;

import android.os.Handler;

/**
 * Runs the callback on the Handler's thread every interval ms (500 by default) until stopped.
 */
public final class RepeatingTask {
    Handler handler = null;
    Runnable callback = null;
    int interval = 500;
    private boolean running = false;
    Runnable tickRunnable = null;

    public RepeatingTask(final Runnable callback) {
        this.callback = callback;
        this.tickRunnable = new Runnable() {
            @Override
            public final void run() {
                if (callback == null) {
                    return;
                }
                callback.run();
                // Each tick schedules the next one after the callback returns, so the spacing is
                // the interval plus the callback's run time. A callback that stopped the task ends it.
                if (running) {
                    handler.postDelayed(tickRunnable, interval);
                }
            }
        };
        // Created on the constructing thread, so that thread needs a Looper.
        this.handler = new Handler();
    }

    public final void start() {
        // Guarding on running keeps a second start from queuing a second chain of ticks.
        if (this.running) return;

        this.handler.postDelayed(this.tickRunnable, this.interval);
        this.running = true;
    }

    public final void stop() {
        this.handler.removeCallbacks(this.tickRunnable);
        this.running = false;
    }
}
