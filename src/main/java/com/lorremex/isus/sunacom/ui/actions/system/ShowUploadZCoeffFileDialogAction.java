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
import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.Presenter;

/**
 * Action that displays a dialog to navigate local file system to upload a SUNA 
 * ZCoeff file.
 *
 */
public final class ShowUploadZCoeffFileDialogAction 
        extends CallableSystemAction
        implements ConnectedStateAction, Presenter.Menu {

    /**
     * Null until getMenuPresenter is first called; updateMenuItem does nothing before then.
     */
    private JMenuItem menu;
    /**
     * The menu item starts hidden; only updateMenuItem can show it.
     */
    private boolean visibleByDefault = false;

    /**
     * Performs the action to display a dialog for uploading the ZCoeff file.
     */
    @Override
    public void performAction() {
        JButton okBn = new JButton(ActionUtil.UPLOAD_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = {okBn, cancelBn};

        ExtensionFileFormat uploadCalFileFormat = new ExtensionFileFormat("cal", "SUNA ZCoefficient File");
        UploadFilePanel uploadFilePanel = new UploadFilePanel(okBn, uploadCalFileFormat, FilePanel.UploadFileType.ZCOEFF);

        // Both buttons are closing options, and only the Upload button leads to an upload below.
        DialogDescriptor dd = new DialogDescriptor(uploadFilePanel, "Upload ZCoefficient File", true, buttons, ActionUtil.CANCEL_BUTTON, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        dd.setClosingOptions(buttons);
        dd.setHelpCtx(new HelpCtx("SUNACom_Upload_files"));

        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();

        // Modal dialog: this runs after it closes, and only the Upload button starts the upload.
        if(dd.getValue().equals(okBn)) {
            SUNAComUIController uiController = SUNAComUIController.getInstance();
            boolean isV2Supported = uiController.getCommandInvoker().isV2Commands();
            // The file is sent as ZCOEFF, with the command set version read just above.
            UploadFileAction action = new UploadFileAction(FileType.ZCOEFF, uploadFilePanel.getFile(), isV2Supported);
            uiController.getStateController().executeAction(action);
        }
    }

    /**
     * Returns the name associated with this action.
     * @return the action name
     */
    @Override
    public String getName() {
        return NbBundle.getMessage(ShowUploadCalFileDialogAction.class, "CTL_UploadZCoeffFile");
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
     * Returning false keeps performAction on the invoking thread, as the Swing dialog requires.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }

    /**
     * Creates the menu item, hidden until updateMenuItem() shows it.
     * @return the menu item
     */
    @Override
    public JMenuItem getMenuPresenter() {
        // Each call replaces the stored item, so updateMenuItem only affects the most recently
        // created presenter.
        menu = super.getMenuPresenter();
        menu.setVisible(visibleByDefault);
        return menu;
    }

    /**
     * Shows the item only when the instrument uses V2 commands and the user is authenticated.
     * Visibility is not recomputed on its own, so this must be called again whenever either
     * condition changes.
     */
    public void updateMenuItem() {
        if (menu != null) {
            SUNAComUIController uiController = SUNAComUIController.getInstance();
            boolean isV2 = uiController.getCommandInvoker().isV2Commands();
            boolean authenticated = uiController.isAuthenticated();
            boolean isVisible = isV2 && authenticated;
            menu.setVisible(isVisible);
        }
    }
}
