package com.ixlerel.dev904880.app1369484;

/**
 * Asks a running task to stop and reports whether that was asked.
 */
public interface TaskControl {
    void requestCancel();
    boolean isCancelRequested();
}
