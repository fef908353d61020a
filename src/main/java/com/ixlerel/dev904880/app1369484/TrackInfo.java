/*
 * Holds the artist, album, year and genre tags that a MediaMetadataRetriever reports for a track.
 * read extracts the four keys and returns null when all four are missing. Otherwise it replaces
 * each missing key with an empty string, so a returned object never has a null field.
 */
package com.ixlerel.dev904880.app1369484;

import android.media.MediaMetadataRetriever;

/**
 * The tags read from a track.
 */
public final class TrackInfo {
    String artist;
    String album;
    String year;
    String genre;

    /**
     * The tags a retriever holds, or null when the track has none.
     */
    static TrackInfo read(final MediaMetadataRetriever retriever) {
        final TrackInfo info = new TrackInfo();
        info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        if (info.artist == null && info.album == null && info.year == null && info.genre == null) {
            return null;
        }
        // The blanks are filled only after the all-null check, because filling them first would
        // mean that check never fires.
        info.artist = info.artist != null ? info.artist : "";
        info.album = info.album != null ? info.album : "";
        info.year = info.year != null ? info.year : "";
        info.genre = info.genre != null ? info.genre : "";
        return info;
    }
}
