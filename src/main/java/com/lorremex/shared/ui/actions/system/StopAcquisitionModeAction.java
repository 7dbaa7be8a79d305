/*
 * Ends an ongoing acquisition by turning off data logging, stopping the current data viewer and
 * then notifying acquisition listeners. The controllers default to singletons taken in the
 * constructor and are replaced by the UI controller's own controllers when one is set. The data
 * logging window is consulted only in that case. A state transition is started before stopping
 * only for viewers that are not FileDataViewer instances. The stop event is fired even when there
 * is no viewer.
 */
package com.lorremex.shared.ui.actions.system;

import com.lorremex.shared.DataViewer;
import com.lorremex.shared.FileDataViewer;
import com.lorremex.shared.ancillary.AncillaryInterface;
import com.lorremex.shared.ui.acquisition.DataLoggingUI;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.AncillaryController;
import com.lorremex.shared.ui.controller.StateController;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Action to stop the on-going acquisition from the {@code InstrumentPackage}.
 *
 * When this type of action is active, the gui is actually in the the acquisition sate
 * transition.
 */
public final class StopAcquisitionModeAction extends ControllerSystemAction implements AcquisitionStateAction {

    /**
     * Serial ID.
     */
    private static final long serialVersionUID = 858447356886436861L;
    private static final String STOP_ICON = "com/lorremex/shared/ui/icons/small/apps/logout24.png";
    private AcquisitionController acquController;
    private AncillaryInterface ancilInterface;
    private StateController stateController = StateController.getInstance();

    /**
     * Default constructor.
     */
    public StopAcquisitionModeAction() {
        ancilInterface = AncillaryController.getInstance();
        acquController = AcquisitionController.getInstance();
    }

    @Override
    public void performAction() {

        // Stays null when there is no UI controller, which skips the logging shutdown below.
        DataLoggingUI loggingUI = null;
        if (uiController != null) {
            stateController = uiController.getStateController();
            ancilInterface = uiController.getAncillaryInterface();
            acquController = uiController.getAcquisitionController();
            loggingUI = uiController.getDataLoggingWindow();
        }

        // Stop the data logging if it is currently ON
        if (loggingUI != null) {
            // enableLogging(false) is called whenever a logging window exists, while stopLogging
            // is called only if logging had actually started.
            loggingUI.enableLogging(false);
            if (loggingUI.isLoggingStarted()) {
                loggingUI.stopLogging();
            }
        }

        //stop the acquisition mode
        DataViewer viewer = acquController.getDataViewer();
        if (viewer != null) {
            if (!(viewer instanceof FileDataViewer)) {
                // File viewers skip startTransition(false), so stopping file playback does not
                // begin a state transition.
                stateController.startTransition(false);
            }
            viewer.stopAcquisition();
        }

        // notify all registered listeners
        acquController.fireAcquisitionStopEvent(ancilInterface);
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(StopAcquisitionModeAction.class, "CTL_StopAcquisitionModeAction");
    }
    
    @Override
    protected String iconResource() {
        return STOP_ICON;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }
}
