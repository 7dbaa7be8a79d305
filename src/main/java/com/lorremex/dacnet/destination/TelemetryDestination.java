package com.lorremex.dacnet.destination;

import com.lorremex.dacnet.consumer.RawFrameConsumer;

/**
 * Base for frame destinations. It holds the routing identifier and the logging switch that
 * TCPDestination checks in acceptFrame.
 */
public abstract class TelemetryDestination implements RawFrameConsumer
{
    protected String identifier;
    protected boolean loggingEnabled;

    public TelemetryDestination(String identifier)
    {
        this.identifier = identifier;
        // New destinations start with logging off and ignore frames until it is enabled.
        loggingEnabled = false;
    }

    /**
     * Returns the identification string used in routing rules and error
     * messages.
     * 
     * @return the string identifier for the destination.
     */
    public String getIdentifier()
    {
        return identifier;
    }

    /**
     * Set whether the destination is to log incoming telemetry frames to it's
     * defined destination. Logging of telemetry takes place when a frame is
     * accepted and if logging is enabled.
     * 
     * @param isLoggingEnabled
     *            true will enable logging incoming frames
     */
    public synchronized void setLoggingEnabled(boolean isLoggingEnabled)
    {
        // Synchronized with loggingIsEnabled, so a change made on one thread is seen by the thread
        // that delivers frames.
        loggingEnabled = isLoggingEnabled;
    }

    /**
     * Determine if logging of telemetry frames is enabled.
     * 
     * @return true if incoming frames are to be logged
     */
    protected synchronized boolean loggingIsEnabled()
    {
        return loggingEnabled;
    }

    /**
     * Invoke initialization routines for a destination, such a opening a file,
     * opening a socket, etc.. Destinations that do not need any form of
     * initialization will default to returning true.
     * 
     * @return true if initialization was successful
     */
    public boolean open()
    {
        return true;
    }

    /**
     * Invoked to close and resources opened by the destination or to perform
     * any post-processing tasks that the destination needs to perform.
     * Destinations that do not required any finalization may rely on the
     * default to return true.
     */
    public boolean close()
    {
        return true;
    }

}
