/*
 * Declares a reader that exposes its telemetry source and two output streams, and starts and stops
 * frame reading.
 */
package com.lorremex.shared;

import com.lorremex.dacnet.source.TelemetrySource;

import java.io.OutputStream;

public interface DataFrameReader
{
    public TelemetrySource getTelemSource();
    public OutputStream getSetupOutputConsole();
    public OutputStream getFrameOutputConsole();
    public void startReadingDataFrames();
    public void stopReadingDataFrames();
}
