/*
 * Compares two references so that two nulls are equal and a null never equals a non-null.
 */
package com.ixlerel.dev904880.app1369484;

/**
 * Null-safe equality.
 */
public final class EqualityUtils {
    private EqualityUtils() {
    }

    public static boolean equal(final Object first, final Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
