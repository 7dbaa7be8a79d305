package com.lorremex.shared.ui.actions.simple;

import com.lorremex.shared.ui.acquisition.TimeSeriesGraphTopComponent;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.panels.TimeSeriesGraphConfigPanel;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * This action is used to configure the time series graph (notably the x-axis limit
 * of the graph).
 *
 */
public class ViewTimeSeriesGraphConfigAction extends AbstractAction {

    /** The serial version ID of this class. **/
    private static final long serialVersionUID = 977533090227407161L;

    /** The title of the dialog. **/
    private static final String TITLE = NbBundle.getMessage(ViewTimeSeriesGraphConfigAction.class,
                                                            "CTL_ShowTimeSeriesGraphConfigAction");

    /** The top-component for the time series graph. **/
    private final TimeSeriesGraphTopComponent timeSeriesGraph;

    /**
     * Constructs this object.
     *
     * @param timeSeriesGraph the time series graph view.
     */
    public ViewTimeSeriesGraphConfigAction(TimeSeriesGraphTopComponent timeSeriesGraph) {
        this.timeSeriesGraph = timeSeriesGraph;
    }

    /**
     * Displays the configuration dialog.
     *
     * @param e - ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = { okBn, cancelBn };

        // The panel is given the same OK button instance that the result is compared against.
        TimeSeriesGraphConfigPanel configPanel = new TimeSeriesGraphConfigPanel(okBn);

        // construct a dialog descriptor
        DialogDescriptor dd = new DialogDescriptor(configPanel,
                                                   TITLE,
                                                   true,
                                                   buttons,
                                                   cancelBn,
                                                   DialogDescriptor.BOTTOM_ALIGN,
                                                   HelpCtx.DEFAULT_HELP,
                                                   null);
        // Both buttons close the dialog.
        dd.setClosingOptions(buttons);
        dd.setHelpCtx(new HelpCtx("Time_Series_Graph_Config")); //NOI18N

        // show the dialog
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        // The dialog is modal, so setVisible blocks until it closes; toFront runs only afterwards.
        dialog.setVisible(true);
        dialog.toFront();

        // if user cancelled then don't adjust the x-axis limits
        if (dd.getValue().equals(okBn)) {
            // Closing the dialog any way other than OK leaves the preferences and the graph
            // unchanged.
            SharedPreferences.storeTimeSeriesGraphTimeAxisUnlimited(configPanel.getTimeAxisUnlimited());
            SharedPreferences.storeTimeSeriesGraphTimeAxisLimit(configPanel.getTimeAxisLimit());
            // The graph receives the stored preferences, with the limit multiplied by 60; a stored
            // limit of 5 is passed as 300.
            timeSeriesGraph.setTimeAxisLimitSettings(
                    SharedPreferences.getTimeSeriesGraphTimeAxisUnlimited(),
                    SharedPreferences.getTimeSeriesGraphTimeAxisLimit() * 60);

        }
    }

}
