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
                final int count = layout.getChildCount();
                // The set starts empty and is rebuilt from the layout's current state, so applying
                // it changes only the ratio.
                constraintSet.mConstraints.clear();
                for (int i = 0; i < count; i++) {
                    final View view2 = layout.getChildAt(i);
                    final ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) view2.getLayoutParams();
                    final int id = view2.getId();
                    // applyTo matches constraints by view id, so a child without an id cannot be
                    // captured.
                    if (id == View.NO_ID) {
                        throw new RuntimeException("All children of ConstraintLayout must have ids to use ConstraintSet");
                    }
                    if (!constraintSet.mConstraints.containsKey(id)) {
                        final ConstraintSet.Constraint constraint = new ConstraintSet.Constraint();
                        constraintSet.mConstraints.put(id, constraint);
                    }
                    final ConstraintSet.Constraint constraint = constraintSet.mConstraints.get(id);
                    constraint.fillFrom(id, param);
                    constraint.visibility = view2.getVisibility();
                    if (Build.VERSION.SDK_INT >= 17) {
                        constraint.alpha = view2.getAlpha();
                        constraint.rotation = view2.getRotation();
                        constraint.rotationX = view2.getRotationX();
                        constraint.rotationY = view2.getRotationY();
                        constraint.scaleX = view2.getScaleX();
                        constraint.scaleY = view2.getScaleY();
                        final float pivotX = view2.getPivotX();
                        final float pivotY = view2.getPivotY();
                        // A pivot of (0,0) is not copied and is left at the constraint default.
                        if ((pivotX != 0) || (pivotY != 0)) {
                            constraint.transformPivotX = pivotX;
                            constraint.transformPivotY = pivotY;
                        }
                        constraint.translationX = view2.getTranslationX();
                        constraint.translationY = view2.getTranslationY();
                        if (Build.VERSION.SDK_INT >= 21) {
                            constraint.translationZ = view2.getTranslationZ();
                            // Elevation is copied only when the constraint asks for it.
                            if (constraint.applyElevation) {
                                constraint.elevation = view2.getElevation();
                            }
                        }
                    }
                }

                final int id = view.getId();
                // A view id not yet in the set gets a fresh constraint so the ratio can still be
                // stored.
                if (!constraintSet.mConstraints.containsKey(id)) {
                    final ConstraintSet.Constraint constraint = new ConstraintSet.Constraint();
                    constraintSet.mConstraints.put(id, constraint);
                }
                constraintSet.mConstraints.get(id).dimensionRatio = dimensionRatio;
                constraintSet.applyTo(layout);
            }
        }
    }
}
