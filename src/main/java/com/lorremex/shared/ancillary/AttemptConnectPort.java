package com.lorremex.shared.ancillary;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.CommTimeoutException;
import com.lorremex.shared.listener.SerialDeviceListener;
import com.lorremex.shared.response.Response;
import com.lorremex.shared.serial.AutoBaud;

/**
 * Connection attempt meant to run on its own thread. With auto-baud, the rates in baudRateList are
 * tried through AutoBaud; otherwise one baud rate is tried and the result goes to the listener.
 */
public class AttemptConnectPort implements Runnable {

    private SerialDeviceListener listener;
    private AncillaryInterface ancillary;
    private PureJavaSerialSource serialSource;
    private AutoBaud autoBaud;
    private BaudRate baudRate;
    private BaudRate[] baudRateList;
    private boolean doAutoBaud;
    /**
     * Wakeup stays off unless the constructor taking maxWakeupTime is used, while entering setup
     * mode is on by default.
     */
    private boolean doWakeup = false;
    private boolean doEnterSetup = true;
    /**
     * Left at 0 by the shorter constructor, so attemptConnection(rate, true) would then wake with
     * a zero wait.
     */
    private long maxWakeupTime;
    private long maxWaitTime;
    private int maxAttempts;

    /**
     * Instantiate an attempt connect port object that also wakes up the instrument before connecting.
     * 
     * @param ancillary the ancillary
     * @param serialSource the source already pointed at the correct port to open with
     * @param listener the listener
     * @param baudRate the baud rate to open the port with
     * @param baudRateList if doAutoBaud is true, this list holds the list of rates to use
     * @param doAutoBaud if true, the connection is attempted over the baud rate list
     * @param waitTime the wait time
     * @param attempts the attempts
     * @param maxWakeupTime the max wakeup time
     */
    public AttemptConnectPort( final AncillaryInterface ancillary, final PureJavaSerialSource serialSource, final SerialDeviceListener listener,
                    final BaudRate baudRate, final BaudRate[] baudRateList, final boolean doAutoBaud, final long waitTime, final int attempts,
                    final long maxWakeupTime ) {

        this( ancillary, serialSource, listener, baudRate, baudRateList, doAutoBaud, waitTime, attempts );
        this.maxWakeupTime = maxWakeupTime;
        doWakeup = true;
    }

    /**
     * Instantiate an attempt connect port object without waking up the instrument.
     * 
     * @param ancillary the ancillary
     * @param serialSource the source already pointed at the correct port to open with
     * @param listener the listener
     * @param baudRate the baud rate to open the port with
     * @param baudRateList if doAutoBaud is true, this list holds the list of rates to use
     * @param doAutoBaud if true, the connection is attempted over the baud rate list
     * @param waitTime the wait time
     * @param attempts the attempts
     */
    public AttemptConnectPort( final AncillaryInterface ancillary, final PureJavaSerialSource serialSource, final SerialDeviceListener listener,
                    final BaudRate baudRate, final BaudRate[] baudRateList, final boolean doAutoBaud, final long waitTime, final int attempts ) {

        this.ancillary = ancillary;
        this.serialSource = serialSource;
        this.listener = listener;
        this.baudRate = baudRate;
        // Cloned so later changes to the caller's array have no effect. A null list throws
        // NullPointerException even when doAutoBaud is false.
        this.baudRateList = baudRateList.clone();
        this.doAutoBaud = doAutoBaud;
        maxWaitTime = waitTime;
        maxAttempts = attempts;
    }

    public void enableEnterSetup( final boolean enable ) {

        doEnterSetup = enable;
    }

    public long getMaxWakeupTime( ) {

        return maxWakeupTime;
    }

    /**
     * Attempt to wakeup the instrument from a sleep state after reopening the port with the given baud rate.
     * 
     * @param baudRate the baud rate to open the port with
     * @param waitTime amount of wait time in msec
     * @return {@code Response} a response on a good wake up
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     */
    public Response wakeupFromSleep( BaudRate baudRate, final long waitTime ) throws CommInterfaceException {

        // The serial source must be closed in order to set the baud rate.
        serialSource.close();
        serialSource.setBaudRate( baudRate );
        serialSource.open();

        Response response = wakeupFromSleep( waitTime );
        return response;
    }

