/*
 * A menu action that brings up the nitrate reprocessing window. While the shared state controller
 * reports setup mode, it shows a warning dialog over the main window instead. The controller is
 * fetched from the NitrateUIController singleton on every run, so the check uses the mode in force
 * at the moment the action is invoked.
 */
package com.lorremex.isus.common.ui.actions.simple;

import com.lorremex.isus.common.ui.controller.NitrateUIController;
import com.lorremex.isus.common.ui.processing.NitrateProcessingTopComponent;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.controller.StateController;

import javax.swing.JOptionPane;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class ReprocessNitrateAction extends CallableSystemAction implements DisconnectedStateAction, ConnectedStateAction {

	private static final long serialVersionUID = 5083404014190101673L;

	/**
	 * The title and message are resolved once, when the class loads, and reused for every warning.
	 */
	private static final String DIALOG_TITLE = NbBundle.getMessage(ReprocessNitrateAction.class, "ReprocessNitrateAction.1"); //$NON-NLS-1$
	private static final String DIALOG_MSG = NbBundle.getMessage(ReprocessNitrateAction.class, "ReprocessNitrateAction.2"); //$NON-NLS-1$

	@Override
	public void performAction() {
		NitrateUIController uiController = NitrateUIController.getInstance();
		StateController stateController = uiController.getStateController();
		if (stateController.isSetupMode()) {
			JOptionPane.showMessageDialog(WindowManager.getDefault().getMainWindow(), DIALOG_MSG, DIALOG_TITLE, JOptionPane.WARNING_MESSAGE);
		} else {
			// open shows the window and requestActive then gives it focus; they are called in that
			// order on the single instance that findInstance returns.
			TopComponent win = NitrateProcessingTopComponent.findInstance();
			win.open();
			win.requestActive();
		}
	}

	@Override
	public String getName() {
		return Bundle.CTL_ReprocessNitrateAction();
	}

	@Override
	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}

	/**
	 * Returning false makes the platform call performAction on the invoking thread rather than a
	 * background one, which the dialog and window calls above depend on.
	 */
	@Override
	protected boolean asynchronous() {
		return false;
	}

}
