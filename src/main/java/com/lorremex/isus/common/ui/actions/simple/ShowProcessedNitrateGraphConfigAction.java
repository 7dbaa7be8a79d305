/*
 * A disconnected-state system action that lets the user set the history length of the processed
 * nitrate graph in a modal dialog. On OK it stores the unlimited flag and the limit in
 * NitratePreferences. It then queues a task on the event queue that looks up the processed data
 * viewer and applies the stored values to it. Unlike the absorbance graph action, it holds no
 * reference to a graph and finds the viewer through its findInstance lookup each time.
 */
package com.lorremex.isus.common.ui.actions.simple;

import com.lorremex.isus.common.ui.panels.ProcessedNitrateGraphConfigPanel;
import com.lorremex.isus.common.ui.processing.ProcessedNitrateDataViewerTopComponent;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

public class ShowProcessedNitrateGraphConfigAction extends CallableSystemAction implements DisconnectedStateAction {

	private static final long serialVersionUID = 7185043656475952743L;

	private static final String TITLE = Bundle.CTL_ShowProcessedNitrateGraphConfigAction();

	@Override
	public void performAction() {
		JButton okBn = new JButton(ActionUtil.OK_BUTTON);
		JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
		Object[] buttons = { okBn, cancelBn };
		// The panel is given the OK button, the same instance that is checked against the dialog's
		// result below.
		ProcessedNitrateGraphConfigPanel configPanel = new ProcessedNitrateGraphConfigPanel(okBn);
		DialogDescriptor dd = new DialogDescriptor(configPanel, TITLE, true, buttons, cancelBn, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
		dd.setClosingOptions(buttons);
		dd.setHelpCtx(new HelpCtx("Processed_Nitrate_Graph_Config")); //$NON-NLS-1$
		Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
		// Because the dialog is modal, this call returns only after one of the two closing
		// buttons, or the window close, ends it.
		dialog.setVisible(true);
		dialog.toFront();
		// Any outcome other than okBn, including closing the window, skips the store and the
		// viewer update entirely.
		if (dd.getValue().equals(okBn)) {
			NitratePreferences.storeProcessedNitrateGraphHistoryUnlimited(configPanel.getHistoryUnlimited());
			NitratePreferences.storeProcessedNitrateGraphHistoryLimit(configPanel.getGraphHistoryLimit());
			// The viewer update runs after the current event has finished, and it reads the values
			// back from preferences inside the task, so it applies whatever is stored at the
			// moment it runs.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ProcessedNitrateDataViewerTopComponent dataViewer = ProcessedNitrateDataViewerTopComponent.findInstance();
					dataViewer.setHistorySettings(NitratePreferences.getProcessedNitrateGraphHistoryUnlimited(), NitratePreferences.getProcessedNitrateGraphHistoryLimit());
				}
			});
		}
	}

	@Override
	public String getName() {
		return Bundle.CTL_ShowProcessedNitrateGraphConfigAction();
	}

	@Override
	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}

	@Override
	protected boolean asynchronous() {
		return false;
	}
}
