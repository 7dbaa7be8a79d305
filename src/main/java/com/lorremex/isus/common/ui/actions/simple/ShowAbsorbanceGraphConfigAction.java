/*
 * Opens a modal settings dialog for the absorbance graph. If the user confirms, it saves the
 * panel's minimum wavelength, unlimited-history flag and history limit to NitratePreferences, then
 * pushes those values onto the graph component passed in at construction. The buttons, panel and
 * dialog are all created anew on each invocation, so every dialog starts from a fresh panel.
 */
package com.lorremex.isus.common.ui.actions.simple;

import com.lorremex.isus.common.ui.acquisition.AbsorbanceGraphTopComponent;
import com.lorremex.isus.common.ui.panels.AbsorbanceGraphConfigPanel;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class ShowAbsorbanceGraphConfigAction extends AbstractAction implements DisconnectedStateAction, ConnectedStateAction {
	private static final long serialVersionUID = 7033467296663253268L;

	private static final String TITLE = Bundle.CTL_ShowAbsorbanceGraphConfigAction();

	private final AbsorbanceGraphTopComponent absorbGraph;

	public ShowAbsorbanceGraphConfigAction(final AbsorbanceGraphTopComponent absorbanceGraph) {
		this.absorbGraph = absorbanceGraph;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		JButton okBn = new JButton(ActionUtil.OK_BUTTON);
		JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
		Object[] buttons = { okBn, cancelBn };
		// The panel receives the same OK button instance that is later compared with the dialog's
		// result.
		AbsorbanceGraphConfigPanel configPanel = new AbsorbanceGraphConfigPanel(okBn);
		DialogDescriptor dd = new DialogDescriptor(configPanel, TITLE, true, buttons, cancelBn, DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
		// Making both buttons closing options lets either one end the modal dialog; only okBn
		// leads to saving below.
		dd.setClosingOptions(buttons);
		dd.setHelpCtx(new HelpCtx("GUID-1FF6E700-321E-42EB-BDC5-EA2A97A5E699"));
		Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
		// Because the dialog is modal, this call blocks until the dialog closes, so the code below
		// sees the user's choice.
		dialog.setVisible(true);
		dialog.toFront();
		// Cancel, or closing the window, leaves the value as something other than okBn, so neither
		// the preferences nor the graph are changed.
		if (dd.getValue().equals(okBn)) {
			NitratePreferences.storeAbsoranceMinWaveLength(configPanel.getWavelengthCutoff());
			NitratePreferences.storeAbsorbanceGraphHistoryUnlimited(configPanel.getHistoryUnlimited());
			NitratePreferences.storeAbsorbanceGraphHistoryLimit(configPanel.getGraphHistoryLimit());
			// The graph is fed the values read back from NitratePreferences, not the panel's
			// values, so it matches what was just stored.
			absorbGraph.setMinWL(NitratePreferences.getAbsorbanceMinWaveLength());
			absorbGraph.setHistoryUnlimited(NitratePreferences.getAbsorbanceGraphHistoryUnlimited());
			absorbGraph.setHistoryLimit(NitratePreferences.getAbsorbanceGraphHistoryLimit());
		}
	}

}
