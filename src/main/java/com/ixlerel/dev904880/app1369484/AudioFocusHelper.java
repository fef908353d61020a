/*
 * Wraps the system AudioManager to request and give up audio focus for the music stream, either
 * with a plain duration hint or with an AudioFocusRequest object. It also turns the framework's
 * focus-change codes into calls on an AudioFocusCallback. The helper registers itself as the
 * listener in requestFocus and abandonFocus, so the same instance must be used for both calls.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioFocusCallback callback = null;
    AudioManager audioManager = null;

    public AudioFocusHelper(final Context context, final AudioFocusCallback callback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    public final boolean requestFocus(final int durationHint) {
        // True only for a GRANTED result. This uses the listener-based API, with this object as
        // the listener.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint);
    }

    public final boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocusRequest(final AudioFocusRequest audioFocusRequest) {
        if (audioFocusRequest != null) {
            final int focusRequestResult = audioManager.requestAudioFocus(audioFocusRequest);
            // DELAYED counts as success: focus arrives later through the request's own listener,
            // so a true result does not mean playback may start now.
            if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED || focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_DELAYED) {
                return true;
            }
        }
        return false;
    }

    public final boolean abandonFocusRequest(final AudioFocusRequest audioFocusRequest) {
        // A null request returns false without calling the AudioManager.
        return audioFocusRequest != null &&
                (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocusRequest(audioFocusRequest));
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // Without a callback, every focus change is ignored.
        if (this.callback == null) {
            return;
        }

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                this.callback.onFocusGained();
                break;
            // Only the duck-able transient loss passes true; full and plain transient losses pass
            // false, and any other code is dropped.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                this.callback.onFocusLost(true);
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                this.callback.onFocusLost(false);
                break;
            default:
                break;
        }
    }
}
