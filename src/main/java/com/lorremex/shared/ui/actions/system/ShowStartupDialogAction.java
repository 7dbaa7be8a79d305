package com.lorremex.shared.ui.actions.system;

import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectTransitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.panels.StartupDirPanel;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.Dialog;
import java.io.File;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Display a dialog to access the start up directory information.
 */
public abstract class ShowStartupDialogAction extends CallableSystemAction implements
        DisconnectedStateAction, ConnectTransitionStateAction, ConnectedStateAction,
        AcquisitionStateAction {

    /**
     * Serial Identifier.
     */
    private static final long serialVersionUID = -2082249042346569368L;
    private static final String DIALOG_TITLE = NbBundle.getMessage(ShowStartupDialogAction.class,
            "ShowStartupDirAction.0");
    /**
     * Replaced on every run that shows the dialog. It is read after the modal dialog closes to get
     * the chosen path and checkbox state.
     */
    private StartupDirPanel startupDirPanel;

    @Override
    public void performAction() {

        // While this preference is false the action does nothing. Pressing OK with the panel
        // checkbox ticked stores false.
        if (SharedPreferences.getShowDefaultDirDialogPref()) {
            JButton okBn = new JButton(ActionUtil.OK_BUTTON);
            JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);

            // display OK and CANCEL buttons
            Object[] buttons = new Object[]{okBn, cancelBn};
            // default startup dir dlg panel to be displayed
            startupDirPanel = new StartupDirPanel(SharedPreferences.getDefaultDataDirPref());
            // prepare and invoke the default startup dir dlg
            DialogDescriptor dd = new DialogDescriptor(startupDirPanel,
                    DIALOG_TITLE, true, buttons, cancelBn, DialogDescriptor.DEFAULT_ALIGN,
                    HelpCtx.DEFAULT_HELP, null);

            // Both buttons close the dialog.
            dd.setClosingOptions(buttons);

            Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
            // The dialog is modal, so execution waits here until the user closes it.
            dialog.setVisible(true);
            dialog.toFront();

            if (dd.getValue().equals(okBn)) {
                // Update the data-logging default directory path value
                String directoryPath = startupDirPanel.getDirectoryPath();
                File dataDirectory = new File(directoryPath);

                // A path that cannot be written, including one that does not exist, leaves the
                // stored directory, the history and the logging window unchanged.
                if (dataDirectory.canWrite()) {
                    // update the preferences with the values selected in the dialog panel
                    SharedPreferences.storeDefaultDataDir(directoryPath);
                    // update the history
                    startupDirPanel.saveHistory(directoryPath);
                    // update the text field in the data logging window
                    updateDataLoggingWindow(directoryPath);
                }

                // This runs whether or not the path was accepted. The stored value is the negation
                // of the checkbox, so a ticked box stops the dialog from showing again.
                SharedPreferences.storeShowDefaultDirDialog(!startupDirPanel.isCheckSelected());
            }
        }
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ShowStartupDialogAction.class, "CTL_Startup_Dir_Action");
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Keeps the action's icon out of its menu entry.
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

    /**
     * The data logging directory text field is set to the user selected
     * directory path value.
     *
     * Subclasses implement this to call the appropriate ui instance.
     *
     * @param directoryPath the default directory location.
     */
    protected abstract void updateDataLoggingWindow(String directoryPath);
}
