/*
 * Runs every FullScreenTest check on the Audioplayer_1622379718_4271e77911 screen. It supplies the
 * four expected rows, the chimes asset folder, the Chimes album, and the load intent and action
 * prefix of that screen's playlist manager.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Audioplayer_1622379718_4271e77911Test extends FullScreenTest {
    @Override
    Class<? extends Activity> screenClass() {
        return Audioplayer_1622379718_4271e77911.class;
    }

    @Override
    String[] titles() {
        // Order matters: tests pick rows by index, and index 3 is the live stream.
        return new String[] {"Welcome", "chime_high", "chime_low", "Local radio"};
    }

    @Override
    String[] descriptions() {
        return new String[] {"A spoken welcome", "Two tones", "Two tones", "A live stream on this machine"};
    }

    @Override
    String folder() {
        return "chimes";
    }

    @Override
    String album() {
        return "Chimes";
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1622379718_4271e77911_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(final Context context, final String file) {
        return Audioplayer_1622379718_4271e77911_PlaylistManager.createLoadIntent(context, file);
    }
}
