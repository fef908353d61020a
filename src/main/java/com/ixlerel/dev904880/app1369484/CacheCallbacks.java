/*
 * Groups the cache item listener, which receives a file path and cache state.
 */
package com.ixlerel.dev904880.app1369484;

public interface CacheCallbacks {
    interface CacheItemListener {
        public abstract void onCacheItemLoaded(String filePath, CacheItem.CacheState state);
    }
}
