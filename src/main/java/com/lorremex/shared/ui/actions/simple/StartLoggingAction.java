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
 * Starts data logging.
 *
 */
public class StartLoggingAction extends AbstractAction implements SharedAction,
                                                                  DisconnectedStateAction,
                                                                  AcquisitionStateAction,
                                                                  ConnectedStateAction {

    /**
     * The serial version UID of this object.
     */
    private static final long serialVersionUID = -139052218895305200L;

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
     * @param uiController The master controller.
     */
    public StartLoggingAction(UIController uiController) {
        super(NbBundle.getMessage(StartLoggingAction.class, "CTL_Start_Logging_Action"));
        // A null controller falls back to the shared AcquisitionController instance. The field is
        // final, so the choice is fixed at construction.
        if ( uiController != null ) {
            acquController = uiController.getAcquisitionController();
        } else {
            acquController = AcquisitionController.getInstance();
        }
    }

    /**
     * Sets the error handler.
     *
     * @param handler The handler that can be notified of a shared core exception.
     */
    @Override
    public final void setErrorHandler(ErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * Handles the logging state change.
     *
     * @param evt The originating event.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        // The viewer is looked up on every action, so a viewer created after construction is used.
        DataViewer viewer = acquController.getDataViewer();

        if ( viewer != null ) {
            DataLogger logger = viewer.getLogger();
            try {
                logger.startLoggingData();
            } catch (SharedCoreException ex) {
                // handler is null until setErrorHandler is called, and it must be set before a
                // logging exception can be reported.
                handler.handleError(ex);
            }
        } else {
            // Without a viewer the action only logs an error; the user sees nothing.
            EventLog.instance().error(LogMessage.M6617, "SharedCommon");
        }
    }
}
