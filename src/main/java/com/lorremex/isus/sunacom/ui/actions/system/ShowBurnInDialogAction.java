package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.isus.sunacom.ConfigurationV2;
import com.lorremex.isus.sunacom.settings.SettingsV2Bean;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.BurnInPanel;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.ErrorHandler;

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
 * Launches the BurnIn command dialog.
 *
 */
public final class ShowBurnInDialogAction extends CallableSystemAction
        implements SharedAction, ConnectedStateAction, Presenter.Menu {

    private JMenuItem menu;
    private boolean visibleByDefault = false;
    private SUNAComUIController uiController;
    private ErrorHandler errorHandler;

    /**
     * Initializes the action that displays the burnin modal dialog, using
     * the state controller's error handler.
     * 
     */
    public ShowBurnInDialogAction() {
       uiController = SUNAComUIController.getInstance();
       setErrorHandler(uiController.getStateController().getErrorHandler());
    }
    
    /**
     * Establishes a controller for errors that occur while trying to run this
     * command. By default, the error handler will be the 
     * {@link StateController}'s error handler.
     * 
     * @param handler  the new ErrorHandler controlling errors that may
     *                 result when an action is performed
     */
    public final void setErrorHandler(ErrorHandler handler) {
        this.errorHandler = handler;
    }

    @Override
    public void performAction() {
        JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelBurnBn = new JButton("Cancel BurnIn");
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        // The same configuration object reads the current hours and later writes the new value.
        ConfigurationV2 configureV2 = new ConfigurationV2(uiController.getCommandInvoker());
        SettingsV2Bean origV2Settings;
        try {
            // If the hours cannot be read, the error is reported and no dialog is shown.
            configureV2.retrieveBurnInHours();
            origV2Settings = configureV2.getSettingsV2();
        } catch (DacnetException ex) {
            errorHandler.handleError(ex);
            return;
        }
        
        Object[] buttons = new Object[]{okBn, cancelBurnBn, cancelBn};
        // The panel gets the OK button and the current hours; a zero setting is passed as it is.
        BurnInPanel burnInPanel = new BurnInPanel(okBn, origV2Settings.getBurnInHours());

        DialogDescriptor dd = new DialogDescriptor(
                burnInPanel, "BurnIn Instrument", true /* modal */,
                buttons, ActionUtil.CANCEL_BUTTON, 0,
                HelpCtx.DEFAULT_HELP, null);
        // Any of the three buttons closes the dialog.
        dd.setClosingOptions(buttons);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        // The dialog is modal, so this returns only after it closes.
        dialog.setVisible(true);
        dialog.toFront();
        // Closing the window any other way matches no button, so nothing is changed.
        if(dd.getValue().equals(okBn)) {
            Integer burnInHours = burnInPanel.getBurnInHours();
            try {
                configureV2.updateBurnInHours(burnInHours);
                // Burn-in acquisition starts only after the new hours were stored.
                BurninAcquisitionAction action = new BurninAcquisitionAction();
                uiController.getStateController().executeAction(action);
            } catch (DacnetException ex) {
                errorHandler.handleError(ex);
            }
        } else if(dd.getValue().equals(cancelBurnBn)) {
            try {
                // Setting the hours to zero is how a running burn-in is cancelled.
                configureV2.updateBurnInHours(0);
            } catch (DacnetException ex) {
                errorHandler.handleError(ex);
            }
        }
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ShowBurnInDialogAction.class, "CTL_BurnInDialog");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initialize() {
        super.initialize();
        putValue("noIconInMenu", Boolean.TRUE);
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
    public JMenuItem getMenuPresenter() {
        // The menu item is kept so updateMenuItem can show or hide it later. It starts hidden.
        menu = super.getMenuPresenter();
        menu.setVisible(visibleByDefault);
        return menu;
    }

    /**
     * Updates the state of the visibility of the menu item based
     * on the instrument state. Currently the menu is visible only
     * when the instrument is in a v2 state and the instrument has
     * been authenticated.
     * 
     */
    @Override
    public void updateMenuItem() {
        // Before the menu presenter is built there is nothing to update.
        if (menu != null) {
            final boolean isV2 = uiController.getCommandInvoker().isV2Commands();
            final boolean isAuthenticated = uiController.isAuthenticated();
            menu.setVisible(isV2 && isAuthenticated);
        }
    }
}
