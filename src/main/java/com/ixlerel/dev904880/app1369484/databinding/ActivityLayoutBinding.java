/*
 * Looks up three views once in the constructor and exposes them as final fields. The binding
 * callbacks all do nothing or return false, so nothing is observed or refreshed after inflation.
 * Instances come from inflate.
 */
package com.ixlerel.dev904880.app1369484.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;

import com.ixlerel.dev904880.app1369484.R;

/**
 * The binding of layout activity_layout, written by hand as data binding would generate it: the
 * layout has no variables, so it only holds the views with ids.
 */
public class ActivityLayoutBinding extends ViewDataBinding {
    public final View primaryView;
    public final View contentView;
    public final View containerView;

    protected ActivityLayoutBinding(final DataBindingComponent bindingComponent, final View root) {
        // The last argument is the count of observed local fields; 0 fits with onFieldChange
        // always returning false.
        super(bindingComponent, root, 0);
        // findViewById gives null when the layout has no view with that id, so any of these fields
        // can be null.
        primaryView = root.findViewById(R.id.primary_view);
        contentView = root.findViewById(R.id.content_view);
        containerView = root.findViewById(R.id.container_view);
    }

    public static ActivityLayoutBinding inflate(final LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must add the root to a window or
        // container itself.
        return new ActivityLayoutBinding(null, inflater.inflate(R.layout.activity_layout, null, false));
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    /**
     * Rejects every variable id, because the layout declares none.
     */
    @Override
    public boolean setVariable(final int variableId, final Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
