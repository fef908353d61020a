package com.ixlerel.dev904880.app1369484;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Runs the shared full-screen checks against this screen's rows, asset folder and playlist
 * manager.
 */
public class Audioplayer_1622381255_b6684dd6faTest extends FullScreenTest {
    @Override
    Class<? extends Activity> screenClass() {
        return Audioplayer_1622381255_b6684dd6fa.class;
    }

    @Override
    String[] titles() {
        // Order follows the screen's rows. Entries 1 and 2 also name the .ogg files under
        // folder(), and entry 3 is the live stream that the track info checks query.
        return new String[] {"Good evening", "buzz_high", "buzz_low", "Local radio"};
    }

    @Override
    String[] descriptions() {
        return new String[] {"A spoken evening greeting", "Square-wave buzzers", "Square-wave buzzers", "A live stream on this machine"};
    }

    @Override
    String folder() {
        return "buzzers";
    }

    @Override
    String album() {
        return "Buzzers";
    }

    @Override
    String managerPrefix() {
        return Audioplayer_1622381255_b6684dd6fa_PlaylistManager.getActionPrefix();
    }

    @Override
    Intent loadIntent(final Context context, final String file) {
        return Audioplayer_1622381255_b6684dd6fa_PlaylistManager.createLoadIntent(context, file);
    }
}
