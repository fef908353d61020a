/*
 * Reports whether the bit with value 8 is set in flags.
 */
package com.ixlerel.dev904880.app1369484;

public final class FlagUtils {
    public static boolean hasFlagBit(final int flags) {
        return (flags & 8) != 0;
    }
}
