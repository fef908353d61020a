package com.ixlerel.dev904880.app1369484;

/**
 * A live stream server's status line: listeners, whether the stream is up, its bitrate and the
 * song it plays.
 */
public final class DownloadResult {
    /**
     * Zero counts and an empty title; shared, so callers must not change its package-private
     * fields.
     */
    private static final DownloadResult EMPTY = new DownloadResult();

    int currentListeners;
    int serverStatus;
    int peakListeners;
    int maxListeners;
    int uniqueListeners;
    int bitrate;
    private String songTitle = "";

    /**
     * The one result that means "no status".
     */
    public static DownloadResult empty() {
        return EMPTY;
    }

    /**
     * Parses the comma-separated status line: current listeners, stream status, peak listeners,
     * max listeners, unique listeners, bitrate and song title; null when it is not one.
     */
    static DownloadResult parse(final String statusLine) {
        // The limit of 7 keeps commas inside the song title: "3,1,10,100,5,128,A, B" gives the
        // title "A, B".
        final String[] fields = statusLine.split(",", 7);
        // Fewer than seven fields, or a non-number in the first six, gives null rather than a
        // partial result.
        if (fields.length < 7) {
            return null;
        }
        final DownloadResult result = new DownloadResult();
        try {
            result.currentListeners = Integer.parseInt(fields[0].trim());
            result.serverStatus = Integer.parseInt(fields[1].trim());
            result.peakListeners = Integer.parseInt(fields[2].trim());
            result.maxListeners = Integer.parseInt(fields[3].trim());
            result.uniqueListeners = Integer.parseInt(fields[4].trim());
            result.bitrate = Integer.parseInt(fields[5].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        result.songTitle = fields[6].trim();
        return result;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
