package com.ixlerel.dev904880.app1369484;

/**
 * Keeps objects for reuse: acquire hands out a kept one or a new one from create(), release resets
 * an object and keeps it while there is room.
 */
public abstract class ObjectPool {
    private Object[] pool;
    private int count;

    protected abstract Object[] newArray(int size);

    protected abstract Object create();

    protected abstract void reset(Object obj);

    public Object acquire() {
        if (count == 0) {
            return create();
        }
        // The last object released is handed out first; its slot is cleared so the pool keeps no
        // reference to an object in use.
        final Object obj = pool[--count];
        pool[count] = null;
        return obj;
    }

    public void release(final Object obj) {
        reset(obj);
        if (pool == null) {
            // Created on the first release; at most ten objects are kept, and any more are reset
            // and then dropped.
            pool = newArray(10);
        }
        if (count < pool.length) {
            pool[count++] = obj;
        }
    }
}
