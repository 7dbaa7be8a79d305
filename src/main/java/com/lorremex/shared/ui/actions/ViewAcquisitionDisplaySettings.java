/*
 * Shows a modal sensor-selection dialog for the acquisition display. On OK it reads the chosen
 * sensors from the shared SensorLoader and sends them to the UI controller as acquisition
 * metadata. It uses the instrument package, loader, selection and controller fields inherited from
 * ViewDisplaySettingsAction.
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

public final class ViewAcquisitionDisplaySettings extends ViewDisplaySettingsAction implements ConnectedStateAction {

    private static final long serialVersionUID = 6226147017070480493L;

    /** Title of window. */
    private static final String DIALOG_TITLE = NbBundle.getMessage(ViewAcquisitionDisplaySettings.class, "ViewSensorSettingsTitle");

    public ViewAcquisitionDisplaySettings(InstrumentPackage instrPackage, SensorLoader sensorLoader) {
        super(instrPackage, sensorLoader);
    }

    /**
     * setUIController must have been called before the user confirms, because the OK path
     * dereferences uiController.
     */
    public void actionPerformed(ActionEvent event) {

        final JButton okBn = new JButton(ActionUtil.OK_BUTTON);
        final JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);
        final Object[] buttons = new Object[]{okBn, cancelBn};

        // The SensorLoader panel itself is the dialog content, the dialog is modal, and Cancel is
        // the default option, so pressing Enter does not apply changes by accident.
        DialogDescriptor dd = new DialogDescriptor(
                sensorLoader,
                DIALOG_TITLE,
                true,
                buttons,
                cancelBn,
                DialogDescriptor.DEFAULT_ALIGN,
                null,
                null);
        // Either button closes the dialog. Because the dialog is modal, setVisible blocks until it
        // closes, so the check below sees the user's final choice.
        dd.setClosingOptions(buttons);
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.toFront();

        // Closing the window by its frame gives a value other than okBn, so it is handled the same
        // as Cancel and the held selection stays unchanged.
        if (dd.getValue().equals(okBn)) {
            selectedSensors = sensorLoader.getSelectedSensors(instrPackage);
            uiController.sendDataAcquisitionMetaData(instrPackage, selectedSensors);
        }
    }
}
