/*
 * Callbacks for an instrument's switches into setup mode and into acquisition mode, each with one
 * boolean flag.
 */
package com.lorremex.shared.listener;

public interface DeviceListener {

    /**
     * Notifies that the instrument has entered setup mode.
     */
    void enteredSetupMode(boolean stoppedAcquisition);

    /**
     * Notifies that the instrument has entered acquisition mode.
     */
    void enteredAcquireMode(boolean startedAcquisition);

}
