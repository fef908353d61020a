/*
 * Looks up the app's label resource through its ApplicationInfo and turns a string resource id
 * into text.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.Context;

/**
 * The app's own name.
 */
public final class AppInfo {
    private AppInfo() {
    }

    public static int getAppNameRes(final Context context) {
        return context.getApplicationInfo().labelRes;
    }

    public static String getAppName(final Context context, final int nameRes) {
        return context.getString(nameRes);
    }
}
