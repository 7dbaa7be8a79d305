/*
 * Checks the byte ring buffer used by the telemetry source. Adding and taking bytes shows its
 * capacity, wrap-around and the -1 answer when empty. Look-ahead with nextByte, copyBytes, and
 * putting bytes back with ungetByteArray are shown to leave the stored bytes and their order
 * intact.
 */
package com.lorremex.dacnet.source;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The telemetry source caches the instrument's bytes in a CircularBuffer and looks ahead for frame
 * headers with nextByte() before it takes a frame out with getByteArray().
 */
class CircularBufferTest {

    @Test
    void holdsOneLessThanItsSizeAndWrapsAround() {
        // A size of 4 holds at most 3 bytes, so the fourth add returns false and the byte is
        // dropped.
        CircularBuffer buffer = new CircularBuffer(4);
        assertTrue(buffer.addByte((byte) 'a'));
        assertTrue(buffer.addByte((byte) 'b'));
        assertTrue(buffer.addByte((byte) 'c'));
        assertFalse(buffer.addByte((byte) 'd'), "a full buffer refuses the byte");
        assertEquals('a', buffer.getByte());
        assertEquals('b', buffer.getByte());
        // The two slots freed by reading a and b take d and e, past the end of the four-slot
        // array.
        assertTrue(buffer.addByte((byte) 'd'));
        assertTrue(buffer.addByte((byte) 'e'));
        assertEquals(3, buffer.size());
        assertArrayEquals("cde".getBytes(), buffer.getByteArray(3));
        assertEquals(-1, buffer.getByte(), "an empty buffer answers -1");
    }

    @Test
    void lookAheadDoesNotConsume() {
        CircularBuffer buffer = new CircularBuffer(16);
        for (byte b : "SAT1".getBytes()) {
            buffer.addByte(b);
        }
        // nextByte only moves a look-ahead position; size stays 4, and after resetBuffer,
        // copyBytes(3) reads SAT without removing it.
        assertEquals('S', buffer.nextByte());
        assertEquals('A', buffer.nextByte());
        assertEquals(4, buffer.size());
        buffer.resetBuffer();
        assertArrayEquals("SAT".getBytes(), buffer.copyBytes(3));
        byte[] taken = buffer.getByteArray(2);
        // The two bytes taken go back in front, so reading four bytes gives SAT1 again and the
        // buffer is then empty.
        buffer.ungetByteArray(taken);
        assertArrayEquals("SAT1".getBytes(), buffer.getByteArray(4));
        assertFalse(buffer.hasNext());
    }
}
