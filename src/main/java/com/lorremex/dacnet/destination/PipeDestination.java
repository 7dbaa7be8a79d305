package com.lorremex.dacnet.destination;

import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.Message;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.ByteBuffer;

/**
 * An extension of <code>TelemetryDestination</code>, this implementation
 * writes telemetry frames to a pipe.
 */
public class PipeDestination extends TelemetryDestination {

    /** The size of the write buffer that accepts data to write to the stream */
    public static final int WRITE_BUFFER_SIZE = 8192;

    /** An input stream that clients of this destination can read data from as it is written */
    private PipedInputStream inputStream;

    /** An output stream that this destination writes data to clients can read from */
    private PipedOutputStream outputStream;

    /** Buffer for writing frames to */
    private ByteBuffer writeBuffer;

    /**
     * Constructor. Constructs a new PipeDestination with the
     * specified token.
     *
     * @param token a reference to the token uniquely identifying the TelemetryDestination instance
     */
    public PipeDestination (String token, PipedOutputStream pipedOut, PipedInputStream pipedIn) {
        // Both pipe ends are supplied by the caller and are connected only in open.
        super(token);
        this.outputStream = pipedOut;
        this.inputStream = pipedIn;
        writeBuffer = ByteBuffer.allocate(WRITE_BUFFER_SIZE);
    }

    /**
     * Actually opens the output stream, connecting the input stream to it
     * 
     * @throws IOException if an error occurs connecting the output stream
     */
    private void openOutputStream() throws IOException {
        // connect throws IOException if either end is already connected, so a second open returns
        // false.
        outputStream.connect(inputStream);
    }

    /**
     * Actually closes the output stream.
     * 
     * @throws IOException if an error occurs closing the output stream
     */
    private void closeOutputStream() throws IOException {
        outputStream.close();
    }

    @Override
    public synchronized boolean open() {
        try {
            openOutputStream();
        } catch (IOException ioEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6362, nodeID, ioEx);
            return false;
        }

        return true;
    }

    @Override
    public synchronized boolean close() {
        try {
            closeOutputStream();
        } catch (IOException ioEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6363, nodeID, ioEx);
            return false;
        }
        return true;
    }

    /**
     * Actually writes a full data frame to the stream.
     */
    private synchronized void writeFrame(byte[] header, byte[] frame, int length) {
        // Header and frame are each copied through writeBuffer in turn, so each must fit in
        // WRITE_BUFFER_SIZE bytes. A larger one makes put throw BufferOverflowException, which the
        // IOException handler does not catch.
        if (outputStream != null) {
            try {
                writeBuffer.clear();
                writeBuffer.put(header);
                outputStream.write(writeBuffer.array(), 0, header.length);
                writeBuffer.clear();
                writeBuffer.put(frame, 0, length);
                // PipedOutputStream.write blocks while the pipe is full, and this method holds the
                // lock meanwhile, so a slow reader stalls frame delivery.
                outputStream.write(writeBuffer.array(), 0, length);
            } catch (IOException ioEx) {
                String nodeID = "DataAcquisition";
                // A failed write is logged and the frame dropped; the destination stays open.
                EventLog.instance().error(LogMessage.M6364, nodeID, ioEx);
            }
        }
    }

    @Override
    public void acceptFrame(TelemetryFrame telemFrame) {
        if(loggingIsEnabled()){
            byte[] header = telemFrame.getHeader();
            byte[] frame = telemFrame.getFrame();
            writeFrame(header, frame, telemFrame.getFrameLength());
        }
    }

    @Override
    public void pushErrorCondition(String frameID, Message message, Object[] extraInfo) {
      EventLog.instance().debug(message,"DataAcquisition",extraInfo);
    }
}
