package com.lorremex.shared.listener;

/**
 * Adds an abort notification to the serial device callbacks it extends.
 */
public interface SerialDeviceConnectListener extends SerialDeviceListener {


    /**
     * When attempts to (re)connect to an instrument are aborted
     * @param isAborted true if attempts are  aborted
     */

    void attemptAborted(boolean isAborted);

}
