package com.ixlerel.dev904880.app1369484;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

/**
 * Reads colours and styles from the current theme.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /**
     * The resource a theme attribute points at, or 0.
     */
    public static int getResourceId(final Context context, final int attr) {
        final TypedValue value = new TypedValue();
        // Gives 0 when the theme lacks the attribute, or when the attribute holds a plain value
        // and not a resource.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static TypedArray obtainStyle(final Context context, final int styleId) {
        // Index 0 is the primary text colour and 1 the secondary. The getters below depend on this
        // order. The caller must recycle the array.
        return context.obtainStyledAttributes(styleId, new int[] {android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
    }

    public static int getTextColor(final TypedArray style) {
        // Opaque black when the style sets no primary colour.
        return style.getColor(0, 0xff000000);
    }

    public static int getSecondaryTextColor(final TypedArray style, final int fallback) {
        return style.getColor(1, fallback);
    }

    public static int getColor(final Context context, final int attr) {
        final TypedValue value = new TypedValue();
        // The result is ignored, so an attribute missing from the theme yields 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * Whether grids choose their column count from their width.
     */
    public static boolean useAdaptiveColumns(final Context context) {
        return context.getResources().getBoolean(R.bool.use_adaptive_columns);
    }

    /**
     * The width, in pixels, that a grid's base column count is designed for.
     */
    public static int getReferenceWidth(final Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_reference_width);
    }
}
