package com.ixlerel.dev904880.app1369484;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Removes a view from its parent once its animation has ended.
 */
public final class ViewRemovingListener implements Animation.AnimationListener {
    private final View view;

    public ViewRemovingListener(final View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Posted: the parent may still be drawing the view when the animation ends.
        view.post(new Runnable() {
            @Override
            public void run() {
                // A view already removed, or never attached, is skipped, so a second end callback
                // does nothing.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            }
        });
    }
}
