package com.lorremex.shared.ui.actions.system;

import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.panels.DataLogHeadersPanel;

import java.awt.Dialog;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * This action displays a panel for configuring the data logging file
 * headers.
 *
 */
public class ShowDataLogHeadersDialogAction extends CallableSystemAction
        implements ConnectedStateAction {

    private static final long serialVersionUID = -2476651732788994181L;
    private static final String TITLE = NbBundle.getMessage(
            ShowDataLogHeadersDialogAction.class, "ShowDataLogHeadersAction.0");
    /**
     * Set by updateHeadersFromSession in subclasses; in this base class nothing assigns it, and it
     * is passed to the panel as it stands.
     */
    protected LogDataFileHeader fileHeader;

    @Override
    public void performAction() {
        // the dialog is shown on request, not as a manual prompt
        boolean isManualPrompt = false;

        // get the saved data from the session
        updateHeadersFromSession();

        DataLogHeadersPanel headersPanel = new DataLogHeadersPanel(this.fileHeader,
                isManualPrompt);
        JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);

        Object[] buttons = {okBn, cancelBn};

        DialogDescriptor dd = new DialogDescriptor(headersPanel,
                TITLE, true,
                buttons, cancelBn, DialogDescriptor.DEFAULT_ALIGN,
                HelpCtx.DEFAULT_HELP, null);

        // Both buttons close the dialog, and Cancel is the initial value.
        dd.setClosingOptions(buttons);
        dd.setHelpCtx(new HelpCtx("Data_Logging_Headers"));

        // show the dialog until either one of the buttons are pressed,
        // Get the dialog
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setVisible(true);
        dialog.toFront();

        // check what button was pressed
        if (dd.getValue().equals(okBn)) {
            // Only OK reads the edited records back and passes them to saveInfoInSession; any
            // other way of closing discards the edits.
            LogDataFileHeader headers = headersPanel.saveHeaderRecords();
            saveInfoInSession(headers);
        }
    }

    @Override
    public String getName() {
        return NbBundle.getMessage(ShowDataLogHeadersDialogAction.class,
                "CTL_ShowDataLogHeadersDialogAction");
    }

    @Override
    protected void initialize() {
        super.initialize();

        // do not show an icon in the menu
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
     * Hooks for subclasses; in this base class no session data is read or saved.
     */
    protected void updateHeadersFromSession() {
        // default is no implementation, override if necessary
    }

    protected void saveInfoInSession(LogDataFileHeader headers) {
        // default is no implementation, override if necessary
    }
}
