package com.ixlerel.dev904880.app1369484;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Finds the views a screen's layout names in its binding.
 */
public interface BindingViews {
    /**
     * Each finder receives the binding of the screen's inflated layout and returns one view from
     * it.
     */
    View findPrimaryView(ViewDataBinding binding);

    View findContentView(ViewDataBinding binding);

    View findContainerView(ViewDataBinding binding);
}
