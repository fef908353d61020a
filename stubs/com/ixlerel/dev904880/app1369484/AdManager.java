package com.ixlerel.dev904880.app1369484;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: it loads and shows no ad, and leaves
 * the ad container empty.
 */
public final class AdManager {
    private AdManager() {
    }

    public static void loadBanner(final Activity activity, final LinearLayout container) {
    }

    public static void onActivityRestart() {
    }
}
