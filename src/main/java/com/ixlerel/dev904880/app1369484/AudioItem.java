package com.ixlerel.dev904880.app1369484;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it comes from (its uri and type), what the list shows, and the
 * tags a lookup read from it.
 */
public final class AudioItem implements Parcelable {

    /**
     * How a track's uri is played; the names are the values of the screens' track type arrays.
     */
    public enum Type {
        /**
         * fromName matches these names and parcels store them, so renaming a constant breaks both.
         */
        ASSET, ASSET_FOLDER, FILE, URL, LIVE_STREAM;

        public boolean isLiveStream() {
            return this == LIVE_STREAM;
        }

        /**
         * A folder entry stands for the sound files in it and is expanded into them.
         */
        public boolean isExpandable() {
            return this == ASSET_FOLDER;
        }

        public static Type fromName(final String name) {
            // Trims and uppercases with Locale.US, so " url " matches URL whatever the device
            // locale. An unknown name throws IllegalArgumentException.
            return Type.valueOf(name.trim().toUpperCase(java.util.Locale.US));
        }
    }

    /**
     * A single shared instance with public fields: writing to it changes what every empty()
     * returns.
     */
    private static final AudioItem EMPTY = new AudioItem(null, null, null, Type.FILE);

    public String uri;
    public String title;
    public String description;
    public Type type;
    public String artist;
    public String album;
    public String year;

    public AudioItem(final String uri, final String title, final String description, final Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * A placeholder that is the same as no track.
     */
    public static AudioItem empty() {
        return EMPTY;
    }

    public static boolean isSame(final AudioItem first, final AudioItem second) {
        // A null first is never the same as anything.
        return first != null && first.isSameAs(second);
    }

    public boolean isSameAs(final AudioItem other) {
        // The uri must be non-null and equal, and the type must match; titles and tags are not
        // compared.
        return other != null && uri != null && uri.equals(other.uri) && type == other.type;
    }

    public boolean isUrl() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public boolean isAsset() {
        return type == Type.ASSET;
    }

    /**
     * Only a finite track at a web address can be downloaded into the cache.
     */
    public boolean isCacheable() {
        // A LIVE_STREAM at an http(s) address is excluded.
        return isUrl() && type == Type.URL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // Requires a non-null type.
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(final Parcel in) {
            // The read order must match writeToParcel exactly: uri, title, description and type,
            // then artist, album and year. Java evaluates the arguments left to right.
            final AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), Type.valueOf(in.readString()));
            item.artist = in.readString();
            item.album = in.readString();
            item.year = in.readString();
            return item;
        }

        @Override
        public AudioItem[] newArray(final int size) {
            return new AudioItem[size];
        }
    };
}
