/*
 * Declares a cancel call taking an interrupt flag and returning a boolean.
 */
package com.ixlerel.dev904880.app1369484;

public interface Cancellable {
    boolean cancel(final boolean mayInterruptIfRunning);
}
