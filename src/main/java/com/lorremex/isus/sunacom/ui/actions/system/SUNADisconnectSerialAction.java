/*
 * Disconnects the instrument from its serial port. When the application is in acquisition mode, it
 * first stops any active data logging, stops the data viewer and fires an acquisition-stop event,
 * then updates the UI. Only after that does it close the port and tell the UI controller to
 * disconnect.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.Ancillary;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.DataViewer;
import com.lorremex.shared.ui.acquisition.DataLoggingTopComponent;
import com.lorremex.shared.ui.actions.ActionMessages;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.AcquisitionController;
import com.lorremex.shared.ui.controller.StateController;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public final class SUNADisconnectSerialAction extends CallableSystemAction implements ConnectedStateAction,
        DisconnectedStateAction, AcquisitionStateAction {
    /**
     * Resolved from the same message key as the toggle action's disconnect icon, so both show the
     * same image.
     */
    private final String disconnectIcon24 = ActionMessages.getString("DisconnectAction.0");

    @Override
    public void performAction() {
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        StateController controller = uiController.getStateController();

        // Outside acquisition mode this whole block is skipped and the method goes straight to
        // closing the port.
        if (controller.isAcquisitionMode()) {
            AcquisitionController acquController = uiController.getAcquisitionController();
            DataLoggingTopComponent logWindow = uiController.getDataLoggingWindow();

            if (logWindow.isLoggingStarted()) {
                logWindow.stopLogging();
            }

            DataViewer viewer = acquController.getDataViewer();

            // The stop event is fired only when a viewer exists, so listeners get no event if
            // acquisition had no viewer.
            if (viewer != null) {
                viewer.stopAcquisition();
                acquController.fireAcquisitionStopEvent(uiController.getAncillaryInterface());
            }

            uiController.safeUpdateUIforMode(false);
        }

        // The port is closed before the controller's disconnect runs, keeping this order on every
        // path.
        Ancillary ancil = uiController.getAncillary();
        ancil.closeConnectedPort();
        uiController.disconnect();
    }

    @Override
    public String getName() {
        return Bundle.CTL_DisconnectSerialAction();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    protected String iconResource() {
        return disconnectIcon24;
    }
}
