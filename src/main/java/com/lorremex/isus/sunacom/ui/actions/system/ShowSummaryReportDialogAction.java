/*
 * Opens a modal dialog holding a SummaryReportPanel whose comment field is capped at
 * COMMENT_MAX_CHARS. The SummaryReportAction attached to the descriptor receives the button
 * presses.
 */
package com.lorremex.isus.sunacom.ui.actions.system;

import com.lorremex.shared.ui.actions.ActionMessages;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.panels.SummaryReportPanel;

import java.awt.Dialog;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public final class ShowSummaryReportDialogAction extends CallableSystemAction implements
        ConnectedStateAction {

    private static final long serialVersionUID = -963124878114324959L;
    private static final String TITLE = ActionMessages.getString("ShowReportAction.0"); //$NON-NLS-1$
    /**
     * Passed to the panel as the largest number of characters the user may type in the report
     * comment.
     */
    private static final int COMMENT_MAX_CHARS = 512;

    public void performAction() {
        JButton saveBn = new JButton(ActionUtil.SAVE_REPORT);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = { saveBn, cancelBn };

        SummaryReportPanel reportPanel = new SummaryReportPanel(saveBn, COMMENT_MAX_CHARS);
        HelpCtx helpCtx = new HelpCtx(
            "GUID-BAE53960-953F-47EF-AA5E-0CFED28544B4");
        DialogDescriptor dd = new DialogDescriptor(reportPanel, TITLE, true, buttons,
                cancelBn, DialogDescriptor.RIGHT_ALIGN, helpCtx, new SummaryReportAction(reportPanel));
        // Both Save and Cancel are closing options, so either button closes the dialog.
        dd.setClosingOptions(buttons);

        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setVisible(true);
        dialog.toFront();
    }

    public String getName() {
        return NbBundle.getMessage(ShowSummaryReportDialogAction.class,
                "CTL_ReportAction");
    }

    @Override
    protected void initialize() {
        super.initialize();
        // Hides this action's icon when it appears in a menu.
        putValue("noIconInMenu", Boolean.TRUE); //$NON-NLS-1$
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false runs performAction on the invoking thread.
     */
    protected boolean asynchronous() {
        return false;
    }
}
