package com.lorremex.dacnet.source.readers;

import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * ReceiveFrameData reads data from the source and checks whether this data should be written
 * out to the data sink and whether the data is of a valid frame type.
 */
public class ReceiveFrameData implements ReadTelem {

    private final TelemetrySource source;
    private boolean done;
    /**
     * Milliseconds to sleep when a read returns no bytes.
     */
    private static final long WAIT_TIME = 50;

    public ReceiveFrameData(TelemetrySource source) {
        this.source = source;
        this.done = false;
    }

    /**
     * Reads the telemetry from the source. If starts reading data and doesn't
     * stop until doneReading is set to true using the method setDoneReading.
     * Data that has been read in is written out to the source's output streams, 
     * including the data sink writer.
     */
    @Override
    public void run() {
        // Cleared on start so that a stop from an earlier run does not end this one at once.
        this.setDoneReading(false);
        this.source.initFrameCounter();
        while (!this.doneReading()) {
            try {
                int numBytes = this.source.read(); // Read number of bytes
                                                    // available
                if (numBytes > 0) {
                    byte[] frameData = this.source.getData();
                    // Bytes go to every output stream, including the data sink, before frame
                    // synchronization. Null streams are skipped.
                    for (OutputStream os : this.source.getOutputStreams()) {
                        if (os != null) {
                            os.write(frameData, 0, numBytes);
                        }
                    }
                    this.source.frameSynchronize(frameData, numBytes);
                } else {
                    try {
                        Thread.sleep(ReceiveFrameData.WAIT_TIME);
                    } catch (InterruptedException intEx) {
                        // An interrupt ends reading only if doneReading was already set; otherwise
                        // polling continues.
                        if (this.doneReading()) { // doneReading has been set to
                                                    // true.
                            break;
                        }
                    }
                }
            } catch (IOException ex) {
                EventLog.instance().debug("IOException", "DataAcquisition", ex);
                // An I/O error ends the loop by setting the flag, so doneReading reports true
                // afterwards.
                this.setDoneReading(true);
            }
        }
    }

    /**
     * Get value of the done flag.
     * @return done 
     */
    @Override
    public boolean doneReading() {
        return this.done;
    }

    /**
     * This method is used to set the done field. If set to true, read thread
     * should terminate.
     *
     * @param doneReading flag indicating whether or not to read.
     */
    @Override
    public void setDoneReading(boolean doneReading) {
        this.done = doneReading;
    }
}
