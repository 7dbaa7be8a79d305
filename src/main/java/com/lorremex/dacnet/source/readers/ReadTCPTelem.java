package com.lorremex.dacnet.source.readers;

import com.lorremex.dacnet.source.TCPSource;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.EventLog;

import java.io.IOException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;

/**
 *
 * ReadTCPTelem contains a run() method that will perform a read operation when the
 * ReadTelem interface calls the run method. The run method will execute until the 
 * doneReading flag is set to true. 
 * 
 * 
 */
public class ReadTCPTelem implements ReadTelem {

    private boolean doneReading;
    private final TCPSource source;

    /* 
     * Instantiates a new ReadTCPTelem object and passes into the constructor the
     * source this object is reading data for.
     */
    public ReadTCPTelem(TCPSource source) {
        this.source = source;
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
     * If called this method will invoke a read operation on the TCP source
     * class and then that data read will be sent to the TCP source's frame
     * synchronize method.
     */
    @Override
    public void run() {
        // Cleared on start so that a stop from an earlier run does not end this one at once.
        this.setDoneReading(false);
        this.source.initFrameCounter();
        // The source is opened in blocking mode only if the port is enabled. A disabled port is
        // polled every second below.
        if (this.source.getPortEnabled()) {
            this.source.setIsBlocking(true);
            this.source.open();
        }
        while (!this.doneReading()) {
            if (this.source.getPortEnabled()) {
                // No channel means not connected. Wait 5 s, then set blocking mode again and retry
                // the open.
                if (this.source.getSocketChannel() == null) {
                    try {
                        final int sleepVal = 5000;
                        Thread.sleep(sleepVal);
                    } catch (InterruptedException intEx) {
                        if (this.doneReading()) {
                            break;
                        }
                    }
                    this.source.setIsBlocking(true);
                    this.source.open();
                    continue;
                }
                try {
                    int numBytes = this.source.read(); //Read number of bytes available
                    if (numBytes > 0) {
                        byte[] mbBuffer = this.source.getData();
                        this.source.frameSynchronize(mbBuffer, numBytes);
                    } else {
                        /*
                         * no bytes were read, so sleep for a tenth
                         * of a second then try to read again.
                         */
                        try {
                            final int sleepVal = 100;
                            Thread.sleep(sleepVal);
                        } catch (InterruptedException intEx) {
                            if (this.doneReading()) {
                                break;
                            }
                        }
                    }
                } catch (ClosedByInterruptException closedByInt) {
                    /*
                     * If the doneReading flag is set it means that the user
                     * wishes to close the source.
                     */
                    if (this.doneReading()) {
                        break;
                    }
                } catch (ClosedChannelException close) {
                    /*
                     * Try to read again.
                     */
                } catch (IOException ioEx) {
                    // Any other I/O error is logged and ends the reader.
                    EventLog.instance().error(LogMessage.M6254, this.source.getNodeID(), this.source.getIdentifier(), ioEx);
                    break;
                }
            } else {
                /*
                 * if the port is not enabled then wait for a second and then
                 * try again.
                 */
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException intEx) {
                    if (this.doneReading()) {
                        break;
                    }
                }
            }
        }
        // Closed only if the port is still enabled at exit. A port disabled at that point is not
        // closed here.
        if (this.source.getPortEnabled()) {
            this.source.close();
        }

    }
}
