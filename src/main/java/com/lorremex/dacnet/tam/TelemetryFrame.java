/*
 * Read-only view of one received frame, split into its sync header and the bytes after it, with
 * its time stamp, its source and the definition it matched; getTotalLength is the sum of the two
 * part lengths.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;

import java.util.Date;

/**
 * A frame of telemetry: its header, the bytes after the header, its time stamp, the source it
 * came from and the definition it matches.
 */
public interface TelemetryFrame {

    /**
     * @return the identifier of the source of the frame, "" if none.
     */
    String getTelemSource();

    /**
     * @return a copy of the time stamp, or null if the frame has none.
     */
    Date getTimeStamp();

    /**
     * @return a copy of the header (sync) bytes.
     */
    byte[] getHeader();

    int getHeaderLength();

    /**
     * @return the bytes of the frame after the header.
     */
    byte[] getFrame();

    /**
     * Counts only the bytes after the header.
     */
    int getFrameLength();

    /**
     * @return the length of the header plus the frame.
     */
    int getTotalLength();

    TelemetryFrameDefn getFrameDefn();
}
