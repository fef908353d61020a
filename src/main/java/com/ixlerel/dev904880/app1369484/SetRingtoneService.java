/*
 * Handles one request at a time on the IntentService worker. It copies the track into the public
 * folder for its sound type, then replaces any MediaStore row for that path with a new row flagged
 * for that type and sets the new URI as the system default. Any IOException or RuntimeException
 * along the way, a refused insert included, becomes an ERROR broadcast carrying the exception's
 * message. Success sends RINGTONE_SET with no extras.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a track into the public folder for a sound type, registers it with MediaStore and makes
 * it the default ringtone, notification sound or alarm sound; answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefix of the extra keys AUDIO_ITEM, AUDIO_FOLDER, RINGTONE_TYPE and ERROR_MESSAGE and of
     * the reply actions.
     */
    private static final String PREFIX = "com.ixlerel.dev904880.app1369484.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        final String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without a type, the request is handled as a ringtone.
        final int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        try {
            // A live stream has no file to copy, so it ends as ERROR with a message that names the
            // kind of sound.
            if (item == null || item.type.isLiveStream()) {
                throw new IOException(getString(R.string.unable_to_set_live_stream, getString(labelOf(type))));
            }
            final File target = copy(item, folder, type);
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
            // A null or empty title falls back to the copied file's name.
            values.put(MediaStore.MediaColumns.TITLE, item.title != null && item.title.length() > 0 ? item.title : target.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeTypeOf(target.getName()));
            // At most one of these three flags is true, matching the type, and the copy is never
            // flagged as music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // getContentUriForPath picks MediaStore's internal or external audio table from the
            // path.
            final Uri table = MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath());
            // A copy set before is registered anew.
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] {target.getAbsolutePath()});
            final Uri sound = getContentResolver().insert(table, values);
            if (sound == null) {
                throw new IOException("MediaStore refused " + target);
            }
            // Any RuntimeException thrown while writing the system default is caught below and
            // sent as ERROR.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            final Intent done = new Intent(PREFIX + "RINGTONE_SET");
            done.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(this).sendBroadcast(done);
        } catch (IOException | RuntimeException e) {
            final Intent error = new Intent(PREFIX + "ERROR");
            error.addCategory(Intent.CATEGORY_DEFAULT);
            // getMessage can be null, and then ERROR_MESSAGE is null too.
            error.putExtra(PREFIX + "ERROR_MESSAGE", e.getMessage());
            LocalBroadcastManager.getInstance(this).sendBroadcast(error);
        }
    }

    private File copy(final AudioItem item, final String folder, final int type) throws IOException {
        // Alarm and notification types get their own folders, and any other type, ringtone
        // included, goes to Ringtones.
        final File directory = Environment.getExternalStoragePublicDirectory(
                type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                        : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                        : Environment.DIRECTORY_RINGTONES);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException(getString(R.string.unable_to_set_no_external_storage, getString(labelOf(type))));
        }
        // The file name is the part of the uri after its last '/', so "sounds/rain.ogg" gives
        // "rain.ogg"; an earlier copy with that name is overwritten.
        final File target = new File(directory, item.uri.substring(item.uri.lastIndexOf('/') + 1));
        final InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        } else {
            // A track at a web address is copied from the audio cache.
            final AudioCacheMap cache = AudioCacheService.getMap("audio_cache.dat");
            in = new FileInputStream(item.isUrl() && cache != null ? cache.getFilePath(item.uri) : item.uri);
        }
        // Declaring the already open stream as a resource closes it even when creating the output
        // file fails.
        try (InputStream source = in; OutputStream out = new FileOutputStream(target)) {
            final byte[] buffer = new byte[16384];
            for (int n; (n = source.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return target;
    }

    private static int labelOf(final int type) {
        return type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound
                : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.ringtone;
    }

    private static String mimeTypeOf(final String name) {
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.US));
        return type != null ? type : "audio/*";
    }
}
