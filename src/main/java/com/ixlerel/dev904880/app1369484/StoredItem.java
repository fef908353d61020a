package com.ixlerel.dev904880.app1369484;

/**
 * A value kept in an IndexedStore.
 */
public class StoredItem {
}
