package com.ixlerel.dev904880.app1369484;

import java.util.Arrays;

/**
 * Hash codes that agree with Arrays.equals.
 */
public final class HashUtils {
    private HashUtils() {
    }

    /**
     * Combines a seed with the hash of the array's contents.
     */
    public static int hash(final int seed, final Object[] values) {
        // Arrays.hashCode gives 0 for a null array, so hash(7, null) is 217.
        return 31 * seed + Arrays.hashCode(values);
    }
}
