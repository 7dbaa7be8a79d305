/*
 * Receives per-source counts while data is acquired: one call for each frame, the running total of
 * lost bytes, and a notice when acquisition stops.
 */
package com.lorremex.shared.listener;

public interface FrameCountListener {

    /**
     * Called for each frame read from the source.
     */
    void sourceFrameCount(String sourceID, long frameCount, int frameLength);

    /**
     * Called with the running total of bytes not part of any frame.
     */
    void sourceLostByteCount(String sourceID, long totalLostBytes);

    void acquisitionStopped();

}
