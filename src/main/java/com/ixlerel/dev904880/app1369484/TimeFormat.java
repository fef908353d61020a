package com.ixlerel.dev904880.app1369484;

/**
 * Formats a time in milliseconds as m:ss, or h:mm:ss from one hour on.
 */
public final class TimeFormat {
    private TimeFormat() {
    }

    public static String format(final int milliseconds) {
        // Negative input shows "0:00" and part seconds are cut off: 61999 ms gives "1:01", 3600000
        // gives "1:00:00".
        final int seconds = Math.max(milliseconds, 0) / 1000;
        if (seconds >= 3600) {
            return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
