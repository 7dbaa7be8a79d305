/*
 * Puts the instrument into setup mode on a separate thread. It optionally wakes the instrument
 * first, then keeps sending the enter-setup request until the ancillary bean reports setup mode or
 * stopAttempt is called. The bean's setup-mode flag is both the loop condition and the result, and
 * enterSetupMode sets it when a response arrives. The ancillary's entering-setup flag stays true
 * for the whole attempt. The stop flag is read and written under this object's lock, so a
 * stopAttempt call from another thread is seen by the loop.
 */
package com.lorremex.shared.ancillary;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.CommTimeoutException;
import com.lorremex.shared.listener.DeviceListener;
import com.lorremex.shared.response.Response;

public class AttemptEnterSetup implements Runnable {

    private AncillaryInterface ancillary;
    private DeviceListener listener;
    private long maxWakeupTime;
    private long waitTime;
    private boolean stopAcquisition;
    private boolean stopAttempt;
    private boolean doWakeup;

    /**
     * The flags must be set after this(...), because the four-argument constructor resets doWakeup
     * to false.
     */
    public AttemptEnterSetup( final AncillaryInterface ancillary, final DeviceListener listener, final long waitTime,
                    final long maxWakeupTime, final boolean stopAcquisition ) {
        this( ancillary, listener, waitTime, stopAcquisition );
        this.maxWakeupTime = maxWakeupTime;
        doWakeup = true;
    }

    public AttemptEnterSetup( final AncillaryInterface ancillary, final DeviceListener listener, final long waitTime,
                    final boolean stopAcquisition ) {
        this.ancillary = ancillary;
        this.listener = listener;
        this.waitTime = waitTime;
        this.stopAcquisition = stopAcquisition;
        stopAttempt = false;
        doWakeup = false;
    }

    public synchronized void stopAttempt( ) {

        stopAttempt = true;
    }

    private synchronized boolean getStopAttempt( ) {

        return stopAttempt;
    }

    private void wakeupFromSleep( ) throws CommInterfaceException {

        try {

            ancillary.wakeupFromSleep( maxWakeupTime );
        } catch( CommTimeoutException toEx ) {
            // Command timed out, just do nothing as normal operation for this method.
        }
    }

    /**
     * A timeout is swallowed so the loop in run tries again. Any other CommInterfaceException
     * propagates and ends the loop.
     */
    private void enterSetupMode( final AncillaryBeanInterface anc, final long waitTime ) throws CommInterfaceException {

        try {
            Response response = ancillary.enterSetupMode( waitTime );

            if( response != null ) {
                anc.setSetupMode( true );
            }
        } catch( CommTimeoutException toEx ) {
            // Command timed out, just do nothing as normal operation for this method.
        }
    }

    @Override
    public void run( ) {

        AncillaryBeanInterface ancillaryBean = ancillary.getAncillaryBean();
        // Flag that setup mode entry is in progress
        ancillary.setEnteringSetup( true );

        if( doWakeup ) {

            try {

                wakeupFromSleep();
            } catch( CommInterfaceException ciEx ) {

            }
        }

        // Cleared so the loop condition reflects only this attempt.
        ancillaryBean.setSetupMode( false );

        // A do-while sends at least one request, even if stopAttempt was called before run began.
        do {

            try {

                enterSetupMode( ancillaryBean, waitTime );
            } catch( CommInterfaceException ciEx ) {

                // A communication failure other than a timeout abandons the attempt, and the
                // listener is not called.
                break;
            }
        } while( !ancillaryBean.getSetupMode() && !getStopAttempt() );

        ancillary.setEnteringSetup( false );

        // The listener is called only on success; a stopped or failed attempt produces no
        // callback.
        if( ancillaryBean.getSetupMode() ) {
            // Setup mode was entered, so post the result.
            listener.enteredSetupMode( stopAcquisition );
        }
    }

}
