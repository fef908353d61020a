package com.ixlerel.dev904880.app1369484;

/**
 * A cancel request that one thread makes and another checks.
 */
public final class CancelFlag implements TaskControl {
    /**
     * Volatile, so a request made on one thread is seen by the checking thread without locking.
     */
    private volatile boolean cancelRequested;

    @Override
    public void requestCancel() {
        cancelRequested = true;
    }

    @Override
    public boolean isCancelRequested() {
        return cancelRequested;
    }
}
