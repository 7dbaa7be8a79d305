package com.lorremex.dacnet.source.readers;

import com.lorremex.dacnet.source.PipeSource;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 *
 * ReadPipeTelem contains a run() method that will perform a read operation when the
 * ReadTelem interface calls the run method. The run method will execute until the 
 * doneReading flag is set to true. 
 * 
 */
public class ReadPipeTelem implements ReadTelem {

    private boolean doneReading;
    PipeSource source;
    
    /* 
     * Instantiates a new ReadPipeTelem object and passes into the constructor the
     * source this object is reading data for.
     */
    public ReadPipeTelem(PipeSource src) {
        this.source = src;
    }

    /**
     * This method will get the value of the doneReading variable
     * @return 
     */
    @Override
    public synchronized boolean doneReading() {
        return this.doneReading;
    }

    /**
     * This method will set the doneReading value
     * @param doneReading to be set
     */
    @Override
    public synchronized void setDoneReading(boolean doneReading) {
        this.doneReading = doneReading;
    }

    /**
     * If called this method will invoke a read operation on the pipe source
     * class and then that data read will be sent to the pipe source's frame
     * synchronize method.
     */
    @Override
    public void run() {
        // Cleared on start so that a stop from an earlier run does not end this one at once.
        this.setDoneReading(false);
        this.source.initFrameCounter();
        // Stopping is cooperative: set doneReading, then interrupt. An interrupt without the flag
        // set only resumes reading.
        while (!this.doneReading()) {
            try {
                int numBytes = this.source.read(); //Read number of bytes available
                if (numBytes > 0) {                   	
                    byte[] frameData = this.source.getData();
                    this.source.frameSynchronize(frameData, numBytes);
                } else //no bytes were read so wait and try again
                {
                    /* Sleep for a tenth of a second */
                    try {
                        // An empty read polls again after 100 ms.
                        Thread.sleep(100);
                    } catch (InterruptedException intEx) {
                        /*
                         * If the doneReading flag is set it means that
                         * the user wishes to close the source.
                         */
                        if (this.doneReading()) {
                            break;
                        }
                    }
                }
            } catch (InterruptedIOException intEx) {
                /*
                 * If the doneReading flag is set it means that the user
                 * wishes to close the source.
                 */
                if (this.doneReading()) {
                    break;
                }
            } catch (IOException ioEx) {
                // Any other I/O error is logged as a warning and ends the loop. The source is
                // closed on every exit path.
                EventLog.instance().warn(LogMessage.M6249, this.source.getNodeID(), this.source.getIdentifier(), ioEx);
                break;
            }
        }
        this.source.close();
    }
}
