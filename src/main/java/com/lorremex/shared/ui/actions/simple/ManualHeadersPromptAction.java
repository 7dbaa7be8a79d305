/*
 * Lets the user edit the manual header records of a data-log file in a modal dialog and saves them
 * only when OK is pressed. A new DataLogHeadersPanel is built for each invocation around the same
 * LogDataFileHeader.
 */
package com.lorremex.shared.ui.actions.simple;

import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.AcquisitionTransitionStateAction;
import com.lorremex.shared.ui.panels.DataLogHeadersPanel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public class ManualHeadersPromptAction extends AbstractAction
implements AcquisitionTransitionStateAction, AcquisitionStateAction {

    private static final long serialVersionUID = -1283243528535521116L;

    /**
     * The title is resolved once, when the class loads.
     */
    private final static String TITLE = NbBundle.getMessage(
            ManualHeadersPromptAction.class,
    "ManualHeadersPromptAction.0");

    private final LogDataFileHeader fileHeader;

    public ManualHeadersPromptAction(LogDataFileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    public void actionPerformed(ActionEvent e) {
        // true puts the panel into its manual-prompt mode, rather than the mode used when it is
        // built with false.
        boolean isManualPrompt = true;
        DataLogHeadersPanel headersPanel = new DataLogHeadersPanel(fileHeader, isManualPrompt);

        final JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        final JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        final Object[] buttons = new Object[]{okBn, cancelBn};

        // Cancel is the default option, and the help button opens the "Data_Logging_Headers"
        // topic.
        DialogDescriptor dd = new DialogDescriptor(
                headersPanel,
                TITLE,
                true,
                buttons,
                cancelBn,
                DialogDescriptor.DEFAULT_ALIGN,
                new HelpCtx("Data_Logging_Headers"),
                null);
        // Both buttons close the dialog. Because it is modal, setVisible below blocks until the
        // user chooses.
        dd.setClosingOptions(buttons);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setVisible(true);
        dialog.toFront();

        // Edits are written only on OK. Because the panel is rebuilt on every call, edits made
        // before Cancel or closing the window are discarded.
        if (dd.getValue().equals(okBn)) {
            headersPanel.saveManualHeaderRecords();
        }
    }
}
