package com.ixlerel.dev904880.app1369484;

/**
 * What a playlist manager is doing or last did; the names are stored in preferences and sent in
 * broadcasts.
 */
public enum PlaylistStatus {
    /**
     * The names are stored, so renaming a constant breaks values already saved.
     */
    UNKNOWN, LOADING, ERROR_LOADING, CANCELLED_LOADING, NOT_FOUND, STALE, FRESH,
    EXPANDING, ERROR_EXPANDING, CANCELLED_EXPANDING, EXPANDED, SAVING, SAVED, ERROR_SAVING
}
