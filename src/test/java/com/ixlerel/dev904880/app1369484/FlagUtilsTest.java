/*
 * 12 is binary 1100, so the bit worth 8 is set; 4 is 0100, so it is not.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FlagUtilsTest {
    @Test
    public void testsBitThree() {
        assertTrue(FlagUtils.hasFlagBit(12));
        assertFalse(FlagUtils.hasFlagBit(4));
    }
}
