package com.lorremex.shared.ui.actions.simple;

import com.lorremex.shared.ui.acquisition.SpectrumGraphTopComponent;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.panels.SpectrumGraphConfigPanel;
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
 * This action is used to configure the spectrum graph history.
 *
 */
public class ViewSpectrumGraphConfigAction extends AbstractAction implements DisconnectedStateAction,
                                                                      ConnectedStateAction {
    
    /**
     * The serial version UID of this class.
     */
    private static final long serialVersionUID = -8562107794390944168L;
    
    /** The title of the confiugration dialog. **/
    private static final String TITLE = NbBundle.getMessage(ViewSpectrumGraphConfigAction.class,
                                                            "CTL_ShowSpectrumGraphConfigAction"); //NOI18N
    
    /** The top component for the spectrum graph being configured. **/
    private final SpectrumGraphTopComponent spectrumGraph;
    
    /**
     * Constructs this action.
     *
     * @param spectrumGraph The top component for the graph being configured.
     */
    public ViewSpectrumGraphConfigAction(SpectrumGraphTopComponent spectrumGraph){
        this.spectrumGraph = spectrumGraph;
    }

    /**
     * Displays the configuration dialog.
     * @param e - ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // These exact button instances serve as options and closing options, and as the value the
        // result is compared against.
        JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        Object[] buttons = { okBn, cancelBn };
        
        SpectrumGraphConfigPanel configPanel = new SpectrumGraphConfigPanel(okBn);
        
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
        dd.setHelpCtx(new HelpCtx("Spectrum_Graph_Config")); //NOI18N
        // show the dialog
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        // The dialog is modal, so setVisible blocks until it closes; toFront runs only afterwards.
        dialog.setVisible(true);
        dialog.toFront();

        // when user hits ok, store the values to preferences and update
        // the graph
        if (dd.getValue().equals(okBn)) {
            // Closing the dialog any way other than OK leaves the preferences and the graph
            // unchanged.
            SharedPreferences.storeSpectrumGraphHistoryUnlimited(configPanel.getHistoryUnlimited());
            SharedPreferences.storeSpectrumGraphHistoryLimit(configPanel.getGraphHistoryLimit());
            // The graph reads back the stored preferences instead of the panel values, so it and
            // the preferences stay equal.
            spectrumGraph.setHistoryUnlimited(SharedPreferences.getSpectrumGraphHistoryUnlimited());
            spectrumGraph.setHistoryLimit(SharedPreferences.getSpectrumGraphHistoryLimit());
        }
    }
}
