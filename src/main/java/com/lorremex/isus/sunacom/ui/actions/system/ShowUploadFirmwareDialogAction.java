/*
 * Offers a menu action that uploads a firmware file picked through a dialog whose filter matches
 * the firmware filename pattern. performAction blocks on the modal dialog and, only if Upload was
 * pressed, runs an UploadFirmwareFileAction with the chosen file through the state controller. The
 * menu item starts visible, and updateMenuItem later hides it from the setup mode and the command
 * set.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.actions.simple.UploadFirmwareFileAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.UploadFirmwareFilePanel;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.StateController;
import com.lorremex.shared.ui.filefilter.BaseFileFilter;
import com.lorremex.shared.ui.filefilter.RegularExpressionFileFilter;
import com.lorremex.shared.util.FileType;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public final class ShowUploadFirmwareDialogAction extends CallableSystemAction implements ConnectedStateAction {

    /**
     * The controller singleton is cached once, in the constructor.
     */
    private SUNAComUIController uiController;
    private JMenuItem menu;
    /**
     * True, so the item is shown until updateMenuItem decides otherwise.
     */
    private boolean visibleByDefault = true;

    public ShowUploadFirmwareDialogAction() {
	super();
	uiController = SUNAComUIController.getInstance();
    }

    @Override
    public void performAction() {
	JButton okBn = new JButton(ActionUtil.UPLOAD_BUTTON);
	JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
	// Files are matched by the regular expression that FileType.FIRMWARE supplies.
	BaseFileFilter filter = new RegularExpressionFileFilter(
		"SUNA Firmware File", FileType.FIRMWARE.getFilenameRegExp()); //$NON-NLS-1$
	Object[] buttons = { okBn, cancelBn };

	UploadFirmwareFilePanel uploadFilePanel = new UploadFirmwareFilePanel(okBn, filter);
	DialogDescriptor dd = new DialogDescriptor(uploadFilePanel, 
	                                           "Upload Firmware File", //$NON-NLS-1$
	                                           true, buttons, cancelBn, DialogDescriptor.RIGHT_ALIGN,
	                                           HelpCtx.DEFAULT_HELP, null);
	// Both buttons close the dialog; which one was pressed is read back from dd.getValue.
	dd.setClosingOptions(buttons);
	dd.setHelpCtx(new HelpCtx("GUID-DB919EC0-FF3C-43AF-A8EF-E64F8BAF9401"));
	
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();
	
	// The dialog is modal, so the value is final here; closing the window leaves a value that is
	// not okBn, and nothing is uploaded.
	if (dd.getValue().equals(okBn)) {
		UploadFirmwareFileAction uploadAction = new UploadFirmwareFileAction(uploadFilePanel.getFile());
		uiController.getStateController().executeAction(uploadAction);
	}
    }

    @Override
    public String getName() {
	String showUploadFirmwareFile = NbBundle.getMessage(
		ShowUploadFirmwareDialogAction.class, "CTL_ShowUploadFirmwareFileAction");
	return showUploadFirmwareFile;
    }

    @Override
    protected void initialize() {
	super.initialize();
	// Hides this action's icon when it appears in a menu.
	putValue("noIconInMenu", Boolean.TRUE); //$NON-NLS-1$
    }

    @Override
    public HelpCtx getHelpCtx() {
	return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
	// Returning false runs performAction on the invoking thread.
	return false;
    }

    @Override
    public JMenuItem getMenuPresenter() {
	// The presenter is kept so updateMenuItem can change the item that was returned.
	menu = super.getMenuPresenter();
	menu.setVisible(visibleByDefault);
	return menu;
    }
    
    /**
     * Update the menu display.
     * 
     * The item is hidden in setup mode unless the instrument uses V2 commands.
     */
    @Override
    public void updateMenuItem() {
        if (menu != null) {
            StateController stateController = uiController.getStateController();
            boolean isV2 = uiController.getCommandInvoker().isV2Commands();
            // The condition reduces to not-setup-mode or V2: setup mode without V2 hides the item,
            // setup mode with V2 shows it, and outside setup mode it is always shown.
            menu.setVisible(!stateController.isSetupMode() || (stateController.isSetupMode() && isV2));
        }
    }
}
