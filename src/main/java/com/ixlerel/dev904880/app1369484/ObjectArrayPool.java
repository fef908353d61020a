package com.ixlerel.dev904880.app1369484;

import android.support.v7.widget.RecyclerView;

/**
 * Pool of ItemArray objects, each created with poolSize (10, ItemArray's default) as its capacity.
 */
public final class ObjectArrayPool extends ObjectPool {

    private int poolSize = 10;
    public RecyclerView.AdapterDataObserver observer;

    @Override
    protected final Object[] newArray(final int size) {
        return new ItemArray[size];
    }

    @Override
    protected final Object create() {
        return new ItemArray(this.poolSize);
    }

    @Override
    protected final void reset(final Object obj) {
        final ItemArray itemArray = (ItemArray) obj;
        // clear the used slots so the array can be handed out again
        if (itemArray.items != null) {
            // Counting size down to 0 nulls out every used slot, so the reused array keeps no
            // references and reads as empty.
            while (itemArray.size > 0) {
                itemArray.items[--itemArray.size] = null;
            }
        }
    }

}
