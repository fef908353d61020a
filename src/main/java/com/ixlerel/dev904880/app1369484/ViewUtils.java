package com.ixlerel.dev904880.app1369484;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.view.ViewParent;

/**
 * View helpers that work across API levels.
 */
public final class ViewUtils {
    public static void setBackgroundCompat(final View view, final Drawable drawable) {
        // setBackground exists only from API 16, and older devices use the deprecated method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }
        else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Takes a view an sets its dimension ratio in the parent constraint layout if the view's parent is a constraint layout
     * @param view The view to set the dimension ratio on.
     * @param dimensionRatio The dimension ratio to be applied.
     */
    public static void setDimensionRatio(final View view, final String dimensionRatio) {
        if (dimensionRatio != null) {
            final ViewParent parent = view.getParent();
            // Nothing happens if the parent is not a ConstraintLayout or the ratio is null.
            if (parent instanceof ConstraintLayout) {
                final ConstraintLayout layout = (ConstraintLayout) parent;
                final ConstraintSet constraintSet = new ConstraintSet();
                // The set is rebuilt from the layout's current state, so applying it changes only
                // the ratio.
                constraintSet.clone(layout);
                constraintSet.setDimensionRatio(view.getId(), dimensionRatio);
                constraintSet.applyTo(layout);
            }
        }
    }
}
