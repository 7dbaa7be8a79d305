/*
 * Opens a fixed home page address in the system's default browser and reports a failure to open it
 * through an error handler. Before browsing, performAction takes the state controller from the UI
 * controller when one is set, and otherwise keeps the singleton obtained at construction. It then
 * adopts that controller's error handler. An IOException from Desktop.browse is wrapped together
 * with the address and passed to that handler.
 */
package com.lorremex.shared.ui.actions.system;

import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Action to display the vendor home page with the default browser.
 */
public class ShowLorremexHomePageAction extends ControllerSystemAction implements SharedAction {

    /**
     * Resource serial identifier.
     */
    private static final long serialVersionUID = 5596833763527498252L;
    private static final String LORREMEX_HOME_URL = "http://www.vendor-home.example";
    /**
     * Defaults to the shared singleton and is replaced by the UI controller's state controller on
     * each run where a UI controller is set.
     */
    private StateController stateController = StateController.getInstance();
    private ErrorHandler errorHandler;

    /**
     * Sets the error handler that will be used when an exception happens.
     *
     * @param handler error handler
     */
    @Override
    public final void setErrorHandler(final ErrorHandler handler) {
        errorHandler = handler;
    }

    @Override
    public void performAction() {

        if (uiController != null) {
            stateController = uiController.getStateController();
        }
        // The handler is refreshed on every run, so a handler set earlier through setErrorHandler
        // is overwritten by the state controller's handler.
        setErrorHandler(stateController.getErrorHandler());

        Desktop desktop = Desktop.getDesktop();
        try {
            desktop.browse(URI.create(LORREMEX_HOME_URL));
        } catch (IOException ioEx) {
            // The address is passed as the message argument, so the reported error names the page
            // that could not be opened.
            Object[] args = new Object[]{LORREMEX_HOME_URL};
            SharedCoreException scEx = new SharedCoreException(LogMessage.M6664, args, ioEx);
            errorHandler.handleError(scEx);
        }
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ShowLorremexHomePageAction.class, "CTL_LorremexHomePage");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean asynchronous() {
        return false;
    }
}
