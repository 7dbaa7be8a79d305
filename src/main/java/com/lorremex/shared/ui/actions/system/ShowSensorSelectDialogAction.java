package com.lorremex.shared.ui.actions.system;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.shared.ui.acquisition.AcquisitionWindowTopComponent;
import com.lorremex.shared.ui.acquisition.TimeSeriesGraphTopComponent;
import com.lorremex.shared.ui.actions.ActionUtil;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.SensorLoader;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.util.Collection;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

/**
 * Action associated with the selection of the sensors to be displayed in the
 * time series and data acquisition windows.
 */
public class ShowSensorSelectDialogAction extends CallableSystemAction implements
        ConnectedStateAction, AcquisitionStateAction {

    /**
     * Serial identifier.
     */
    private static final long serialVersionUID = 6892514732994565807L;
    /**
     * Dialog title label.
     */
    private static final String DIALOG_TITLE = NbBundle.getMessage(ShowSensorSelectDialogAction.class,
            "ShowSensorSelectDialogAction.1");
    /**
     * UIController.
     */
    private UIController uiController;
    /**
     * Instance of the context help used by this dialog.
     *
     * The help can be tailored depending on the situation from which this
     * dialog is invoked.
     */
    private HelpCtx helpCtx = HelpCtx.DEFAULT_HELP;

    /**
     * Set the controller reference.
     *
     *
     * @param uiController the UIcontroller
     */
    protected void setUpUiController(UIController uiController) {
        this.uiController = uiController;
    }

    /**
     * Sets the help context for this instance of the dialog.
     *
     * Depending on the invoking conditions it can be tailored to show a
     * specific topic.
     *
     * @param currentHelpCtx the help context to be used in this instance of the
     * action
     */
    public void setHelpCtx(HelpCtx currentHelpCtx) {
        helpCtx = currentHelpCtx;
    }

    @Override
    public void performAction() {
        // invoke layout calculations on the swing EventDispatch
        EventQueue.invokeLater(new Runnable() {
            // Runs on the event dispatch thread because it builds Swing buttons and shows the
            // dialog.
            @Override
            public void run() {

                // uiController is dereferenced without a null check, so setUpUiController must
                // have been called before the first run.
                InstrumentPackage instrPkg = uiController.getInstrPkg();
                TimeSeriesGraphTopComponent timeSeriesGraph = uiController.getDataTimeSeriesGraph(instrPkg);
                AcquisitionWindowTopComponent realTimeWin = uiController.getDataAcquisitionWindow(instrPkg);

                // dlg for all the sensors to be selected
                SensorLoader sensorLoader = timeSeriesGraph.getSensorLoader();

                // bkp list of the currently selected sensors
                Collection<Sensor> selectedSensors = sensorLoader.getSelectedSensors(instrPkg);

                JButton okBn = new JButton(ActionUtil.OK_BUTTON);
                JButton cancelBn = new JButton(ActionUtil.CANCEL_BUTTON);

                // display OK and CANCEL buttons
                Object[] buttons = new Object[]{okBn, cancelBn};

                // The sensor loader itself is the dialog content, so the user edits its selection
                // directly; the Cancel button is the initial value.
                DialogDescriptor dd = new DialogDescriptor(sensorLoader, DIALOG_TITLE, true, buttons, cancelBn,
                        DialogDescriptor.DEFAULT_ALIGN, helpCtx, null);

                // Both buttons close the dialog.
                dd.setClosingOptions(buttons);

                // invoke the modal sensor selected dialog
                Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
                // The dialog is modal, so this call blocks until it closes and the result can be
                // read right after.
                dialog.setVisible(true);
                dialog.toFront();

                // OK re-reads the edited selection from the loader. Any other outcome, including
                // closing the window, restores the snapshot taken before the dialog opened, which
                // undoes edits made in the panel.
                if (dd.getValue().equals(okBn)) {

                    // list of selected sensors from the graph
                    selectedSensors = sensorLoader.getSelectedSensors(instrPkg);

                    // The loader already holds the new selection, so the windows are told not to
                    // update it.
                    boolean updateSensorLoader = false;

                    // this will update sensor loader, graphs and acquisition win.
                    timeSeriesGraph.setSelectedSensors(selectedSensors, updateSensorLoader);
                    // The acquisition window is handed the same loader instance the graph uses
                    // before the selection is applied to it.
                    realTimeWin.setSensorLoader(sensorLoader);
                    realTimeWin.setSelectedSensors(selectedSensors, updateSensorLoader);

                    // update the time series chart
                    boolean resetPlot = false;
                    uiController.sendTimeSeriesMetaData(instrPkg, selectedSensors, resetPlot);

                    //update real time acqusition window
                    uiController.sendDataAcquisitionMetaData(instrPkg, selectedSensors);

                } else {
                    // reload the sensor select dlg to the original set of selected sensors.
                    sensorLoader.setSelectedSensors(selectedSensors);
                }
            }
        });
    }

    @Override
    public String getName() {
        return Bundle.CTL_ShowSensorSelectDialogAction();
    }

    @Override
    public HelpCtx getHelpCtx() {
        // Returns the context set through setHelpCtx. The same context is passed to the dialog, so
        // the dialog's help follows it.
        return helpCtx;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }
}
