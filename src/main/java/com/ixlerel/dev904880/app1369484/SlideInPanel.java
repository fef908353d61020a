/*
 * Base for panels that a subclass describes through a layout resource, a view setup hook and an
 * isAnimated flag. show inflates that layout, lets the subclass set it up and adds it to the given
 * parent. For the top and bottom positions with auto-hide enabled, it also schedules a 500 ms
 * slide-out to start 20 seconds later, with a ViewRemovingListener attached. It returns true only
 * when a view was added.
 */
package com.ixlerel.dev904880.app1369484;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideInPanel {
    boolean enabled = false;
    boolean visible = false;
    PanelHost animationHost = null;

    public boolean show(final Activity activity, final ViewGroup parentLayout, final int showAnimationType) {
        if (activity == null || parentLayout == null) {
            return false;
        }
        final LayoutInflater inflater = activity.getLayoutInflater();
        final int layoutRes = getLayoutRes();
        View view = null;
        // A view is inflated only when isAnimated() is true; otherwise show adds nothing and
        // returns false.
        if (isAnimated() && inflater != null) {
            // Inflated with a null root, so the XML root's layout params are not used and addView
            // supplies defaults.
            view = inflater.inflate(layoutRes, null);
            if (view != null) {
                // setupView's boolean result is not checked; the view is added either way.
                setupView(activity, view);
            }
        }
        if (view != null) {
            parentLayout.addView(view);
            switch (showAnimationType) {
                case PanelSettings.Position.BOTTOM:
                    if (PanelSettings.AutoHide.isEnabled(activity)) {
                        final Handler handler = new Handler();
                        // Moves the view from its place down by one full own height, so it leaves
                        // through the bottom edge, with accelerating speed.
                        final TranslateAnimation slideDownAnim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 1.0f);
                        slideDownAnim.setDuration(500);
                        slideDownAnim.setInterpolator(new AccelerateInterpolator(1.0f));
                        slideDownAnim.setAnimationListener(new ViewRemovingListener(view));
                        // The Handler binds to the calling thread's looper, so show must run on a
                        // looper thread such as the UI thread.
                        handler.postDelayed(new DelayedAnimationStarter(view, slideDownAnim), 20000);
                    }
                    break;
                case PanelSettings.Position.TOP:
                    if (PanelSettings.AutoHide.isEnabled(activity)) {
                        final Handler handler = new Handler();
                        // Same as the bottom case, but moving up by the view's own height and out
                        // through the top.
                        final TranslateAnimation slideToTopAnim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, 0f,
                                Animation.RELATIVE_TO_SELF, -1.0f);
                        slideToTopAnim.setDuration(500);
                        slideToTopAnim.setInterpolator(new AccelerateInterpolator(1.0f));
                        slideToTopAnim.setAnimationListener(new ViewRemovingListener(view));
                        handler.postDelayed(new DelayedAnimationStarter(view, slideToTopAnim), 20000);
                    }
                    break;
                // Any other position leaves the view in place with no automatic hide.
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    protected abstract int getLayoutRes();
    protected abstract boolean setupView(final Activity activity, final View view);
    protected abstract boolean isAnimated();
    /**
     * Optional hook with an empty default; show does not call it.
     */
    protected void onAttach(final Activity activity) {}
}
