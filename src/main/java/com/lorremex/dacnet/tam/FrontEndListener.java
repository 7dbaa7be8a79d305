/*
 * Callback interface through which the telemetry code reports lost bytes, source and logged frame
 * counts, log file header writing and the end of an acquisition. TelemetryManager holds one
 * listener and forwards acquireStopped to it.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.TelemetryDestination;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.source.TelemetrySource;

import java.util.Collection;
import java.util.Date;

public interface FrontEndListener
{
    void sourceLostByteCount(TelemetrySource pkgIdentifier, int numOfLostBytes );

    void sourceFrameCount(TelemetrySource pkgIdentifier, long frameCount, int numOfDesiredFrames );

    void loggedFrameCount(TelemetryDestination logFile, long frameCount );

    void writeLogFileHeader(FileDestination logFile, Date now, InstrumentPackage pkgIdentifier, Collection<String> instrIdentList );

    void acquireStopped( InstrumentPackage instrumentPackage, long frameCount );
}
