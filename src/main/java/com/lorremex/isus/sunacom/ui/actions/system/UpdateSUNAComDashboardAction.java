/*
 * Refreshes the dashboard so it matches the connected instrument's current mode and features. When
 * the state controller reports setup mode, performAction first queries the instrument for its
 * ancillary values. It holds the command invoker's lock for that whole sequence, then always asks
 * the controller to update the UI for the current mode. The action runs synchronously because
 * asynchronous returns false.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ancillary.AncillaryNitrateInterface;
import com.lorremex.shared.command.CommandInvoker;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Action responsible for updating the UI so it reflects the current mode and available features 
 * for the connected instrument.
 * 
 */
public final class UpdateSUNAComDashboardAction extends CallableSystemAction implements SharedAction, DisconnectedStateAction, ConnectedStateAction {

    private static final long serialVersionUID = -8349735055874014423L;

    /**
     * Set through setErrorHandler before the action runs, and used only when a query fails.
     */
    private ErrorHandler errorHandler;
               
    public void setErrorHandler(ErrorHandler handler) {

        errorHandler = handler;
    }
    
    /**
     * Retrieve the instrument ancillary information.
     * 
     * @param uiController singleton instance of SUNAComUIController used for this 
     * object to obtain references to classes needed to retrieve ancillary information
     * 
     */
    private void retrieveAncillaryInfo(final SUNAComUIController uiController) {

        AncillaryNitrateInterface ancillary = 
            (AncillaryNitrateInterface) uiController.getAncillaryInterface();

        CommandInvoker invoker = uiController.getCommandInvoker();
        
        try {

            // Holding the invoker's monitor keeps other code that locks the same invoker from
            // sending commands in the middle of this sequence.
            synchronized (invoker) {
                
                ancillary.retrieveType();
                ancillary.retrieveVersion();
                ancillary.retrieveFirmwareRev();
                ancillary.retrieveSerialNumber();
    
                // Clock and disk-space queries are sent only when the invoker uses V2 commands,
                // and disk space only when the instrument also has internal logging.
                if (invoker.isV2Commands()) {
                    
                    ancillary.retrieveClockTime();
                    
                    if (uiController.hasInternalLogging()) {
                        
                        ancillary.retrieveTotalDiskSpace();
                        ancillary.retrieveFreeDiskSpace();
                    }
                }
                
                ancillary.retrieveLampTime();
            }
        }
        catch (DacnetException logEx) {

            errorHandler.handleError(logEx);
        }
    }
    
    /**
     * Performs this action.
     */
    @Override
    public void performAction() {

        SUNAComUIController uiController = SUNAComUIController.getInstance();
        
        // Ancillary values are queried only in setup mode; in other modes the UI is updated from
        // values already held.
        if (uiController.getStateController().isSetupMode()) {
    
            retrieveAncillaryInfo(uiController);
        }

        uiController.safeUpdateUIforMode(false);
    }

    @Override
    public String getName() {

        return NbBundle.getMessage(UpdateSUNAComDashboardAction.class, "CTL_ShowDashboard");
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
