package com.lorremex.isus.sunacom.ui.wizard.calibrate;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.CalFileParser;
import com.lorremex.isus.Calibration;
import com.lorremex.isus.sunacom.settings.OperationalMode;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;

import javax.swing.event.ChangeListener;

import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;

/**
 * Panel1 for the SUNA Calibration Wizard - checks the operational mode and
 * the instrument's calibration file before acquisition
 *
 */
public class SUNACalibrationWizardPanel1 implements WizardDescriptor.Panel<WizardDescriptor> {

    private final static String ACTIVE_CAL_FILE_MSG = NbBundle
        .getMessage(SUNACalibrationWizardPanel1.class, "SUNACalibrationWizardPanel1.0");
    private final static String CONTINUOUS_MODE_MSG = NbBundle
        .getMessage(SUNACalibrationWizardPanel1.class, "SUNACalibrationWizardPanel1.1");
    private final static String UPDATE_INSTRUCTIONS = NbBundle
        .getMessage(SUNACalibrationWizardPanel1.class, "SUNACalibrationWizardPanel1.2");

    /**
     * Created lazily by getComponent. The constructor calls it, so the component exists before any
     * other panel method runs.
     */
    private SUNACalibrationVisualPanel1 component;
    private InstrumentPackage instrPkg = null;
    private final OperationalMode operationMode;
    private final TransferMode transferMode;
    private final String activeCalFileName;
    private File refFile;
    private String shownMessage;

    public SUNACalibrationWizardPanel1(OperationalMode operationMode,
        TransferMode transferMode, String activeCalFileName) {
        this.operationMode = operationMode;
        this.transferMode = transferMode;
        this.activeCalFileName = activeCalFileName;
        // getComponent is final, so this call from the constructor cannot reach a subclass
        // override.
        this.getComponent().updateAcquisitionMode(operationMode);
    }

    // Get the visual component for the panel. In this template, the component
    // is kept separate. This can be more efficient: if the wizard is created
    // but never displayed, or not all panels are displayed, it is better to
    // create only those which really need to be visible.
    @Override
    public final SUNACalibrationVisualPanel1 getComponent() {
        if (component == null) {
            component = new SUNACalibrationVisualPanel1();
        }
        return component;
    }

    @Override
    public HelpCtx getHelp() {
        return new HelpCtx("GUID-83F2F0EF-A610-4831-A58B-4D19A45B450D");
    }

    @Override
    public boolean isValid() {
        // Each call rebuilds the message and passes it to the results area once. It also re-reads the
        // instrument package and the cached calibration file.
        boolean validOpMode = false;
        String displayMessage = "";
        // The active calibration file line appears only when a name was given.
        if (activeCalFileName != null) {
            displayMessage = ACTIVE_CAL_FILE_MSG + activeCalFileName + "\n\n";
        }

        if (operationMode != OperationalMode.CONTINUOUS) {
            // operational modes other than continuous need not show instructions
            displayMessage += CONTINUOUS_MODE_MSG;
        } else {
            displayMessage += UPDATE_INSTRUCTIONS;
            validOpMode = true;
        }
        if (!displayMessage.equals(shownMessage)) {
            updateResults(displayMessage);
            shownMessage = displayMessage;
        }

        try {
            instrPkg = SUNAComUIController.getInstance().getInstrPkg();
            // refFile is whatever readSettings last cached. A SharedCoreException from parsing or
            // from the serial-number check is logged and makes the step invalid, whatever the
            // mode.
            final CalFileParser parser = new CalFileParser(refFile);
            Calibration.validateSerialNumbers(instrPkg, parser.getCalibrationBean());
        } catch (final SharedCoreException scEx) {
            EventLog.instance().error(
                scEx.getEventMessage(),
                "SUNA-UI",
                scEx.getEventParameters(),
                scEx.getCause());
            return false;
        }

        // The step is valid only in continuous mode and with an instrument package present.
        return instrPkg != null && validOpMode;
    }

    @Override
    public void readSettings(WizardDescriptor wiz) {
        // Refreshed each time the wizard loads this panel's settings, so isValid checks the
        // currently cached file.
        refFile = SUNAComUIController.getInstance().getCachedCalFile();
    }

    @Override
    public void storeSettings(WizardDescriptor wiz) {
        // instrPkg holds the value from the last isValid call and is null if isValid has not run
        // yet.
        wiz.putProperty("PACKAGE", instrPkg);
        wiz.putProperty("TRANSFER_MODE", transferMode);
        wiz.putProperty("REFERENCE_FNAME", activeCalFileName);
    }

    /**
     * Listeners are ignored, so this panel never announces validity changes itself.
     */
    @Override
    public void addChangeListener(ChangeListener l) {
    }

    @Override
    public void removeChangeListener(ChangeListener l) {
    }

    public void updateResults(String results) {
        this.getComponent().appendToResults(results);
    }
}
