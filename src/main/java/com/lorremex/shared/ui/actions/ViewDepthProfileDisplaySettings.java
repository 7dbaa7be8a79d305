/*
 * Shows the modal sensor-selection dialog for the depth-profile display and, on OK, forwards the
 * loader's chosen sensors to the UI controller as depth-profile metadata. It differs from the
 * other display-settings actions only in its help context and the reset flag it passes.
 */
package com.lorremex.shared.ui.actions;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.util.SensorLoader;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

public final class ViewDepthProfileDisplaySettings extends ViewDisplaySettingsAction implements ConnectedStateAction {

    private static final long serialVersionUID = -1923478711920539290L;

    /** Title of window. */
    private static final String DIALOG_TITLE = NbBundle.getMessage(ViewDepthProfileDisplaySettings.class, "ViewSensorSettingsTitle");

    public ViewDepthProfileDisplaySettings(InstrumentPackage instrPackage, SensorLoader sensorLoader) {
        super(instrPackage, sensorLoader);
    }

    /**
     * The dialog is built, shown modally and read back in one call; uiController must be set
     * beforehand for the OK path to work.
     */
    public void actionPerformed(ActionEvent e) {

        final JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        final JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        final Object[] buttons = new Object[]{okBn, cancelBn};

        // HelpCtx.DEFAULT_HELP passed here is replaced two lines below, so the help button opens
        // the "Configure_Display" topic.
        DialogDescriptor dd = new DialogDescriptor(
                sensorLoader,
                DIALOG_TITLE,
                true,
                buttons,
                cancelBn,
                DialogDescriptor.DEFAULT_ALIGN,
                HelpCtx.DEFAULT_HELP,
                null);
        // Listing both buttons as closing options makes either one dismiss the dialog, so
        // dd.getValue() holds the pressed button once setVisible returns.
        dd.setClosingOptions(buttons);
        dd.setHelpCtx(new HelpCtx("Configure_Display")); //$NON-NLS-1$
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();

        // Only OK applies the selection. Cancel or closing the window leaves selectedSensors as it
        // was.
        if (dd.getValue().equals(okBn)) {
            selectedSensors = sensorLoader.getSelectedSensors(instrPackage);
            // false keeps the existing depth-profile plot and only updates the sensors it shows.
            boolean resetPlot = false;
            uiController.sendDepthProfileMetaData(instrPackage, selectedSensors ,resetPlot);
        }
    }

}