    /**
     * Attempt to wakeup the instrument from a sleep state.
     * 
     * @param waitTime amount of wait time in msec
     * @return {@code Response} a response on a good wake up
     * @throws com.lorremex.dacnet.util.CommInterfaceException the comm interface exception
     */
    private Response wakeupFromSleep( final long waitTime ) throws CommInterfaceException {

        Response response = null;

        try {

            // Only a timeout yields null here; other CommInterfaceExceptions reach the caller.
            response = ancillary.wakeupFromSleep( waitTime );
        } catch( CommTimeoutException toEx ) {
            // Command timed out, just do nothing as normal operation for this method.
        }

        return response;
    }

    /**
     * Attempts to send a string that will put the instrument into setup mode.
     * 
     * @param waitTime - maximum time in msec to wait for the agreement string
     * @return {@code Response} - returns the string containing the response or null on a time out
     * @throws CommInterfaceException the comm interface exception
     */
    private Response enterSetupMode( final long waitTime ) throws CommInterfaceException {

        Response response = null;

        try {

            response = ancillary.enterSetupMode( waitTime );
        } catch( CommTimeoutException toEx ) {
            // Command timed out, just do nothing as normal operation for this method.
        }

        return response;
    }

    private Response attemptEnterSetupMode( ) {

        Response response = null;

        // Any comm failure ends the retries. Since a non-null response returns at once, the method
        // then returns null. With maxAttempts of 0 or less, nothing is sent.
        try {

            for( int i = 0; i < maxAttempts; ++i ) {

                response = enterSetupMode( maxWaitTime );

                if( response != null ) {

                    return response;
                }
            }
        } catch( CommInterfaceException ciEx ) {

        }

        return response;
    }

    public boolean attemptAutoBaudConnection( ) {

        // A new AutoBaud is made on each call and kept in the field so stopAutoBaudAttempt() can
        // reach it; this object is passed to it.
        autoBaud = new AutoBaud( this, baudRateList, listener );
        final boolean connected = autoBaud.attemptConnection( serialSource, baudRate, doWakeup );
        return connected;
    }

    public void stopAutoBaudAttempt( ) {

        if( autoBaud != null ) {

            autoBaud.stopAttempt();
            autoBaud = null;
        }
    }

    /**
     * Attempt connection on the port given in the member variable given the baud rate parameter and if wakeup option
     * doWakeup.
     * 
     * @param baudRate the baud rate
     * @param doWakeup if true, wakeup after bringing connecting to port
     * @return the response
     * @throws CommInterfaceException the comm interface exception
     */
    public Response attemptConnection( BaudRate baudRate, final boolean doWakeup ) throws CommInterfaceException {

        Response response = null;

        // The serial source must be closed to set the baud rate and reopen it on that port.
        serialSource.close();
        serialSource.setBaudRate( baudRate );
        serialSource.open();

        if( doWakeup ) {

            response = wakeupFromSleep( maxWakeupTime );
        }

        // With both steps enabled, the setup response replaces the wakeup response, so success
        // depends on setup entry. With neither enabled, the result is null.
        if( doEnterSetup ) {

            response = attemptEnterSetupMode();
        }

        return response;
    }

    @Override
    public void run( ) {

        if( doAutoBaud ) {

            // The boolean result is discarded, and this branch does not call the listener here.
            attemptAutoBaudConnection();
        } else {

            Response response = null;
            boolean connected = false;

            try {

                response = attemptConnection( baudRate, doWakeup );
            } catch( CommInterfaceException ciEx ) {

                // If the port times out, just indicate failure and do nothing
                serialSource.close();
            }

            // Null covers both a timeout and a caught exception, so the port may be closed a
            // second time here.
            if( response == null ) {

                // Exception or timed out, so close it since the serial port may fail to open if still in use
                serialSource.close();
            } else {

                connected = true;
            }

            // Called on every run without auto-baud, with a null response and false on failure.
            listener.connectedToPort( serialSource, response, connected );
        }
    }
}
