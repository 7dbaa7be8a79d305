package com.lorremex.isus.sunacom.ancillary;

import com.lorremex.dacnet.util.CommInterfaceException;
import com.lorremex.dacnet.util.CommTimeoutException;
import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.shared.ancillary.AncillaryBeanInterface;
import com.lorremex.shared.listener.DeviceListener;

/**
 * Class lets Ancillary attempt to enter acquire mode
 * on a Runnable Thread. No number of tries is given
 * and a call is made to stopAttempt() to terminate the
 * thread. Once the thread has terminated the method
 * DeviceListener.enteredAcquireMode(boolean)
 * is invoked to inform the user.
 */

public class AttemptEnterAcquire implements Runnable {

    private DeviceListener     listener;
    private Ancillary           ancillary;

    /**
     * The flag is read and written only through synchronized methods. This lets a stopAttempt call
     * from another thread reach the loop in run.
     */
    private boolean             stopAttempt;


    public AttemptEnterAcquire(Ancillary ancillary, DeviceListener listener) {

        this.ancillary = ancillary;
        this.listener = listener;
        stopAttempt = false;
    }


    public synchronized void stopAttempt() {
        stopAttempt = true;
    }

    private synchronized boolean getStopAttempt () {
        return stopAttempt;
    }

    private void enterMode(AncillaryBeanInterface bean) throws CommInterfaceException {

        // Acquire mode is cleared first, so it becomes true only if exitSetupMode returns without
        // a timeout. A timeout leaves it false and the loop tries again.
        bean.setAcquireMode( false );
        try {
            ancillary.exitSetupMode(2000L);
            bean.setAcquireMode( true );
        }  catch (CommTimeoutException ex) {}
    }

    @Override
    public void run () {

        AncillaryBeanInterface bean = ancillary.getAncillaryBean();

        // The loop ends on success, on a stop request, or on a CommInterfaceException. The stop
        // flag is checked only after an attempt, so at least one attempt is always made.
        while (true) {
            try {
                enterMode(bean);
                // Check entered Mode and how we should proceed
                if (bean.getAcquireMode()) break;
                if (getStopAttempt()) break;
            }
            catch ( CommInterfaceException e ) {
                // bury exception
                break;
            }
        }

        // The listener is always told the final acquire state, including after a stop or an
        // interface error.
        listener.enteredAcquireMode( bean.getAcquireMode() );
    }
}
