package com.ixlerel.dev904880.app1369484;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids that are unique while the app runs, for PendingIntent request codes.
 */
public final class IdGenerator {
    private static final AtomicInteger lastId = new AtomicInteger();

    private IdGenerator() {
    }

    public static int next() {
        // The first id is 1, and counting starts again when the process restarts; the increment is
        // atomic for concurrent callers.
        return lastId.incrementAndGet();
    }
}
