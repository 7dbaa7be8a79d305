package com.lorremex.dacnet.destination;

import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * An extension which writes Frame objects to an OutputStream.
 */
public class StreamDestination extends TelemetryDestination {

    /** The size of the write buffer that accepts data to write to the stream */
    public static final int WRITE_BUFFER_SIZE = 8192;

    /** Holds a handle to the <code>OutputStream</code> used for writing frame data */
    private OutputStream outputStream;

    /** Buffer for writing frames to */
    private ByteBuffer writeBuffer;

    /**
     * Basic Constructor
     * 
     * @param outputStream an <code>OutputStream</code> for writing serial frames to
     */
    public StreamDestination (String token, OutputStream outputStream) {
        super(token);
        this.outputStream = outputStream;
        // Header and frame are each copied through this buffer, so each must fit in
        // WRITE_BUFFER_SIZE bytes or put throws BufferOverflowException.
        writeBuffer = ByteBuffer.allocate(WRITE_BUFFER_SIZE);
    }

    @Override
    public synchronized boolean open() {
        // The stream belongs to the caller. Open and close do nothing, and the stream is never
        // closed here.
        return true;
    }

    @Override
    public synchronized boolean close() {
        return true;
    }

    /** Actually writes a full data frame to the stream. */
    private synchronized void writeFrame(byte[] header, byte[] frame, int length) {
        // The guard ensures the header text is built only when debug output is on. The header is
        // decoded as UTF-8 solely for the log message.
        if (EventLog.instance().isDebugEnabled()) {
            EventLog.instance().debug("Stream Destination Write Frame. Header: " + new String (header, StandardCharsets.UTF_8),"DataAcquisition");
        }
        if (outputStream != null) {
            try {
                writeBuffer.clear();
                writeBuffer.put(header);
                // Only header.length and then length bytes are sent, so buffer content beyond them
                // is never written.
                outputStream.write(writeBuffer.array(), 0, header.length);
                writeBuffer.clear();
                writeBuffer.put(frame, 0, length);
                outputStream.write(writeBuffer.array(), 0, length);
            }
            catch (IOException ioEx) {
                String nodeID = "DataAcquisition";
                EventLog.instance().error(LogMessage.M6365, nodeID, ioEx);
            }
        }
    }

    @Override
    public void acceptFrame(TelemetryFrame telemFrame) {
        // Unlike the other destinations, frames are written whether or not logging is enabled.
        byte[] header = telemFrame.getHeader();
        byte[] frame = telemFrame.getFrame();
        writeFrame(header, frame, telemFrame.getFrameLength());
    }

    @Override
    public void pushErrorCondition(String frameID, Message message, Object[] extraInfo) {
      EventLog.instance().debug(message,"DataAcquisition",extraInfo);
    }
}
