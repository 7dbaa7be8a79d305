/*
 * Runs data logging in timed cycles on a background thread. Each cycle starts logging, sleeps for
 * the duration, stops logging, then either waits the interval and repeats, or ends after one cycle
 * if intervals are off. The controllers come from the logging UI when it has one, otherwise from
 * their singletons. The doAutoLog flag and the autoThread field let stop end the loop from another
 * thread.
 */
package com.lorremex.shared.ui.actions.simple;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.DataLogger;
import com.lorremex.shared.DataViewer;
import com.lorremex.shared.ui.acquisition.DataLoggingUI;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.NbBundle;

public class AutoLoggingAction extends AbstractAction implements SharedAction, DisconnectedStateAction,
AcquisitionStateAction, ConnectedStateAction {

    private static final long serialVersionUID = -139052218895305200L;

    /**
     * Converts the constructor's second-based times into the milliseconds Thread.sleep expects.
     */
    private static final int MSECS = 1000;

    /** Reference to toolbar*/
    private final DataLoggingUI loggingUI;

    private final boolean intervalEnable;
    private final int durationTime;
    private final int intervalTime;

    private ErrorHandler handler;

    /**
     * Holds the most recent worker so stop can interrupt it. It is never cleared, so it may point
     * at a worker that has finished.
     */
    private Thread autoThread;
    private boolean doAutoLog;

    public AutoLoggingAction(DataLoggingUI loggingUI, int durationTime, boolean intervalEnable, int intervalTime) {
        super(NbBundle.getMessage(StartLoggingAction.class, "CTL_Auto_Logging_Action"));
        this.loggingUI = loggingUI;
        this.intervalEnable = intervalEnable;
        // For example, durationTime 30 becomes 30000 ms. Inputs must stay below about 2,147,483
        // seconds for the product to fit in an int.
        this.durationTime = durationTime * MSECS;
        this.intervalTime = intervalTime * MSECS;
    }

    public final void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * An interrupt during the duration sleep is swallowed, so logging is still stopped before the
     * loop sees doAutoLog false and exits. An interrupt during the interval sleep returns at once.
     */
    public void stop(){
        if(autoThread != null) {
            doAutoLog = false;
            autoThread.interrupt();
        }
    }

    public void actionPerformed(ActionEvent evt) {

        // The logging UI's own controllers take priority, and the singletons are used only when it
        // has no UIController.
        final  UIController uiController = loggingUI.getUIController();
        StateController stateController = StateController.getInstance();
        AcquisitionController acquController = AcquisitionController.getInstance();
        if(uiController != null) {
            stateController = uiController.getStateController();
            acquController = uiController.getAcquisitionController();
        }
        final DataViewer viewer = acquController.getDataViewer();
        // The handler is fixed before the worker starts, because the worker reports start and stop
        // failures through it.
        setErrorHandler(stateController.getErrorHandler());

        // A call while a worker is still running is ignored, so stop always reaches the only
        // worker.
        if(autoThread != null && autoThread.isAlive()) {
            return;
        }
        // The worker captures viewer at start-up, so a later change of data viewer does not affect
        // a run already in progress.
        autoThread = new Thread() {

            @Override
            public void run() {

                    // With no viewer, the worker only logs an event and ends, so nothing is
                    // started or stopped.
                    if(viewer == null) {
                        EventLog.instance().error(LogMessage.M6617, "SharedCommon");
                        return;
                    }

                    DataLogger logger = viewer.getLogger();
                    // The flag is set inside the worker, so a stop call made before the thread
                    // reaches this line is overwritten.
                    doAutoLog = true;
                    while(doAutoLog) {
                        try {
                            // If starting fails, the error goes to the handler and the worker ends
                            // without trying to stop logging.
                            logger.startLoggingData();
                        } catch (SharedCoreException ex) {
                            handler.handleError(ex);
                            return;
                        }
                        try { 
                            // Wait for duration time before stopping logging
                            Thread.sleep(durationTime); 
                        } catch(InterruptedException e){}

                        try {
                            // Stop always follows a completed or interrupted duration sleep, so
                            // every successful start is paired with a stop unless stopping itself
                            // fails.
                            logger.stopLoggingData();
                        } catch (SharedCoreException ex) {
                            handler.handleError(ex);
                            return;
                        }

                        // This is where a stop requested during the duration sleep takes effect.
                        if(!doAutoLog) {
                            return;
                        }

                        // With intervals enabled, logging pauses for intervalTime between cycles,
                        // for example 30 s on and 10 s off, repeating until stop is called.
                        if(intervalEnable) {
                            try {
                                // Wait for interval time before re-starting logging
                                Thread.sleep(intervalTime);
                            } catch(InterruptedException intEx) {
                                return;
                            }
                        }
                        else {
                            // Without intervals, a single cycle runs, and the log-data button is
                            // reset to its off state.
                            doAutoLog = false;
                            loggingUI.updateLogDataButton(false);
                        }
                    }

            }
        };
        autoThread.start();
    }
}
