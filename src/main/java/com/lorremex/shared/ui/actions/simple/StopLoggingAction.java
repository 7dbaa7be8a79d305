package com.lorremex.shared.ui.actions.simple;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.DataLogger;
import com.lorremex.shared.DataViewer;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.NbBundle;

/**
 * Stops data logging.
 *
 */
public class StopLoggingAction extends AbstractAction implements SharedAction,
                                                                 DisconnectedStateAction,
                                                                 AcquisitionStateAction,
                                                                 ConnectedStateAction {

    /**
     * The serial version UID of this class.
     */
    private static final long serialVersionUID = 2802534692958736616L;

    /**
     * The acquisition controller.
     * After being set, this should remain constant.
     */
    private final AcquisitionController acquController;
    /**
     * The error handler.
     */
    private ErrorHandler handler;

    /**
     * Constructs this class.
     *
     * @param uiController The main controller.
     */
    public StopLoggingAction(UIController uiController) {
        super(NbBundle.getMessage(StopLoggingAction.class, "CTL_Stop_Logging_Action"));
        if ( uiController != null ) {
            // A null controller falls back to the shared AcquisitionController instance. The field
            // is final, so the choice is fixed at construction.
            this.acquController = uiController.getAcquisitionController();
        } else {
            acquController = AcquisitionController.getInstance();
        }
    }

    /**
     * Sets the error handler.
     *
     * @param handler The handler to notify in case of a shared core exception.
     */
    @Override
    public final void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * Causes the logger to stop logging data.
     *
     * @param evt The originating event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The viewer is looked up on every action, so a viewer created after construction is used.
        DataViewer dataViewer = acquController.getDataViewer();
        if ( dataViewer != null ) {
            DataLogger logger = dataViewer.getLogger();
            try {
                logger.stopLoggingData();
            } catch (SharedCoreException scEx) {
                // handler is null until setErrorHandler is called, and it must be set before a
                // logging exception can be reported.
                handler.handleError(scEx);
            }                     
        } else {
            // Without a viewer the action only logs a warning; the user sees nothing.
            EventLog.instance().warn(LogMessage.M4602, "SharedCommon");
        }
    }
}
