package com.ixlerel.dev904880.app1369484;

/**
 * Starts a task and reports whether it is still running.
 */
public interface TaskControl {
    void execute();
    boolean isActive();
}
