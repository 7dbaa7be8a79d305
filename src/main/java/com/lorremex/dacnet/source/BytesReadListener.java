package com.lorremex.dacnet.source;

/**
 * The BytesReadListener provides a method for receiving notifications when
 * an number of bytes have been read from the input.
 */
public interface BytesReadListener {
    
    /**
     * Receive notification that an amount of bytes have been read.
     * 
     * @param bytesRead The number of bytes read
     */
    void bytesRead(int bytesRead);
}
