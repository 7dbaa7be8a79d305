package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.actions.simple.UploadFileAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.UploadFilePanel;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.filefilter.ExtensionFileFormat;
import com.lorremex.shared.ui.panels.FilePanel;
import com.lorremex.shared.util.FileType;

import java.awt.Dialog;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Action that displays a dialog to navigate local file system to upload a SUNA instrument XML configuration file.
 */
public final class ShowUploadXMLFileDialogAction 
        extends CallableSystemAction
        implements ConnectedStateAction {

    /**
     * Performs the action to display a dialog for uploading the instrument XML configuration file.
     */
    @Override
    public void performAction() {
        // The Upload button is also handed to the panel, and this same instance is compared with
        // the dialog result below, so it must not be replaced by a new button.
        JButton okBn = new JButton(ActionUtil.UPLOAD_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = {okBn, cancelBn};

        ExtensionFileFormat uploadXMLFileFormat = new ExtensionFileFormat("xml", "Suna Instrument XML File");
        UploadFilePanel uploadFilePanel = new UploadFilePanel(okBn, uploadXMLFileFormat, FilePanel.UploadFileType.XML);

        DialogDescriptor dd = new DialogDescriptor(uploadFilePanel, "Upload XML File", true, buttons, cancelBn, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        // Both buttons close the dialog; without this, pressing Upload or Cancel would leave the
        // dialog open.
        dd.setClosingOptions(buttons);
        dd.setHelpCtx(new HelpCtx("SUNACom_Upload_files"));

        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();

        // The dialog is modal, so setVisible blocks until it closes and getValue then holds the
        // chosen option. Cancel or any other way of closing skips the upload.
        if(dd.getValue().equals(okBn)) {
            SUNAComUIController uiController = SUNAComUIController.getInstance();
            // The command set is read at upload time, so it reflects the instrument connected at
            // that moment.
            boolean isV2Supported = uiController.getCommandInvoker().isV2Commands();
            UploadFileAction action = new UploadFileAction(FileType.PACKAGE, uploadFilePanel.getFile(), isV2Supported);
            uiController.getStateController().executeAction(action);
        }
    }

    /**
     * Returns the name associated with this action.
     * @return the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(ShowUploadXMLFileDialogAction.class, "CTL_UploadXMLFile");
    }

    /**
     * Initializes the action.
     */
    @Override
    protected void initialize() {
        super.initialize();
        // see org.openide.util.actions.SystemAction.iconResource() Javadoc for more details
        putValue("noIconInMenu", Boolean.TRUE);
    }

    /**
     * Retrieves the help context for the action so that help can be 
     * displayed when the action is invoked.
     * 
     * @return the help context for the perform method.
     */
    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false runs performAction on the invoking thread rather than a background one,
     * which the Swing dialog above needs.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
}
