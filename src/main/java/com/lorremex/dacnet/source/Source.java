/*
 * Contract for a telemetry byte source. initialize ties the source to its TelemetryManager and
 * sizes its buffer, and open makes it ready. startReadingTelemetry runs a thread that pulls bytes
 * with read and getData and synchronises frames until stopReadingTelemetry, and close releases the
 * source.
 */
package com.lorremex.dacnet.source;

import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.util.DacnetException;

import java.io.IOException;

/**
 * A source of telemetry bytes (serial port, file, pipe, network), from which a reader thread
 * synchronises frames for the TelemetryManager.
 */
public interface Source {

    /**
     * Attaches the source to its manager and creates a buffer of bufferSize bytes for frame
     * synchronisation.
     */
    void initialize(TelemetryManager telemMan, int bufferSize) throws DacnetException;

    void open() throws DacnetException;

    /**
     * Declares no exception, so a failure while closing is not passed back to the caller.
     */
    void close();

    /**
     * Reads what is available without waiting.
     *
     * @return the number of new bytes at the start of getData().
     * @throws IOException if the source fails or has ended.
     */
    int read() throws IOException;

    /**
     * @return the buffer filled by the last read(); only its first read() bytes are valid.
     */
    byte[] getData();

    /**
     * Starts the thread that reads and synchronises frames.
     */
    void startReadingTelemetry();

    /**
     * Counterpart of startReadingTelemetry; ends the reading that it started.
     */
    void stopReadingTelemetry();

    /**
     * Switches the passing on of data on or off, where the source supports it.
     */
    void toggleSource(boolean enable);
}
