package com.lorremex.dacnet.source;

/**
 * The CircularBuffer class implements a circular buffer. The circular buffer
 * is used for caching data coming from the instrument. The buffer has two main
 * pointers. One referred to as the writePtr, which refers to the element into
 * which data will write into. The other pointer, readPtr, refers to the element
 * from which data will read from. A third pointer, nextPtr, iterates over the
 * data without consuming it.
 * 
 * Three methods are used to read and write to the buffer:
 *      - addByte         : puts a single byte on the end of the buffer
 *      - getByte         : removes a byte from the head of the buffer
 *      - nextByte        : advances the pointer by one, loops at buffer end
 */
public class CircularBuffer {
    /**
     * Default size of the buffer if no size is specified.
     */
    private static final int DEF_BUF_SIZE = 2048;
    
    /**
     * One slot is always left empty, so readPtr == writePtr means empty and the buffer holds at
     * most bufferSize - 1 bytes.
     */
    private final int bufferSize;
    private final byte[] byteBuffer;
    // newest data in here
    private int writePtr;
    // used to pull out data
    private int readPtr;
    // iterates over data
    private int nextPtr;

    public CircularBuffer(int bufSize) {
        // check for invalid size parameter
        if (bufSize < 0) {
            // Zero is not replaced. Sizes 0 and 1 give a buffer that never holds data, because
            // addByte always reports full.
            bufSize = DEF_BUF_SIZE;
        }
        this.byteBuffer = new byte[bufSize];
        this.bufferSize = bufSize;
        writePtr = 0;
        readPtr = 0;
        nextPtr = 0;
    }
    
    /**
     * Adds a byte to the CircularBuffer.
     * 
     * @param value the data to add to the buffer
     * @return false if the buffer is full, true otherwise
     */
    public boolean addByte(byte value) {
        int next;
        if (writePtr >= (bufferSize - 1)) {
            next = 0;
        } else {
            next = writePtr + 1;
        }
        // Full when the write pointer would land on the read pointer. For example, with size 4,
        // the fourth add fails after three bytes are stored.
        if (next == readPtr) {
            // data loss,, buffer full
            return false;
        }
        byteBuffer[writePtr] = value;
        writePtr = next;
        return true;
    }
    
    /**
     * Gets up the next byte from the circular buffer, moves the read pointer
     * to the next byte in the buffer.
     * 
     * @return the next byte, -1 if no more data available
     */
    public int getByte() {
        int next;
        if (readPtr >= (bufferSize - 1)) {
            next = 0;
        } else {
            next = readPtr + 1;
        }
        if (readPtr == writePtr) {
            // no data available
            return (-1);
        }
        // The byte is sign-extended, so a stored 0xFF also returns -1. Callers must use size() to
        // tell it apart from an empty buffer.
        int returnValue = byteBuffer[readPtr];
        readPtr = next;
        // A read discards any lookahead done with nextByte.
        nextPtr = next;
        return returnValue;
    }
    
    /**
     * Takes the read pointer and decrements it by one.
     */
    public void ungetByte() {
        int next;
        // No bounds check is made. Stepping back past bytes already read makes size() count stale
        // contents.
        if (readPtr == 0) {
            next = bufferSize - 1;
        } else {
            next = readPtr - 1;
        }
        readPtr = next;
        nextPtr = next;
    }
    
    /**
     * Read an array of data from the buffer moving the readPointer to the end
     * of the array.
     * 
     * @param length the size of the array to read 
     * @return an array of bytes read from the buffer
     */
    public byte[] getByteArray(int length) {
        byte[] byteArray = new byte[length];
        for (int i = 0; i < length; i++) {
            // Once the buffer runs dry, the -1 results are stored as 0xFF bytes, and readPtr stays
            // at writePtr.
            byteArray[i] = (byte)getByte();
        }
        return byteArray;
    }
    
    /**
     * Moves the read pointer back the specified number of bytes.
     * 
     * @param byteArray the array of bytes the read pointer should be moved
     *                  back by
     */
    public void ungetByteArray(byte[] byteArray) {
        final int length = byteArray.length;
        for(int i = 0; i < length; i++){
            ungetByte();
        }
    }
    
    /**
     * Takes an Array of bytes from the circular buffer. This method does not
     * manipulate the readPointer. It only reads data directly from the buffer.
     * 
     * @param length The size of the array
     * @return an array of byte data read from the buffer
     */
    public byte[] copyBytes(int length) {
        byte[] byteArray = new byte[length];
        for (int i = 0; i < length; i++) {
            // wrap around at the end of the buffer
            byteArray[i] = (byte) byteBuffer[(readPtr + i) % bufferSize];
        }
        return byteArray;
    }
    
    /**
     * Gets up the next byte from the circular buffer, moves to the next byte 
     * in the buffer. Does not move the readPtr.
     * 
     * @return the next byte, -1 if no more data available
     */
    public int nextByte() {
        int next;
        if (nextPtr >= (bufferSize - 1)) {
            next = 0;
        } else {
            next = nextPtr + 1;
        }
        // Lookahead stops at the write pointer and never moves readPtr.
        if (nextPtr == writePtr) {
            // no data available
            return (-1);
        }
        int returnValue = byteBuffer[nextPtr];
        nextPtr = next;
        return returnValue;
    }
    
    /**
     * Size of the number of readable/valid elements in the buffer
     * 
     * @return the size as an integer
     */
    public int size() {
        if (writePtr >= readPtr) {
            return (writePtr - readPtr);
        }
        // Wrapped case. For example, size 8 with readPtr 6 and writePtr 2 gives 8 - 4 = 4 bytes
        // (indexes 6, 7, 0, 1).
        return (bufferSize - (readPtr - writePtr));
    }
    
    /**
     * Tell if there are more bytes based on the write pointer.
     * 
     * @return returns true if there are more bytes, false otherwise
     */
    public boolean hasNext() {
        return (nextPtr != writePtr);
    }
    
    /**
     * Get the current index
     * 
     * @return the current index
     */
    public int nextIndex() {
        return nextPtr;
    }
    
    /**
     * Reset the nextPtr to the readPtr
     */
    public void resetBuffer() {
        nextPtr = readPtr;
    }
    
    /**
     * Reset the nextPtr to an arbitrary location
     * @param start the index to set the nextPtr to
     */
    public void resetBuffer(int start) {
        // The start index is not validated. It must lie within 0 to bufferSize - 1 and within the
        // unread data.
        nextPtr = start;
    }
    
    public void clearBuffer() {
        // Only the pointers are reset. The old contents stay in the array but become unreadable.
        writePtr = 0;
        readPtr = 0;
        nextPtr = 0;
    }
}
