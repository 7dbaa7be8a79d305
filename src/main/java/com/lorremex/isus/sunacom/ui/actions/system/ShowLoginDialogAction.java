/*
 * Shows a modal login dialog and, when the user presses OK, checks the entered factory password
 * against the instrument. It builds a ConfigurationV2 on the controller's command invoker,
 * authenticates, stores the result in SUNAComUIController and refreshes the UI. getMenuPresenter
 * keeps the menu item it returns, and updateMenuItem later shows or hides that item based on setup
 * mode and V2 command support. updateMenuItem does nothing until getMenuPresenter has been called
 * at least once.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.LoginPanel;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;
import com.lorremex.shared.ui.controller.StateController;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.Presenter;

/**
 * A system action that shows a login dialog and authenticates the entered 
 * factory password with the instrument.
 */
@SuppressWarnings("serial")
public final class ShowLoginDialogAction extends CallableSystemAction 
        implements SharedAction,
                   ConnectedStateAction,
                   Presenter.Menu
{
    /**
     * Replaced with the state controller's handler each time OK is pressed, so errors go to the
     * current handler.
     */
    private ErrorHandler errorHandler;
    private JMenuItem menu;
    /**
     * Never changed in this class, so the menu item always starts visible.
     */
    private boolean visibleByDefault = true;

    /**
     * Sets the handler for the like-named event
     * @param handler 
     */
    @Override
    public final void setErrorHandler(ErrorHandler handler)
    {
        this.errorHandler = handler;
    }
    
    @Override
    public void performAction()
    {
        JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = new Object[]{okBn, cancelBn};

        /// create the login panel
        LoginPanel loginPanel = new LoginPanel();
        
        /// build the dialog around the password panel
        DialogDescriptor dd = new DialogDescriptor(
            loginPanel, // panel
            "Login", // dialog title
            true,  // modal
            buttons, // buttons
            ActionUtil.CANCEL_BUTTON, // default button
            DialogDescriptor.DEFAULT_ALIGN,
            HelpCtx.DEFAULT_HELP,
            null);
        // Both buttons close the dialog, and the chosen button is read back from dd.getValue()
        // afterwards.
        dd.setClosingOptions(buttons);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();

        // Any other result, including Cancel or closing the window, skips authentication entirely.
        if(dd.getValue().equals(okBn)) 
        {
            SUNAComUIController uiController = SUNAComUIController.getInstance();

            // reacquire the error handler that we can talk to in the event of problems
            setErrorHandler(uiController.getStateController().getErrorHandler());

            try
            {
                ConfigurationV2 configureV2 = new ConfigurationV2(uiController.getCommandInvoker());            
                configureV2.getSettingsV2().setFactoryPassword(loginPanel.getPassword());
                // A false result is still stored, so a failed login clears authentication instead
                // of keeping an earlier success.
                boolean result = configureV2.authenticate();
                uiController.setAuthenticated(result);
                // The false argument is passed as-is to refresh the UI after the authentication
                // state changes.
                uiController.safeUpdateUIforMode(false);

            }
            catch(DacnetException ex)
            {
                // A DacnetException thrown while building the configuration or authenticating
                // skips setAuthenticated, so the previous authentication state stays.
                errorHandler.handleError(ex);
            }
        }
    }
    
    @Override
    public String getName() 
    {
        return NbBundle.getMessage(ShowLoginDialogAction.class, "CTL_LoginDialog");
    }

    @Override
    protected void initialize() 
    {
        super.initialize();
        putValue("noIconInMenu", Boolean.TRUE);
    }
    
    @Override
    public HelpCtx getHelpCtx() 
    {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() 
    {
        return false;
    }

    @Override
    public JMenuItem getMenuPresenter() 
    {
        // Keeps the presenter so updateMenuItem can change its visibility later.
        menu = super.getMenuPresenter();
        menu.setVisible(visibleByDefault);
        return menu;
    }

    public void updateMenuItem() 
    {
        // Stays null until the menu presenter has been requested.
        if(menu != null)
        {
            SUNAComUIController uiController = SUNAComUIController.getInstance();
            StateController stateController = uiController.getStateController();
            
            // The item is hidden only in setup mode without V2 commands. For example, setup mode
            // with isV2 false hides it, while setup mode with isV2 true, or any non-setup mode,
            // shows it.
            boolean isV2 = uiController.getCommandInvoker().isV2Commands();
            
            // visible outside setup mode, or in setup mode only when we have V2 commands
            menu.setVisible( !stateController.isSetupMode() || (stateController.isSetupMode() && isV2));
        }
    }
}
