/*
 * Runs AudioCacheService against a loopback HttpServer that serves three paths: a short audio
 * body, a slow audio body sent in ten flushed chunks, and an HTML page. Before each test the
 * service is started through Host and pointed at audio_cache.dat, and the suffix of every
 * AudioCache local broadcast is recorded. Tests send commands either as service start intents or
 * as direct service calls followed by host.settle. They then check the files on disk, the item
 * states, the persisted AudioCacheMap and the broadcast order.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Action, extra and broadcast names are all built by prefixing this string.
     */
    private static final String PREFIX = "com.ixlerel.dev904880.app1369484.";
    private static final byte[] SONG = "OggS pretend audio".getBytes();
    private final List<String> broadcasts = new ArrayList<>();
    /**
     * Counts hits on /song.ogg, so a test can prove that a second download never reached the
     * server.
     */
    private final AtomicInteger songRequests = new AtomicInteger();
    private HttpServer server;
    private Host host;
    private AudioCacheService cache;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and address reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/song.ogg", exchange -> {
            songRequests.incrementAndGet();
            exchange.getResponseHeaders().add("Content-Type", "audio/ogg");
            exchange.sendResponseHeaders(200, SONG.length);
            exchange.getResponseBody().write(SONG);
            exchange.close();
        });
        server.createContext("/slow.ogg", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/ogg");
            // A response length of 0 makes the server use chunked encoding. Ten writes with 100 ms
            // pauses stretch the body over about a second, long enough to cancel partway through.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 10; i++) {
                    out.write(SONG);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                // the client left
            }
        });
        server.createContext("/page.html", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            // Content length 6 matches the six bytes of the tag written next.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        server.start();
        host = new Host();
        final IntentFilter filter = new IntentFilter();
        // One filter action per broadcast kind; the receiver strips the shared prefix, so
        // assertions compare bare names such as DOWNLOADED.
        for (final String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"}) {
            filter.addAction(PREFIX + "AudioCache.broadcast." + action);
        }
        // An intent matches only if each of its categories is in the filter, so this also lets
        // through broadcasts that carry CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(host.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                broadcasts.add(intent.getAction().substring((PREFIX + "AudioCache.broadcast.").length()));
            }
        }, filter);
        cache = host.service(AudioCacheService.class);
        // Every test starts bound to audio_cache.dat, the same name savedMap later reads back from
        // disk.
        cache.changeFile("audio_cache.dat");
        host.settle();
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        host.close();
    }

    private String address(final String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Starts the service with one action and the FROM_URI extra, then settles so the download and
     * its broadcasts finish before any assertion.
     */
    private void command(final String action, final String uri) {
        host.app.startService(new Intent(PREFIX + "AudioCache.action." + action, null, host.app, AudioCacheService.class)
                .putExtra(PREFIX + "extra.FROM_URI", uri));
        host.settle();
    }

    /**
     * Reads a new AudioCacheMap from the named file, showing what was persisted rather than the
     * service's memory.
     */
    private AudioCacheMap savedMap(final String fileName) throws Exception {
        final AudioCacheMap map = new AudioCacheMap();
        map.load(host.app, fileName, new CancelFlag());
        return map;
    }

    @Test
    public void aDownloadLandsInTheCacheIsSavedAndAutoplays() throws Exception {
        final Intent autoplay = new Intent("autoplay");
        // Asks for autoplay with a PendingIntent for a broadcast whose action is autoplay.
        host.app.startService(new Intent(PREFIX + "AudioCache.action.DOWNLOAD", null, host.app, AudioCacheService.class)
                .putExtra(PREFIX + "extra.FROM_URI", address("/song.ogg"))
                .putExtra(PREFIX + "extra.AUTOPLAY", true)
                .putExtra(PREFIX + "extra.AUTOPLAY_INTENT", PendingIntent.getBroadcast(host.app, 0, autoplay, 0)));
        host.settle();
        final File file = new File(cache.getFilePath(address("/song.ogg")));
        assertEquals(new File(cache.getCacheFolder()), file.getParentFile());
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
        assertEquals(CacheItem.CacheState.DOWNLOADED, savedMap("audio_cache.dat").getStatus(address("/song.ogg")));
        assertTrue(savedMap("audio_cache.dat").isCached(address("/song.ogg")));
        // Only the last two broadcasts are compared, so earlier ones from setup don't matter;
        // DOWNLOADED must come before SAVED.
        assertEquals(List.of("DOWNLOADED", "SAVED"), broadcasts.subList(broadcasts.size() - 2, broadcasts.size()));
        // The PendingIntent broadcast goes through the application, not LocalBroadcastManager, so
        // it is the first entry in the application's broadcast list.
        assertEquals("autoplay", shadowOf(host.app).getBroadcastIntents().get(0).getAction());

        // A second request for the same address must answer ALREADY_IN_CACHE without a new server
        // hit and leave the service out of the foreground.
        command("DOWNLOAD", address("/song.ogg"));
        assertEquals("ALREADY_IN_CACHE", broadcasts.get(broadcasts.size() - 1));
        assertEquals(1, songRequests.get());
        assertTrue(shadowOf(cache).isForegroundStopped());
    }

    @Test
    public void aCancelledDownloadKeepsNoFile() {
        // The cancel comes before settle, so the slow transfer is stopped partway; neither the
        // final file nor the temp file may remain.
        cache.downloadFile(address("/slow.ogg"), false, false, null);
        cache.cancelDownload(address("/slow.ogg"));
        host.settle();
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getItem(address("/slow.ogg")).state);
        assertFalse(new File(cache.getFilePath(address("/slow.ogg"))).exists());
        assertFalse(new File(cache.getTempPath(address("/slow.ogg"))).exists());
    }

    @Test
    public void anHtmlAnswerEndsInError() {
        // The server answers 200 but with text/html; the test expects ERROR, an ERROR broadcast
        // and no file.
        command("DOWNLOAD", address("/page.html"));
        assertEquals(CacheItem.CacheState.ERROR, cache.getItem(address("/page.html")).state);
        assertTrue(broadcasts.contains("ERROR"));
        assertFalse(new File(cache.getFilePath(address("/page.html"))).exists());
    }

    @Test
    public void deleteRemovesTheFileAndTheEntry() {
        command("DOWNLOAD", address("/song.ogg"));
        final File file = new File(cache.getFilePath(address("/song.ogg")));
        command("DELETE", address("/song.ogg"));
        assertFalse(file.exists());
        assertFalse(cache.isCached(address("/song.ogg")));
        assertEquals("DELETED", broadcasts.get(broadcasts.size() - 1));
    }

    @Test
    public void aDownloadForAnotherCacheFileIsRecordedThere() throws Exception {
        // The cache switches to other_cache.dat before the download settles. The finished item
        // must land in audio_cache.dat, which was current when the download began, and not in the
        // new file.
        cache.downloadFile(address("/song.ogg"), false, false, null);
        cache.changeFile("other_cache.dat");
        host.settle();
        assertFalse(cache.hasFile(address("/song.ogg")));
        final AudioCacheMap first = savedMap("audio_cache.dat");
        assertEquals(CacheItem.CacheState.DOWNLOADED, first.getStatus(address("/song.ogg")));
        assertTrue(new File(first.getFilePath(address("/song.ogg"))).exists());
    }

    @Test
    public void itemsKnownBeforeTheFirstFileJoinIt() {
        // Destroying and dropping the service makes host.service build a new one that has no file
        // yet. setSaved then runs before changeFile, to check that the early item joins
        // first_cache.dat.
        cache.onDestroy();
        host.services.remove(AudioCacheService.class);
        cache = host.service(AudioCacheService.class);
        cache.setSaved("http://example.invalid/early.ogg", true);
        cache.changeFile("first_cache.dat");
        host.settle();
        assertTrue(cache.hasFile("http://example.invalid/early.ogg"));
    }

    @Test
    public void theMapIsLoadedAgainAndAMergeFileIsMergedAndDeleted() throws Exception {
        command("DOWNLOAD", address("/song.ogg"));
        final AudioCacheMap extra = new AudioCacheMap();
        extra.setSaved("http://example.invalid/kept.ogg", true);
        // The merge file is written directly through AudioCacheMap, without the service.
        extra.save(host.app, "extra_cache.dat", new CancelFlag());
        cache.onDestroy();
        host.services.remove(AudioCacheService.class);

        // A new service loading audio_cache.dat must still know the earlier download. loadForMerge
        // then adds the other file's items, keeps the existing ones and deletes that file.
        cache = host.service(AudioCacheService.class);
        cache.changeFile("audio_cache.dat");
        host.settle();
        assertTrue(cache.isCached(address("/song.ogg")));
        cache.loadForMerge("extra_cache.dat");
        host.settle();
        assertTrue(cache.isCached("http://example.invalid/kept.ogg"));
        assertTrue(cache.isCached(address("/song.ogg")));
        assertFalse(host.app.getFileStreamPath("extra_cache.dat").exists());
    }
}

