package com.lorremex.isus.sunacom.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.isus.sunacom.ui.controller.SUNAComUIController;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSUtils;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.openide.util.NbBundle;

/**
 * Temperature monitor is a frame consumer. It monitors the spectrometer
 * temperature, if it reaches the lamp switch off temperature a warning dialog
 * is displayed.
 * The dialog is modeless, so that the user can interact with the application
 * to download data or to start a new acquisition.
 * 
 */
public class TemperatureMonitor implements ParsedFrameConsumer {
    /** temperature warning dialog title string */
    private static final String TEMP_WARNING_TITLE = NbBundle.getMessage(
            TemperatureMonitor.class, "TemperatureWarning.0");

    /** temperature warning dialog message string */
    private static final String TEMP_WARNING_MSG = NbBundle.getMessage(
            TemperatureMonitor.class, "TemperatureWarning.1");

    /** instance of an instrument package */
    private InstrumentPackage instrumentPackage;

    /** reference to the instrument record */
    private Instrument instrument;

    /** sensor cache */
    private Map<TelemetryFrameDefn, Map<String, Sensor>> sensorCache;

    /** temperature warning dialog */
    private JDialog temperatureWarningDialog;

    /** text area with word wrap to display the dialog message */
    private JTextArea temperatureDialogJTextArea;

    /** variable to indicate if temperature dialog is currently visible on screen  */
    private boolean tempWarningDialogDisplayed;

    /**
     * Private constructor to implement the singleton pattern
     */
    private TemperatureMonitor() {
        // Keyed by frame definition, so each distinct frame type builds its sensor-ID map once and
        // reuses it for every later frame of that type.
        sensorCache = new HashMap<>();
        tempWarningDialogDisplayed = false;
        // The dialog is built once and reused. Only its text changes for each warning.
        createTemperatureNonModalDialog();
    }

    /**
     * Static factory method to implement instance of the class
     * 
     * @return TemperatureMonitor instance
     */
    public static TemperatureMonitor getInstance() {
        // Holder idiom: the instance and its dialog are created on the first call, and class
        // initialisation guarantees that happens only once.
        return TemperatureMonitorHolder.INSTANCE;
    }

    /**
     * Retrieves the instance of instrument package
     * 
     * @return instance of instrument package
     */
    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }

    /**
     * Sets an instance of instrument package
     * 
     * @param instrumentPackage
     *            instrument package
     * @throws ISUSException
     *             raised on error
     */
    public void setInstrumentPackage(InstrumentPackage instrumentPackage)
            throws ISUSException {
        this.instrumentPackage = instrumentPackage;
        // Must be set before frames arrive, because pushSensorValues resolves frame definitions
        // through this instrument.
        instrument = ISUSUtils.getNitrateInstrument(instrumentPackage);
    }

    /**
     * Sets-up the modeless temperature warning dialog
     */
    private void createTemperatureNonModalDialog() {
        temperatureDialogJTextArea = new JTextArea();
        temperatureDialogJTextArea.setLineWrap(true);
        temperatureDialogJTextArea.setWrapStyleWord(true);

        JOptionPane pane = new JOptionPane(temperatureDialogJTextArea,
                JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION);
        temperatureWarningDialog = pane.createDialog(null, TEMP_WARNING_TITLE);
        // Modeless, so downloads or a new acquisition stay possible while the warning is on
        // screen.
        temperatureWarningDialog
                .setModalityType(Dialog.ModalityType.MODELESS);
        temperatureWarningDialog.setAlwaysOnTop(true);
    }

    public void acquisitionStopped() {
        // Re-arms the warning for the next acquisition. Within one acquisition the dialog is shown
        // at most once.
        tempWarningDialogDisplayed = false;
    }

    @Override
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {
    }

    int tempIdx = 0;

    @Override
    public void pushSensorValues(String frameID,
            SortedMap<Integer, SensorValue> sensorValues, Date timeStamp) {
        TelemetryFrameDefn frameDefn = instrument
                .getFrameDefn(frameID);
        // Find the sensor cache, create one and cache the values if one is not
        // not found in the cache.
        // Cache sensor information to improve performance, so we don't have to
        // go through the sensor definitions
        if (!sensorCache.containsKey(frameDefn)) {
            sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
        }
        
        Map<String, Sensor> sensorMap = sensorCache.get(frameDefn);

        // Get the spectrometer temperature sensor entry
        Sensor tempSensor = sensorMap.get("T_SPEC");
        // Frames whose definition has no T_SPEC sensor are ignored.
        if (tempSensor != null) {
            // Get the spectrometer temperature
            Integer tempSeqNumber = tempSensor.getSequence();
            SensorValue tempValue = sensorValues.get(tempSeqNumber);
            // The T_SPEC value is cast to Double, so any other value type fails here.
            Double temperature = (Double) tempValue.getValue();

            // The threshold check, the flag and the dialog are all handled on the event thread, as
            // Swing components require.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {

                    // Get the current lamp switch off temperature
                    double maxLampTemperature = SUNAComUIController
                            .getInstance().getLampSwitchOffTemperature();
                    
                    // Reaching the threshold already warns. For example, 35.0 against a switch-off
                    // of 35.0 shows the dialog.
                    if (temperature >= maxLampTemperature
                            && !tempWarningDialogDisplayed) {
                        // Set the output message
                        String msg = MessageFormat.format(TEMP_WARNING_MSG,
                                temperature);

                        // Set the output message in the text area
                        temperatureDialogJTextArea.setText(msg);

                        // Make the dialog visible
                        temperatureWarningDialog.setVisible(true);

                        // Because the dialog is modeless, setVisible returns at once. This flag is
                        // what keeps later frames from reopening it.
                        tempWarningDialogDisplayed = true;
                    }
                }
            });
        }

    }

    @Override
    public void pushCheckSumFrameError(String frameID, byte[] rawFrame,
            SortedMap<Integer, SensorValue> errorValues, Date timeStamp) {
    }

    @Override
    public void pushFrameCounterError(String frameID, boolean missedFrame,
            SortedMap<Integer, SensorValue> errorValues, Date timeStamp) {
    }

    @Override
    public void pushInvalidFrameError(String frameID,
            SortedMap<Integer, SensorValue> errorValues, Date timeStamp) {
    }

    @Override
    public void pushErrorFrameValues(String frameID,
            SortedMap<Integer, SensorValue> errorValues, Date timeStamp) {
    }

    @Override
    public void pushShutdownNotification(String reason, long totalFramesSent) {
    }

    /**
     * temperature monitor holder class to maintain the instance of the monitor
     * (singleton)
     */
    private static class TemperatureMonitorHolder {
        private static TemperatureMonitor INSTANCE = new TemperatureMonitor();
    }
}
