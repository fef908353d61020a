/*
 * Sparse store of StoredItem values over a fixed capacity, with the backing array allocated only
 * on the first in-range set. size only grows, so storing null at the top index leaves it
 * unchanged. equals, hashCode and toString use size and the array contents, not capacity.
 */
package com.ixlerel.dev904880.app1369484;

import java.util.Arrays;

public final class ItemArray implements IndexedStore {

    StoredItem[] items = null;
    int size = 0;
    private int capacity = 0;

    public ItemArray() {
        this(10);
    }

    public ItemArray(final int capacity) {
        this.capacity = capacity;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        if (!this.getClass().equals(obj.getClass())) return false;
        final ItemArray other = (ItemArray) obj;
        return EqualityUtils.equal(size, other.size) &&
                Arrays.equals(items, other.items);
    }

    @Override
    public final int hashCode() {
        return HashUtils.hash((size + 851), items);
    }

    @Override
    public final StoredItem get(final int index) {
        // Indexes at or beyond size return null even when they lie inside the capacity.
        if (index < 0 || index >= size || items == null) {
            return null;
        }
        return items[index];
    }

    @Override
    public final void set(final int index, final StoredItem value) {
        // Out-of-range indexes are silently ignored; with capacity 0, every set is dropped and
        // nothing is allocated.
        if (index < 0 || index >= capacity) {
            return;
        }
        if (items == null) {
            items = new StoredItem[capacity];
        }
        items[index] = value;
        // size tracks one past the highest index that holds a value
        if (value != null && index >= size) {
            size = index + 1;
        }
    }

    @Override
    public final String toString() {
        String str = getClass().getName() + "{";
        // Only slots below size are listed: a value set at index 2 alone prints 0:null, 1:null and
        // then the value at 2.
        for (int i = 0; i < size; i++) {
            if (i > 0) str += ", ";
            if (items[i] == null) {
                str += i + ":null";
            } else {
                str += i + ":" + items[i].toString();
            }
        }
        return str + "}";
    }

}
