/*
 * Shows the modal sensor-selection dialog for the time-series display. On OK it sends the chosen
 * sensors to the UI controller as time-series metadata without resetting the plot. The flow
 * matches the other display-settings actions: build the descriptor, show it modally, then act only
 * if OK was pressed.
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
import org.openide.util.NbBundle;

public final class ViewTimeSeriesDisplaySettings extends ViewDisplaySettingsAction
    implements ConnectedStateAction {


    private static final long serialVersionUID = 6885956912481615267L;

    /** Title of window. */
    private static final String DIALOG_TITLE = NbBundle.getMessage(ViewTimeSeriesDisplaySettings.class, "ViewSensorSettingsTitle"); 

    public ViewTimeSeriesDisplaySettings(InstrumentPackage instrPackage, SensorLoader sensorLoader) {
        super(instrPackage, sensorLoader);
    }

    /**
     * This runs synchronously. It returns only after the dialog is dismissed, and touches
     * uiController only when OK was pressed.
     */
    public void actionPerformed(ActionEvent event) {

        final JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        final JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        final Object[] buttons = new Object[]{okBn, cancelBn};

        // No help context is given, and Cancel is the default option, so Enter dismisses the
        // dialog without applying anything.
        DialogDescriptor dd = new DialogDescriptor(
                sensorLoader,
                DIALOG_TITLE,
                true,
                buttons,
                cancelBn,
                DialogDescriptor.DEFAULT_ALIGN,
                null,
                null);
        dd.setClosingOptions(buttons);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();

        // The selection is re-read from the loader on every OK, so it replaces whatever an earlier
        // call or setSelectedSensors stored.
        if (dd.getValue().equals(okBn)) {
            selectedSensors = sensorLoader.getSelectedSensors(instrPackage);
            // false updates the sensors shown while keeping the current time-series plot.
            boolean resetTimeSeriesPlot = false;
            uiController.sendTimeSeriesMetaData(instrPackage, selectedSensors ,resetTimeSeriesPlot);
        }
    }

}
