/*
 * Runs download requests one at a time on the IntentService worker thread, while cancel requests
 * are caught earlier, in onStartCommand on the main thread, and recorded by URI in a concurrent
 * map both threads share. onHandleIntent checks that map before connecting and again after each
 * read. It writes the body to the temporary path given by AudioCacheMap.tempPathOf and renames it
 * to the target only once the body is complete. Every broadcast goes through LocalBroadcastManager
 * and carries a copy of the request's extras, so a receiver can match it to its request.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time, and reports DOWNLOADING, PROGRESS and then
 * one of DOWNLOADED, CANCELLED or ERROR, each with the request's extras.
 */
public class FileDownloader extends IntentService {
    /**
     * Prefix of the extra keys, such as FROM_URI, TIMESTAMP and TO_PATH, used by both requests and
     * broadcasts.
     */
    private static final String EXTRA = "com.ixlerel.dev904880.app1369484.extra.";
    /**
     * Each broadcast action is this prefix plus DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or
     * ERROR.
     */
    private static final String BROADCAST = "com.ixlerel.dev904880.app1369484.FileDownloader.broadcast.";

    /**
     * When each URI was last asked to cancel; a request started before that time is dropped.
     */
    private final Map<String, Long> cancelTimes = new ConcurrentHashMap<>();
    /**
     * Set in onCreate, which runs before any command reaches onStartCommand or onHandleIntent.
     */
    private LocalBroadcastManager broadcaster;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Handled on arrival: queued behind the download, it would come too late.
        if (intent != null && "com.ixlerel.dev904880.app1369484.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            final String fromUri = intent.getStringExtra(EXTRA + "FROM_URI");
            if (fromUri != null) {
                // Without a TIMESTAMP the cancel time is now, which drops every request for that
                // URI stamped up to this moment; a later cancel replaces the earlier time.
                cancelTimes.put(fromUri, intent.getLongExtra(EXTRA + "TIMESTAMP", System.currentTimeMillis()));
            }
        }
        // The cancel intent is queued as well, but onHandleIntent skips it because its action is
        // not null.
        return super.onStartCommand(intent, flags, startId);
    }

    private boolean isCancelled(final Intent request) {
        final Long cancelTime = cancelTimes.get(request.getStringExtra(EXTRA + "FROM_URI"));
        // A request without TIMESTAMP counts as time 0, so any recorded cancel for its URI drops
        // it. Example: a cancel at 1000 drops a request stamped 1000 or earlier but not one
        // stamped 1001.
        return cancelTime != null && cancelTime >= request.getLongExtra(EXTRA + "TIMESTAMP", 0);
    }

    @Override
    protected void onHandleIntent(final Intent request) {
        // Only intents without an action are downloads; the cancel action and any other action end
        // here.
        if (request == null || request.getAction() != null) {
            return;
        }
        final String fromUri = request.getStringExtra(EXTRA + "FROM_URI");
        final String toPath = request.getStringExtra(EXTRA + "TO_PATH");
        if (isCancelled(request)) {
            send("CANCELLED", request);
            return;
        }
        final File target = new File(toPath);
        // Bytes go to the temporary path first, so the target only appears after a complete
        // download.
        final File temp = new File(AudioCacheMap.tempPathOf(toPath));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fromUri).openConnection();
            final String accept = request.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            // Any response other than 200 ends as ERROR with the code, for example "HTTP 404";
            // getResponseCode is also the call that sends the request.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                fail(request, "HTTP " + connection.getResponseCode());
                return;
            }
            final String contentType = connection.getContentType();
            final ArrayList<String> unacceptable = request.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (contentType != null && unacceptable != null) {
                for (final String mimeType : unacceptable) {
                    // Only the content type is lowercased, and each listed type is compared as
                    // given as a prefix, so an entry such as "audio/" rejects every audio subtype.
                    if (contentType.toLowerCase(java.util.Locale.US).startsWith(mimeType)) {
                        fail(request, "Unacceptable content type " + contentType);
                        return;
                    }
                }
            }
            send("DOWNLOADING", request);
            // This is -1 when the server sends no length, and receivers get it unchanged as
            // TOTAL_BYTES.
            final long total = connection.getContentLengthLong();
            long received = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                final byte[] buffer = new byte[16384];
                // The loop stops at the first read returning 0 or less; InputStream.read returns
                // -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // Checked after each read, so a cancel takes effect within one 16384-byte
                    // buffer; the stream is closed before the partial file is deleted.
                    if (isCancelled(request)) {
                        out.close();
                        temp.delete();
                        send("CANCELLED", request);
                        return;
                    }
                    out.write(buffer, 0, n);
                    received += n;
                    final Intent progress = broadcast("PROGRESS", request);
                    progress.putExtra(EXTRA + "PROGRESS_BYTES", received);
                    progress.putExtra(EXTRA + "TOTAL_BYTES", total);
                    // Sends one PROGRESS broadcast per buffer written, carrying the running byte
                    // count.
                    broadcaster.sendBroadcast(progress);
                }
            }
            // When the rename fails, the temporary file is removed and ERROR names the target
            // path.
            if (!temp.renameTo(target)) {
                temp.delete();
                fail(request, "Unable to write " + toPath);
                return;
            }
            send("DOWNLOADED", request);
        } catch (IOException | ClassCastException e) {
            temp.delete();
            fail(request, e.toString());
        } finally {
            if (connection != null) {
                // Runs on every path, including the early returns inside the try.
                connection.disconnect();
            }
        }
    }

    /**
     * Besides the request's extras, ERROR carries ERROR_MESSAGE.
     */
    private void fail(final Intent request, final String message) {
        final Intent error = broadcast("ERROR", request);
        error.putExtra(EXTRA + "ERROR_MESSAGE", message);
        broadcaster.sendBroadcast(error);
    }

    private void send(final String name, final Intent request) {
        broadcaster.sendBroadcast(broadcast(name, request));
    }

    private static Intent broadcast(final String name, final Intent request) {
        final Intent intent = new Intent(BROADCAST + name);
        // CATEGORY_DEFAULT is added so that receivers whose intent filters declare that category
        // match.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtras(request.getExtras());
        return intent;
    }
}
