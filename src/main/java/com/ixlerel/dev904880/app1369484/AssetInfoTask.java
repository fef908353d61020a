/*
 * Reads a sound asset's tags off the main thread and hands them to a listener on it:
 * doInBackground opens a MediaMetadataRetriever over the descriptor's byte range and lets
 * TrackInfo.read build the result, and onPostExecute passes that, or null on any failure, to the
 * listener.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of a shipped sound file.
 */
public final class AssetInfoTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements Cancellable {
    private final TrackInfoListener listener;

    public AssetInfoTask(final TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(final AssetFileDescriptor... files) {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the first descriptor is used, and try-with-resources closes it however the read
        // ends, so the caller gives up ownership of it.
        try (AssetFileDescriptor file = files[0]) {
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return TrackInfo.read(retriever);
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            try {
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
