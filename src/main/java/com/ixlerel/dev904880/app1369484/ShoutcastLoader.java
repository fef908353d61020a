package com.ixlerel.dev904880.app1369484;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's status page, <stream address>/7.html, and hands back its status line.
 * A failure is reported with the stream address and its code, then an empty result.
 */
public final class ShoutcastLoader extends AsyncTask<String, Void, DownloadResult> implements CancellableRequest {

    public interface ItemListener {
        void onResult(DownloadResult result);

        /**
         * code -1: the server refused the page; -2: it could not be reached; -3: the page is not
         * a status line.
         */
        void onDownloadError(String text, int code);
    }

    /**
     * address and errorCode are set on the worker thread and read in onPostExecute, which
     * AsyncTask runs after doInBackground.
     */
    private final ItemListener listener;
    private String address;
    private int errorCode;

    public ShoutcastLoader(final ItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected DownloadResult doInBackground(final String... addresses) {
        address = addresses[0];
        final String base = address.endsWith("/") ? address.substring(0, address.length() - 1) : address;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(base + "/7.html").openConnection();
            // Status pages are served to browsers only.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Gives up after 10 s when connecting and after 10 s of silence while reading.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any answer other than 200 is code -1.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = -1;
                return null;
            }
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                final byte[] buffer = new byte[4096];
                // A cancelled task stops reading early. AsyncTask then skips onPostExecute, so the
                // listener gets neither a result nor an error.
                for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
                    body.write(buffer, 0, n);
                }
            }
            // Tags are stripped first, so a status line wrapped in HTML still parses.
            final DownloadResult result = DownloadResult.parse(body.toString("UTF-8").replaceAll("<[^>]*>", ""));
            if (result == null) {
                errorCode = -3;
            }
            return result;
        } catch (IOException | ClassCastException e) {
            errorCode = -2;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(final DownloadResult result) {
        // On failure the listener gets the error and then an empty result, so onResult is called
        // either way.
        if (result != null) {
            listener.onResult(result);
        } else {
            listener.onDownloadError(address, errorCode);
            listener.onResult(DownloadResult.empty());
        }
    }
}
