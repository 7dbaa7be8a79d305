package com.lorremex.dacnet.source.readers;

import com.lorremex.dacnet.source.FileSource;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * The class ReadFileTelem contains a run method that will perform a read when
 * the ReadTelem interface receives a request to do so. It will read all data
 * from the file source stream. If the stream is set to loop, once the full file
 * is read, the stream is closed and then opened once again. Otherwise, if
 * looping is not set, once all the data is read, the stream is closed and the
 * thread is disabled.
 *
 * After the read is performed, the data is written out to all output streams
 * associated to the file source object.
 *
 */
public class ReadFileTelem implements ReadTelem {

    private final FileSource source;

    /*
     * Instantiates the ReadFileTelem object, receiving a FileSource object as a 
     * parameter.
     */
    public ReadFileTelem(FileSource src) {
        this.source = src;
    }

    /*
     * When the run method is called on this object, it will read all data in 
     * the file source.
     */
    @Override
    public void run() {
        // The frame counter is reset at the start of every run, before the file is opened.
        this.source.initFrameCounter();
        this.source.open();
        while (!Thread.interrupted()) {
            // A null stream means the open did not succeed. Retry once a second until it opens or
            // the thread is interrupted.
            if (this.source.getFinStream() == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException intEx) {
                    break;
                }
                this.source.open();
            } else {
                try {
                    int numBytes = this.source.read();
                    byte[] frameData = this.source.getData();
                    if (numBytes > 0) {
                        // Raw bytes are copied to every output stream before frame
                        // synchronization. Null entries in the list are skipped.
                        for (OutputStream os : this.source.getOutputStreams()) {
                            if (os != null) {
                                os.write(frameData, 0, numBytes);
                            }
                        }
                        // End of stream is flagged once nothing is left to read. The loop still
                        // runs until read returns zero or less.
                        if (this.source.getFinStream().available() == 0) {
                            final boolean isEndOfStream = true;
                            this.source.setEndOfStream(isEndOfStream); //set FileSource Status to complete.
                        }
                    } else {
                        // With nothing read, looping mode reopens the file from the start;
                        // otherwise reading stops.
                        if (this.source.isLoopRead()) {
                            this.source.close();
                            this.source.open();
                            continue; //loop and read again
                        }
                        break; //file read is complete
                    }
                    this.source.frameSynchronize(frameData, numBytes);
                } catch (IOException ioEx) {
                    EventLog.instance().error(LogMessage.M6252, this.source.getNodeID(), this.source.getIdentifier(), ioEx);
                    break;
                }
            }

        }
        // Closed before notifying, so a waiter that wakes finds the source already closed. notifyAll
        // wakes every waiting thread.
        this.source.close();
        /*
         * object has finished reading. Notification allows any object
         * waiting for this data to do it's work.
         */
        synchronized (this.source.getWaitObject()) {
            EventLog.instance().debug("ReadFileTelem wait object was notified", "DataAcquisition");
            this.source.getWaitObject().notifyAll();
        }
    }

    @Override
    public void setDoneReading(boolean doneReading) {
        ///not used
    }

    @Override
    public boolean doneReading() {
        ///not used
        final boolean fileIsRead = false;
        // Always false; this reader does not use the flag.
        return fileIsRead;
    }
}
