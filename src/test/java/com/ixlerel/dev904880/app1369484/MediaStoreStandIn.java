/*
 * An in-memory ContentProvider that stands in for the media store. Insert saves a copy of each row
 * under the next sequential id. Delete removes rows whose DATA path equals the first selection
 * argument. getType and openFile look a row up by the id at the end of the URI, while query and
 * update return fixed results.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the device's media store in the host: keeps the rows it is given, in memory, and
 * opens the files they name.
 */
public final class MediaStoreStandIn extends ContentProvider {
    /**
     * A TreeMap keeps rows in ascending id order.
     */
    final Map<Long, ContentValues> rows = new TreeMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(final Uri table, final ContentValues values) {
        // Ids count from the current row count: with two rows stored, the next insert gets id 3.
        final long id = rows.size() + 1;
        // The copy keeps later edits to the caller's values out of the stored row.
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(table, id);
    }

    @Override
    public int delete(final Uri table, final String selection, final String[] arguments) {
        int deleted = 0;
        for (final Iterator<ContentValues> it = rows.values().iterator(); it.hasNext(); ) {
            // Every row whose DATA column matches arguments[0] is removed; the selection text is
            // not read, and arguments must hold at least one element.
            if (arguments[0].equals(it.next().getAsString(MediaStore.MediaColumns.DATA))) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    ContentValues row(final Uri uri) {
        // parseId reads the last path segment; for an id not stored the row is null.
        return rows.get(ContentUris.parseId(uri));
    }

    @Override
    public String getType(final Uri uri) {
        return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        // The file is opened read-only whatever mode is requested.
        return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] arguments, final String order) {
        // Every query yields an empty cursor with only an _ID column.
        return new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] arguments) {
        return 0;
    }
}
