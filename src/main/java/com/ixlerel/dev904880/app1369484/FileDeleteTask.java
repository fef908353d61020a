/*
 * Deletes one file on a background thread and passes whether File.delete succeeded to a callback
 * on the main thread.
 */
package com.ixlerel.dev904880.app1369484;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and reports back on it.
 */
public final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface FileDeleteCallback {
        void onDeleted(boolean success);
    }

    private final FileDeleteCallback callback;

    public FileDeleteTask(final FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(final String... paths) {
        // Only the first path is read; File.delete returns false when nothing was deleted, a
        // missing file included.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        callback.onDeleted(success);
    }
}
