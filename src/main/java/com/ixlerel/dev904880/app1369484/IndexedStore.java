/*
 * Get and set access to StoredItem values by integer index.
 */
package com.ixlerel.dev904880.app1369484;

public interface IndexedStore {
    StoredItem get(final int index);
    void set(final int index, final StoredItem value);
}
