package com.lorremex.dacnet.source;

import com.lorremex.dacnet.source.readers.ReadFileTelem;
import com.lorremex.dacnet.source.readers.ReadTelem;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Telemetry source for playing back (reading) data from a file whose data
 * framing (header/frame length) is already known.
 *
 */
public class FileSource extends TelemetrySource 
{     
    /** Default frame rate. */
    private static final double DEFAULT_RATE = 1000.0;      
   
    /** The data file. */
    private final File dataFile;  
    
    /** The loop read file. */
    private final boolean loopRead;    
    
    /** The header size. */
    private long headerSize = 0L;
    
    /** The fin stream. */
    private FileInputStream finStream; 
    
    /** Thread for reading telemetry data from the source. */
    private ReadTelem readTelem;
    
    /** The stream closed flag. */
    private boolean streamClosed;
    
    /** The desired frame rate. */
    private double frameRate;
    
    /** To store a byte array of bytes read */
    private final byte[] readArray;
            
    /** dummy object used to replay the file's input continuously */
    private final Object fileEnd;
    
    
    /**
     * Create a file input source, specify the file and the number of bytes
     * to skip at the start of the file to get to the raw binary data.
     * @param dataFile file with the data to read
     * @param loopRead If true, playback the file continuously until manually stopped
     * If false, playback the file once and close the stream 
     * @param headerSize the header size
     */
    public FileSource(final File dataFile, boolean loopRead, long headerSize) {
        // Set after the delegated constructor; the header is only skipped when open() runs.
        this(dataFile, loopRead);
        this.headerSize = headerSize;
    }
    
    /**
     * Create a file input source, without specifying the header size
     * @param dataFile file with the data to read
     * @param loopRead If true, playback the file continuously until manually stopped
     * If false, playback the file once and close the stream  
     */
    public FileSource(final File dataFile, boolean loopRead) {
        // The absolute path serves as the identifier; no node ID is given.
        super(dataFile.getAbsolutePath(), null);   
        this.dataFile = dataFile;    
        this.loopRead = loopRead;        
        this.streamClosed = false;
        this.frameRate = DEFAULT_RATE;
        this.fileEnd = new Object();   
        // Each read() takes at most 2048 bytes.
        this.readArray = new byte[2048];
        this.setTimeStamped(true);
    }    
    
    //************************ Begin InstInterface Section *************************
    
    /**
     * {@inheritDoc}
     */
    @Override    
    public synchronized void startReadingTelemetry() { 
        // Delay in ms between frames is 1000 / frameRate: rate 4 gives 250 ms, rate 3 gives 333
        // after rounding, and the default rate gives 1 ms.
        double frameDelay = DEFAULT_RATE / this.frameRate;
        // A rate of 0 gives an infinite delay, which is turned into no delay.
        if (Double.isInfinite(frameDelay)) {
            frameDelay = 0.0;
        }
        setFrameDelay((long) Math.rint(frameDelay));
        this.readTelem = new ReadFileTelem(this);
        super.startReadingTelemetry(this.readTelem);
    }   

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void stopReadingTelemetry() { 
        super.stopReadingTelemetry(this.readTelem); 
    }
    
    /**
     * {@inheritDoc} 
     */
    @Override
    public void open() {
        try {            
            // Reopening resets the closed flag, so read() works again after a close.
            this.finStream = new FileInputStream(this.dataFile);
            this.streamClosed = false;
            if (this.headerSize > 0) {
                // Moves past the header so the first read starts at the binary data. Any failure
                // here is logged, not thrown.
                this.finStream.skip(headerSize);
            }
        } catch (Exception genEx) {            
            EventLog.instance().error(LogMessage.M6250, getNodeID(),  genEx);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int read() throws IOException {
        int numBytes = 0;
        if (!this.streamClosed) {
            // Passes on -1 at end of file; returns 0 once closed, without touching the stream.
            numBytes = this.finStream.read(this.readArray);
        }
        return numBytes;
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public byte [] getData() {
        // Copies the whole 2048-byte buffer; only the count from read() is valid.
        return Arrays.copyOf(this.readArray, this.readArray.length);
    } 
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void close() {
        // Flag set before closing so read() stops even if close fails.
        this.streamClosed = true;
        try {
            this.finStream.close();
        } catch (IOException ioEx) {            
            EventLog.instance().error(LogMessage.M6251, getNodeID(), ioEx);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void toggleSource(final boolean enable) {
        // Nothing to do for this source
    }
    
    //************************ End InstInterface Section *************************    
    
    
    /**
     * Sets the frame rate to read the frame data from the host application.
     *
     * @param frameRate the new frame rate
     */
    public synchronized void setFrameRate(final double frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Accesses the waiting Object.
     * 
     * @return fileEnd
     */
    public Object getWaitObject() {
        // The same object is returned for the whole life of this source.
        return fileEnd;
    }

    /**
     * @return true once the file stream is closed, as it is at the file end
     */
    public boolean isStreamClosed() {
        return this.streamClosed;
    }

    /**
     * returns the Continuous Loop Read flag
     * @return true if the file is played back continuously
     */
    public boolean isLoopRead() {
        return loopRead;
    }

    public FileInputStream getFinStream() {
        return finStream;
    }
    
}
