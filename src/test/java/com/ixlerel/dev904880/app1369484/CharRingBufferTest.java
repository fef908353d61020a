/*
 * Checks CharRingBuffer as a double-ended buffer of chars that drops from the opposite end when
 * full, together with suffix matching and removal from the front.
 */
package com.ixlerel.dev904880.app1369484;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.NoSuchElementException;
import org.junit.Test;

public class CharRingBufferTest {
    @Test
    public void bothEndsWrapAndOverwriteWhenFull() {
        final CharRingBuffer buffer = new CharRingBuffer(3);
        // A buffer built with 3 reports 4 free slots, and the sequence below holds four chars at
        // most.
        assertEquals(4, buffer.remainingCapacity());
        buffer.addLast('b');
        buffer.addLast('c');
        buffer.addFirst('a');
        assertEquals("abc", buffer.toString());
        assertEquals('a', buffer.peekFirst());
        assertEquals('c', buffer.peekLast());
        // With abc held, adding d fills the buffer and adding e drops a from the front, leaving
        // bcde.
        buffer.addLast('d');
        buffer.addLast('e');
        assertEquals("bcde", buffer.toString());
        // Adding at the front of the full buffer drops the last char instead, so bcde becomes
        // zbcd.
        buffer.addFirst('z');
        assertEquals("zbcd", buffer.toString());
        assertTrue(buffer.endsWith("cd"));
        assertTrue(buffer.endsWith(new char[] {'b', 'c', 'd'}));
        assertFalse(buffer.endsWith("bd"));
        // A suffix longer than the content never matches.
        assertFalse(buffer.endsWith("azbcd"));
        assertEquals('z', buffer.removeFirst());
        assertEquals("bcd", buffer.toString());
    }

    @Test(expected = NoSuchElementException.class)
    public void removingFromEmptyThrows() {
        final CharRingBuffer buffer = new CharRingBuffer(4);
        // peekFirst on an empty buffer returns 0, while removeFirst throws.
        assertEquals(0, buffer.peekFirst());
        buffer.removeFirst();
    }
}
