package com.lorremex.dacnet.source;

import com.lorremex.dacnet.source.readers.ReadPipeTelem;
import com.lorremex.dacnet.source.readers.ReadTelem;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedInputStream;
import java.nio.ByteBuffer;

/**
 * Abstraction of pipe data source, so they can be used like any other source.
 * The piped input stream takes the place of a network or serial port and is
 * read like any other source once constructed.
 *
 */
public class PipeSource extends TelemetrySource {
        
    /** The piped input stream. */
    private final PipedInputStream inputStream;
    
    /** Buffer for the read data. */
    private final ByteBuffer readBuffer;
    
    /** Thread for reading telemetry data from the source. */
    private ReadTelem readTelem;
    
    /**
     * Constructor
     * 
     * @param identifier Identifier used to differentiate device from others
     * @param inputStream the piped input stream
     */
    public PipeSource(final String identifier, 
                          final PipedInputStream inputStream) {
        // No node ID is given for a pipe source.
        super(identifier, null);
        this.inputStream = inputStream;
        // The backing array is what read() fills, so one read takes at most 2048 bytes.
        this.readBuffer = ByteBuffer.allocate(2048);       
    }
    

    //************************ Begin InstInterface Section *************************
    
    @Override
    public void open() {
        // Nothing to open; the piped stream is supplied already connected
    }    

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public synchronized void startReadingTelemetry() {  
        this.readTelem = new ReadPipeTelem(this);
        super.startReadingTelemetry(this.readTelem);
    }
    
    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public synchronized void stopReadingTelemetry() { 
        super.stopReadingTelemetry(this.readTelem); 
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException, InterruptedIOException {
        // Only resets position and limit; old bytes stay in the array.
        this.readBuffer.clear();
        // Reads straight into the backing array and blocks until at least one byte is available;
        // -1 means the writer closed and the pipe is drained.
        int numBytes = this.inputStream.read(getData());
        return numBytes;
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public byte [] getData() {
        // Returns the backing array itself, not a copy, so the next read overwrites what a caller
        // holds.
        return this.readBuffer.array();
    } 
    
    /**
     * {@inheritDoc}
     */
    @Override    
    public void close() {
        try {
            // A close failure is logged, not thrown.
            this.inputStream.close();
        } catch (IOException ioEx) {            
            EventLog.instance().error(LogMessage.M6248, getNodeID(), ioEx);
        }
    }    

    @Override
    public synchronized void toggleSource(boolean enable) {
       // Nothing to do for this source
    }
        
    //************************ End InstInterface Section *************************

}
