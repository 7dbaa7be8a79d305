package com.lorremex.viewer.listener;

import java.io.File;

/**
 * Told of the progress of a file data viewer while it reads a raw data file.
 */
public interface FrameCountListener {

    /**
     * A frame was synchronised; frameCount is the running total of frames from the source.
     */
    void sourceFrameCount(String sourceID, long frameCount, int frameLength);

    /**
     * Bytes that did not synchronise to a frame; totalBytes is the running total of the run.
     */
    void sourceLostByteCount(String sourceID, long totalBytes);

    /**
     * The acquisition from rawFile has stopped.
     */
    void acquisitionStopped(File rawFile);
}
