/*
 * Holds one received telemetry frame: its timestamp, header bytes, payload bytes, source ID and
 * frame definition. The constructor copies the timestamp and header and extracts the payload as
 * the part of the data buffer after the header. Every getter that returns a Date or byte array
 * hands out a copy, so callers cannot change the stored frame.
 */
package com.lorremex.dacnet.tam;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;

import java.nio.charset.StandardCharsets;
import java.util.Date;

public class RawTelemetryFrame implements TelemetryFrame
{
    private TelemetryFrameDefn frameDefn;
    private Date timeStamp = null;
    private String sourceId;
    private byte[] header;
    private byte[] frame;
    private boolean isAscii;
    private int length;
    /**
     * Uses an empty source ID.
     */
    public RawTelemetryFrame(Date timeStamp, byte[] header,  byte[] dataBuffer, TelemetryFrameDefn frameDefn)
    {
        this( timeStamp, header, dataBuffer, "", frameDefn );
    }

    /**
     * header and frameDefn are dereferenced here, so both must be non-null. A null timestamp is
     * allowed and stays null. dataBuffer is expected to begin with the header bytes, because only
     * the bytes after header.length are kept as the payload.
     */
    public RawTelemetryFrame(Date timeStamp, byte[] header, byte[] dataBuffer, String sourceId, TelemetryFrameDefn frameDefn)
    {
        if(timeStamp != null)
        {
            this.timeStamp = (Date)timeStamp.clone();
        }

        this.header = header.clone();
        this.sourceId = sourceId;
        this.frameDefn = frameDefn;
        this.isAscii = frameDefn.getIsAscii();
        this.copyFrameDataFromArray(dataBuffer, header.length );
    }

    @Override
    public String getTelemSource()
    {
        return sourceId;
    }

    /**
     * Returns a copy of the stored Date, or null when none was given.
     */
    @Override
    public Date getTimeStamp()
    {
        if( timeStamp != null )
        {
            return (Date)timeStamp.clone();
        }
        return null;
    }

    @Override
    public byte[] getHeader()
    {
        return header.clone();
    }

    @Override
    public int getHeaderLength()
    {
        return this.header.length;
    }

    @Override
    public byte[] getFrame()
    {
        return this.frame.clone();
    }

    @Override
    public int getFrameLength()
    {
        return this.length;
    }

    @Override
    public int getTotalLength()
    {
        return getHeaderLength() + getFrameLength();
    }

    @Override
    public TelemetryFrameDefn getFrameDefn() {
        return frameDefn;
    }

    public boolean isAscii() {
        return isAscii;
    }

    /**
     * The payload is everything after the header. With a 4-byte header and a 10-byte buffer,
     * length is 6 and frame holds buffer bytes 4 to 9. When the buffer is no longer than the
     * header, warning M4310 is logged with the buffer decoded as UTF-8 and frame becomes empty.
     * length keeps the difference, so a 3-byte buffer with a 4-byte header leaves it at -1.
     */
    private void copyFrameDataFromArray(byte[] dataBuffer, int hdrLength )
    {
        this.length = dataBuffer.length - hdrLength;
        if( this.length <= 0)
        {
            EventLog.instance().warn( LogMessage.M4310, "DataAcquisition" , new String(dataBuffer,StandardCharsets.UTF_8));
            this.frame = new byte[0];
        }
        else
        {
            this.frame = new byte[this.length];
            for (int i = 0; i < this.frame.length; ++i)
            {
                this.frame[i] = dataBuffer[hdrLength + i];
            }
        }
    }

    /**
     * A missing timestamp prints as "null"; the payload is decoded as UTF-8.
     */
    @Override
    public String toString()
    {
        return "[" + timeStamp + "] [" + new String(this.frame, StandardCharsets.UTF_8) + "]";
    }
}
