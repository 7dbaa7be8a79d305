/*
 * Receives the course of data logging: start and stop, frame counts per destination, and elapsed
 * time.
 */
package com.lorremex.shared.listener;

public interface LogFileListener {

    void logStarted(String fileNamePrefix);

    void logStopped();

    void loggedFrameCount(String destinationId, long frameCount);

    void logDuration(long milliseconds);

}
