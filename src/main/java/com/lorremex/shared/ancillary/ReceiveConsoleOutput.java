package com.lorremex.shared.ancillary;

import com.lorremex.dacnet.source.ControlSource;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;

/**
 * Class that is used to receive asynchronous output from the instrument's control source.
 */
public class ReceiveConsoleOutput implements Runnable {

    private static final long WAIT_TIME = 10;
    // Private data members
    private final ControlSource controlSource;
    private volatile boolean stopRead;

    /**
     * Instantiates a new read console in.
     *
     * @param controlSource the control source
     */
    public ReceiveConsoleOutput(final ControlSource controlSource) {

        this.controlSource = controlSource;
    }

    /**
     * Returns true if reading is stopped, false otherwise
     *
     * @return true, if stop read
     */
    public boolean stopRead() {
        return stopRead;
    }

    /**
     * Sets the stop flag of the reading loop.
     *
     * @param stopRead, if true stops the reading thread
     */
    public void setStopRead(boolean stopRead) {
        // A true value set before run() begins is overwritten, since run() clears the flag on
        // entry.
        this.stopRead = stopRead;
    }

    /**
     * Reads characters from the control source until stopped.
     */
    @Override
    public void run() {
        // Initialize the stateFlag
        setStopRead(false);

        // Perform the looping in the calling thread, so that the thread
        // will block on the telemetry reads
        while (!stopRead()) {
            // A return of 0 means nothing was read; the character itself is not used by this loop.
            try {
                // Read continuously from the telemetry source
                int rcvChar = controlSource.readChar();
                // If nothing read pause for a bit
                if (rcvChar == 0) {
                    try {
                        // A 10 msec pause keeps the loop from spinning while no input arrives.
                        Thread.sleep(WAIT_TIME);
                    } catch (InterruptedException intEx) {
                        // An interrupt ends the loop only if a stop was already requested;
                        // otherwise reading continues.
                        if (stopRead()) {
                            break;
                        }
                    }
                }

            } catch (IOException ioEx) {
                // Just exit for now
                setStopRead(true);
                EventLog.instance().debug("IOException", "SharedLib", ioEx);
            }
        }

    }

}
