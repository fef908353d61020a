package com.ixlerel.dev904880.app1369484;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the platform's part for the app under Robolectric: runs the services that the app starts
 * and binds, one instance per class, tells MediaPlayer how long each shipped sound file is, keeps
 * the media store, mounts the storage and serves the live stream.
 */
final class Host implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * The live stream that the screens' track arrays name.
     */
    final ShoutcastServer radio = new ShoutcastServer(8765, "Evening news", 32, 128);
    private final Map<Long, String> assetsByOffset = new HashMap<>();
    private final Map<DataSource, Integer> durations = new HashMap<>();
    final MediaStoreStandIn mediaStore;
    private int startId;

    Host() throws IOException {
        // Each run starts as a new process would, without the static state of an earlier one.
        for (final Field field : new Field[] {fieldOf(LocalBroadcastManager.class, "mInstance"), fieldOf(AudioCacheService.class, "cacheMaps")}) {
            try {
                field.set(null, null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        describeAssets("");
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset:" + assetsByOffset.get(offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durations.getOrDefault(source, 60000), 0));
        bindable(AudioService.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private void describeAssets(final String folder) throws IOException {
        for (final String name : app.getAssets().list(folder)) {
            final String path = folder.isEmpty() ? name : folder + "/" + name;
            if (name.endsWith(".ogg")) {
                try (AssetFileDescriptor fd = app.getAssets().openFd(path)) {
                    assetsByOffset.put(fd.getStartOffset(), path);
                    durations.put(DataSource.toDataSource("asset:" + path), durationOf(path));
                    try (InputStream in = app.getAssets().open(path)) {
                        describeTags(DataSource.toDataSource("asset:" + path), in.readAllBytes());
                    }
                }
            } else if (app.getAssets().list(path).length > 0) {
                describeAssets(path);
            }
        }
    }

    /**
     * An Ogg Vorbis file's length: the last page's sample position over the sample rate.
     */
    private int durationOf(final String path) throws IOException {
        try (InputStream in = app.getAssets().open(path)) {
            final byte[] data = in.readAllBytes();
            final int rate = readInt(data, 40);
            for (int i = data.length - 4; i >= 0; i--) {
                if (data[i] == 'O' && data[i + 1] == 'g' && data[i + 2] == 'g' && data[i + 3] == 'S') {
                    long granule = 0;
                    for (int b = 7; b >= 0; b--) {
                        granule = granule << 8 | (data[i + 6 + b] & 0xff);
                    }
                    return (int) (granule * 1000 / rate);
                }
            }
        }
        throw new IOException("Not an Ogg file: " + path);
    }

    /**
     * Tells MediaMetadataRetriever the tags in an Ogg Vorbis file's comment header.
     */
    void describeTags(final DataSource source, final byte[] data) {
        final String text = new String(data, StandardCharsets.ISO_8859_1);
        int at = text.indexOf("\u0003vorbis") + 7;
        at += 4 + readInt(data, at);
        final int count = readInt(data, at);
        at += 4;
        for (int i = 0; i < count; i++) {
            final int length = readInt(data, at);
            final String[] comment = new String(data, at + 4, length, StandardCharsets.UTF_8).split("=", 2);
            at += 4 + length;
            final Integer key = TAG_KEYS.get(comment[0].toUpperCase(java.util.Locale.US));
            if (key != null) {
                ShadowMediaMetadataRetriever.addMetadata(source, key, comment[1]);
            }
        }
    }

    private static final Map<String, Integer> TAG_KEYS = Map.of("TITLE", MediaMetadataRetriever.METADATA_KEY_TITLE,
            "ARTIST", MediaMetadataRetriever.METADATA_KEY_ARTIST, "ALBUM", MediaMetadataRetriever.METADATA_KEY_ALBUM,
            "DATE", MediaMetadataRetriever.METADATA_KEY_YEAR, "GENRE", MediaMetadataRetriever.METADATA_KEY_GENRE);

    private static int readInt(final byte[] data, final int at) {
        return (data[at] & 0xff) | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16 | (data[at + 3] & 0xff) << 24;
    }

    private static Field fieldOf(final Class<?> type, final String name) {
        try {
            final Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws IOException {
        radio.close();
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T service(final Class<T> type) {
        return (T) services.computeIfAbsent(type, c -> Robolectric.buildService((Class<T>) c).create().get());
    }

    void bindable(final Class<? extends Service> type) {
        final Service service = service(type);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    <T extends Activity> ActivityController<T> launch(final Class<T> screen) {
        final ActivityController<T> controller = Robolectric.buildActivity(screen,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        settle();
        return controller;
    }

    /**
     * Delivers what the app has posted and started until nothing is left.
     */
    void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            final Set<Looper> workers = new LinkedHashSet<>();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null) {
                return;
            }
            for (; next != null; next = shadowOf(app).getNextStartedService()) {
                try {
                    final Service service = service(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class));
                    service.onStartCommand(next, 0, ++startId);
                    if (service instanceof IntentService) {
                        workers.add((Looper) fieldOf(IntentService.class, "mServiceLooper").get(service));
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            // A worker has handled its intents once a later message reaches it.
            for (final Looper worker : workers) {
                final CountDownLatch handled = new CountDownLatch(1);
                new Handler(worker).post(handled::countDown);
                try {
                    handled.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("The app keeps starting services");
    }
}
