/*
 * Reads a track's metadata on a background thread with MediaMetadataRetriever and hands the
 * resulting TrackInfo, or null on failure, to a listener on the main thread.
 */
package com.ixlerel.dev904880.app1369484;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track in a file or at a web address.
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, TrackInfo> implements Cancellable {
    private final TrackInfoListener listener;

    public RemoteInfoTask(final TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(final String... uris) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
                // Web addresses use the overload that takes request headers, here empty; anything
                // else is passed as a local path.
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            return TrackInfo.read(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Released on every path, whether reading succeeded or failed.
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(final TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
