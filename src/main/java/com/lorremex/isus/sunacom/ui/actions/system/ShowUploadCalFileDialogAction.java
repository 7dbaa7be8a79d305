/*
 * Offers a menu action that uploads a .cal calibration file. performAction blocks on a modal file
 * dialog and, only if Upload was pressed, runs an UploadFileAction with the chosen file and the V2
 * command flag through the state controller. The menu item starts hidden, and updateMenuItem later
 * toggles its visibility from the setup mode and the command set.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.isus.sunacom.ui.actions.simple.UploadFileAction;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.sunacom.ui.panels.UploadFilePanel;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.StateController;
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

public final class ShowUploadCalFileDialogAction extends CallableSystemAction implements ConnectedStateAction, Presenter.Menu {

    /**
     * The controller singleton is cached once, in the constructor.
     */
    private SUNAComUIController uiController;
    /**
     * Null until getMenuPresenter runs; updateMenuItem does nothing before then.
     */
    private JMenuItem menu;
    /**
     * False, so the menu item stays hidden until updateMenuItem finds setup mode without V2
     * commands.
     */
    private boolean visibleByDefault = false;

    public ShowUploadCalFileDialogAction() {
	super();
	uiController = SUNAComUIController.getInstance();
    }

    @Override
    public void performAction() {
	JButton okBn = new JButton(ActionUtil.UPLOAD_BUTTON);
	JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
	Object[] buttons = { okBn, cancelBn };

	UploadFilePanel uploadFilePanel = 
	        new UploadFilePanel(okBn,
                    new ExtensionFileFormat("cal", "SUNA Calibration File"),
                    FilePanel.UploadFileType.CAL);
	DialogDescriptor dd = new DialogDescriptor(uploadFilePanel, "Upload Calibration File", 
	                                           true, buttons, ActionUtil.CANCEL_BUTTON, 
	                                           DialogDescriptor.RIGHT_ALIGN, 
	                                           HelpCtx.DEFAULT_HELP, null);
	// Both buttons close the dialog; which one was pressed is read back from dd.getValue.
	dd.setClosingOptions(buttons);
	dd.setHelpCtx(new HelpCtx("SUNACom_Upload_files"));
	
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();
	
	// The dialog is modal, so the value is final here; closing the window leaves a value that is
	// not okBn, and nothing is uploaded.
	if (dd.getValue().equals(okBn)) {
		// The V2 flag is read when the upload starts and is passed to UploadFileAction.
		boolean isV2 = uiController.getCommandInvoker().isV2Commands();
		UploadFileAction uploadAction = new UploadFileAction(FileType.CAL, uploadFilePanel.getFile(), isV2);
		uiController.getStateController().executeAction(uploadAction);
	}
    }

    @Override
    public String getName() {
	String showUploadFirmwareFile = NbBundle.getMessage(
		ShowUploadCalFileDialogAction.class, "CTL_UploadCalFile");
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
     * The item is shown only in setup mode for instruments without V2 commands.
     */
    @Override
    public void updateMenuItem() {
        if (menu != null) {
            StateController stateController = uiController.getStateController();
            boolean isV2 = uiController.getCommandInvoker().isV2Commands();
            // For example, setup mode on an instrument with V2 commands hides the item, and any
            // state outside setup mode also hides it.
            menu.setVisible(stateController.isSetupMode() && !isV2);
        }
    }
}
