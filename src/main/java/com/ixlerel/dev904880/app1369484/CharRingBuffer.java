/*
 * Fixed-size circular character buffer whose capacity is rounded up to a power of two, so
 * positions wrap with a bitwise mask instead of a modulo. head marks the first character and count
 * the number stored; the last one sits at (head + count - 1) & mask. Adding at either end of a
 * full buffer overwrites the character at the opposite end instead of growing, so endsWith always
 * checks the most recent characters.
 */
package com.ixlerel.dev904880.app1369484;

import java.util.NoSuchElementException;

public final class CharRingBuffer {

    private final char[] buffer;
    private int head;
    private int mask;
    int count;

    private static int findNextPositivePowerOfTwo(final int value) {
        // Smallest power of two not below value: 5 gives 1 << (32 - 29) = 8, since 4 has 29
        // leading zeros. 8 also gives 8, because 7 has 29 leading zeros too.
        return 1 << (Integer.SIZE - Integer.numberOfLeadingZeros(value - 1));
    }

    public CharRingBuffer(final int bufferSize) {
        // capacity is a power of two, at least 4
        buffer = new char[bufferSize >= 4 ? findNextPositivePowerOfTwo(bufferSize) : 4];
        // With a power-of-two length, index & mask equals index modulo length, even for head - 1 =
        // -1, which becomes 7 when the capacity is 8.
        mask = buffer.length - 1;
    }

    public final int remainingCapacity() {
        return buffer.length - count;
    }

    public final boolean endsWith(final char[] value) {
        // A value longer than the stored run never matches; an empty value always matches.
        if (this.count >= value.length) {
            final int valueLen = value.length;
            // Start of the suffix: with capacity 8, head 6, count 5 and a value of length 3, this
            // is 8, which the mask wraps to slot 0.
            final int valueOffset = this.head + (this.count - value.length);
            for (int i = 0; i < valueLen; i++) {
                if (buffer[(valueOffset + i) & mask] != value[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Same check as the char[] overload, reading the value through charAt.
     */
    public final boolean endsWith(final CharSequence value) {
        if (this.count >= value.length()) {
            final int valueLen = value.length();
            final int valueOffset = this.head + (this.count - value.length());
            for (int i = 0; i < valueLen; i++) {
                if (buffer[(valueOffset + i) & mask] != value.charAt(i)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void addFirst(final char value) {
        // Steps head back one slot; on a full buffer this overwrites the last character and count
        // stays at capacity.
        head = (head - 1) & mask;
        buffer[head] = value;
        if (count != buffer.length) {
            count++;
        }
    }

    public final char removeFirst() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        final char value = buffer[head];
        head = (head + 1) & mask;
        count--;
        return value;
    }

    public final char peekFirst() {
        if (count == 0) {
            // An empty buffer yields char 0 instead of throwing, so a stored 0 looks the same as
            // emptiness.
            return 0;
        }
        return buffer[head];
    }

    public final char peekLast() {
        if (count == 0) {
            return 0;
        }
        return buffer[(head + count - 1) & mask];
    }

    @Override
    public final String toString() {
        final char[] chars = new char[count];
        if (count > 0) {
            // tail is one past the last character; it equals head when the buffer is full.
            final int tail = (head + count) & mask;
            if (head < tail) {
                System.arraycopy(buffer, head, chars, 0, count);
            } else if (head == 0) {
                System.arraycopy(buffer, 0, chars, 0, count);
            } else if (head >= tail) {
                final int lengthFirstPart = buffer.length - head;
                System.arraycopy(buffer, head, chars, 0, lengthFirstPart);
                System.arraycopy(buffer, 0, chars, lengthFirstPart, tail);
            }
        }
        return new String(chars);
    }

    public final boolean addLast(final char value) {
        final int pos = (head + count) & mask;
        buffer[pos] = value;
        // When full, the new character took the oldest one's slot, so head advances instead of
        // count.
        if (this.count == this.buffer.length) {
            head = (head + 1) & mask;
        } else {
            count++;
        }
        return true;
    }
}
