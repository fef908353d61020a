/*
 * Holds constants for a panel's top or bottom position and looks up the auto_hide_panels boolean
 * resource, which can differ per resource configuration.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;

/**
 * Where a slide-in panel shows and whether it hides itself.
 */
public final class PanelSettings {
    private PanelSettings() {
    }

    public static final class Position {
        public static final int TOP = 0;
        public static final int BOTTOM = 1;

        private Position() {
        }
    }

    public static final class AutoHide {
        private AutoHide() {
        }

        public static boolean isEnabled(final Context context) {
            // Read on each call, so the value follows the context's current resources.
            return context.getResources().getBoolean(R.bool.auto_hide_panels);
        }
    }
}
