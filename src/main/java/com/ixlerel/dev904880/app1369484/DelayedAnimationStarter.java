/*
 * Holds one view and one animation so that starting it can be handed off as a Runnable; the
 * animation begins only when run is called, not at construction.
 */
package com.ixlerel.dev904880.app1369484;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts an animation on a view when run.
 */
public final class DelayedAnimationStarter implements Runnable {
    private final View view;
    private final Animation animation;

    public DelayedAnimationStarter(final View view, final Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
    }
}
