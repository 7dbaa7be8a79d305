/*
 * Shows the terminal window by wrapping the controller's terminal window in a
 * ViewTerminalWindowAction and running it through the state controller.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.ui.actions.simple.ViewTerminalWindowAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

/**
 * View terminal window action. Specific to SUNA since the various products use different controllers.
 * 
 *
 */
public class ShowTerminalWindowAction extends CallableSystemAction implements ConnectedStateAction {

    /**
     * Classpath location of the icon returned by iconResource.
     */
    private static final String ICON_RESOURCE = "com/lorremex/shared/ui/icons/small/apps/terminal-24.png";
    
    @Override
    public void performAction() {
        // The controller singleton is fetched on each call, so the terminal window shown is the
        // one it holds at that moment.
        SUNAComUIController uiController = SUNAComUIController.getInstance();
        ViewTerminalWindowAction viewTerminalAction = new ViewTerminalWindowAction(uiController.getTerminalWindow());
        uiController.getStateController().executeAction(viewTerminalAction);
    }
    
    @Override
    public String getName() {
        return Bundle.CTL_ShowTerminalWindowAction();
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public boolean asynchronous() {
        // Returning false runs performAction on the invoking thread.
        return false;
    }
    
    @Override
    protected String iconResource() {
        return ICON_RESOURCE;
    }
}
