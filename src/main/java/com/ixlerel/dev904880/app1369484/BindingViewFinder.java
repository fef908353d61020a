/*
 * Pulls the primary, content and container views out of a data binding, but only for an
 * ActivityLayoutBinding. Any other binding type makes each method return null.
 */
package com.ixlerel.dev904880.app1369484;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.ixlerel.dev904880.app1369484.databinding.ActivityLayoutBinding;

public final class BindingViewFinder implements BindingViews {
    @Override
    public final View findPrimaryView(final ViewDataBinding viewDataBinding) {
        // instanceof is false for null, so a null binding also returns null instead of throwing.
        if (viewDataBinding instanceof ActivityLayoutBinding) {
            return ((ActivityLayoutBinding) viewDataBinding).primaryView;
        }
        return null;
    }

    @Override
    public final View findContentView(final ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof ActivityLayoutBinding) {
            return ((ActivityLayoutBinding) viewDataBinding).contentView;
        }
        return null;
    }

    @Override
    public final View findContainerView(final ViewDataBinding viewDataBinding) {
        if (viewDataBinding instanceof ActivityLayoutBinding) {
            return ((ActivityLayoutBinding) viewDataBinding).containerView;
        }
        return null;
    }
}
