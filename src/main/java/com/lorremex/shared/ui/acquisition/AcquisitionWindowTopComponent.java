/*
 * Shows live sensor values of one instrument package in a NetBeans window. A parser pushes decoded
 * frames through the ParsedFrameConsumer methods; the frame definition is looked up by frame ID,
 * its sensor cache is built on first use, and the table gets the values. Frame and lost byte
 * counts come in through FrameCountListener and, like the time stamp, are set on the Swing event
 * thread. The table rows come from sendMetaData, which attaches the alternate units set
 * beforehand. Subclasses supply sensor selection and the sensor loader. setUiController must be
 * called before the window opens or is docked, because those paths use the controller without a
 * null check.
 */
package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.Clock;
import com.lorremex.shared.util.SensorLoader;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Window showing the latest values of the selected sensors of an instrument package, with the
 * time stamp of the latest frame and the frame and lost byte counts of the source.
 */
public abstract class AcquisitionWindowTopComponent extends TopComponent implements ParsedFrameConsumer,
        FrameCountListener {

    private static final long serialVersionUID = -2036361651307541183L;

    private static final String CTL_NAME = NbBundle.getMessage(AcquisitionWindowTopComponent.class,
            "CTL_AcquisitionWindowTopComponent");

    /**
     * The key under which writeProperties stores the package identifier and readProperties reads
     * it back.
     */
    private static final String INSTR_PKG_ID_KEY = "instrPkgIdentifier";

    /** Fraction digits of the sensor values shown. */
    private static final int DISPLAY_DIGITS = 3;

    protected InstrumentPackage instrumentPackage;

    /**
     * Sensor lookup for each frame definition; updateSensorValues builds it lazily, and
     * setInstrumentPackage empties it because the old package's definitions no longer apply.
     */
    protected Map<TelemetryFrameDefn, Map<String, Sensor>> sensorCache = new HashMap<>();

    private UIController uiController;

    private AlternateUnits alternateUnits;

    private LogDataFileHeader fileHeader;

    private final SensorListTable sensorTable = new SensorListTable();

    private final JTextField textTimeStamp = new JTextField();

    private final JLabel labelFrameCount = new JLabel();

    private final JLabel labelLostBytes = new JLabel();

    private final JButton selectSensorsButton = new JButton(NbBundle.getMessage(
            AcquisitionWindowTopComponent.class, "AcquisitionWindowTopComponent.selectSensorsButton.text"));

    protected AcquisitionWindowTopComponent() {
        initComponents();
        setName(CTL_NAME);
        setToolTipText(NbBundle.getMessage(AcquisitionWindowTopComponent.class,
                "HINT_AcquisitionWindowTopComponent"));
        sensorTable.setDisplayDigits(DISPLAY_DIGITS);
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        textTimeStamp.setEditable(false);
        JPanel timeStampPanel = new JPanel(new BorderLayout(6, 0));
        timeStampPanel.add(new JLabel(NbBundle.getMessage(AcquisitionWindowTopComponent.class,
                "AcquisitionWindowTopComponent.labelTimeStamp.text")), BorderLayout.WEST);
        timeStampPanel.add(textTimeStamp, BorderLayout.CENTER);
        timeStampPanel.add(selectSensorsButton, BorderLayout.EAST);
        timeStampPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The button only calls showSensorsSettingDialog, which does nothing here unless a
        // subclass overrides it.
        selectSensorsButton.addActionListener(evt -> showSensorsSettingDialog());
        add(timeStampPanel, BorderLayout.NORTH);
        add(new JScrollPane(sensorTable), BorderLayout.CENTER);
        JPanel countPanel = new JPanel(new GridLayout(1, 2, 6, 0));
        countPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        countPanel.add(labelFrameCount);
        countPanel.add(labelLostBytes);
        add(countPanel, BorderLayout.SOUTH);
    }

    protected void setUiController(UIController uiController) {
        this.uiController = uiController;
    }

    protected void setName() {
        // Without a package the title is CTL_NAME alone; with one it is CTL_NAME, then ": ", then
        // the identifier.
        setName(instrumentPackage == null ? CTL_NAME : CTL_NAME + ": " + instrumentPackage.getIdentifier());
    }

    protected void writeProperties(final Properties properties) {
        // Store the identifier only, not the entire instrumentPackage
        properties.put(INSTR_PKG_ID_KEY, instrumentPackage == null ? "" : instrumentPackage.getIdentifier());
    }

    protected void readProperties(final Properties properties) {
        // The rebuilt package holds only the stored identifier, which is enough for the title; the
        // full package has to come later through setInstrumentPackage.
        instrumentPackage = new InstrumentPackage();
        instrumentPackage.setIdentifier((String) properties.get(INSTR_PKG_ID_KEY));
        setName();
        // The controller may not be set yet when the window is restored; in that case registration
        // is skipped.
        if (uiController != null) {
            uiController.addDataAcquisitionWindow(this);
        }
    }

    public void showSelectSensorsButton(boolean isVisible) {
        selectSensorsButton.setVisible(isVisible);
    }

    public void setInstrumentPackage(InstrumentPackage instrumentPackage) {
        this.instrumentPackage = instrumentPackage;
        // The cached lookups were built from the old package's frame definitions, so they are
        // dropped.
        sensorCache.clear();
    }

    @Override
    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }

    public void setLogDataFileHeader(LogDataFileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    public void setSelectedSensors(Collection<Sensor> sensors) {
        // True also asks the subclass to update its sensor loader.
        setSelectedSensors(sensors, true);
    }

    public abstract void setSelectedSensors(Collection<Sensor> sensors, boolean updateSensorLoader);

    public abstract void setSensorLoader(SensorLoader sensorLoader);

    /**
     * Sets the units offered, beside their own, for the sensors of the given type by the next
     * <code>sendMetaData</code>.
     */
    public void setAlternateUnits(AlternateUnits alternateUnits) {
        this.alternateUnits = alternateUnits;
    }

    /**
     * Selects the units of the shown sensors with the simple identifier.
     */
    public void setUnitsComboBoxSelectedItem(Collection<Sensor> sensors, String simpleSensorId,
            NitrateUnits units) {
        // Matching ignores case, and every matching sensor is updated, not just the first.
        for (Sensor sensor : sensors) {
            if (sensor.getSensorId().equalsIgnoreCase(simpleSensorId)) {
                sensorTable.setUnitsComboBoxSelectedItem(sensor, units);
            }
        }
    }

    protected void showSensorsSettingDialog() {
    }

    public void setTimeStamp(Date timeStamp) {
        // The text follows the UTC preference as it stands at the time of the call.
        setTimeStamp(Clock.formatTime(timeStamp, SharedPreferences.getUseUTCPref()));
    }

    public void setTimeStamp(final String timeStamp) {
        // The text is set on the event thread, so frame-processing threads may call this.
        EventQueue.invokeLater(() -> textTimeStamp.setText(timeStamp));
    }

    /**
     * Shows the given sensors, one a row, with the alternate units set before for the sensors of
     * their type.
     */
    public synchronized void sendMetaData(Collection<Sensor> sensorList) {
        // Only sensors whose type equals the type of the single AlternateUnits, ignoring case, get
        // an entry. With none set the map stays empty and every sensor keeps its own units. The
        // method is synchronized, so calls run one at a time.
        Map<Sensor, AlternateUnits> alternateUnitsMap = new HashMap<>();
        for (Sensor sensor : sensorList) {
            if (alternateUnits != null && alternateUnits.getSensorType().equalsIgnoreCase(sensor.getSensorType())) {
                alternateUnitsMap.put(sensor, alternateUnits);
            }
        }
        sensorTable.setSensorList(sensorList, alternateUnitsMap);
    }

    public void openInStoredDockingMode() {
        // The mode name comes from the controller's instrument type preferences; if no mode has
        // that name, the window opens wherever the window manager places it.
        Mode mode = WindowManager.getDefault().findMode(
                uiController.getInstrumentTypePrefs().getAcquisitionWindowDockingMode());
        if (mode != null) {
            mode.dockInto(this);
        }
        open();
        requestActive();
    }

    @Override
    public void componentOpened() {
        // Hands this window to the controller each time it opens; openInStoredDockingMode later
        // reads the mode back from the controller's preferences.
        uiController.storeAcquisitionWindowDockingMode(this);
    }

    private void updateSensorValues(String frameID, SortedMap<Integer, SensorValue> valueMap) {
        // Frames whose ID the package does not define are ignored.
        TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
        if (frameDefn != null) {
            // Each cache is created once for each frame definition and reused for all later frames
            // of that definition.
            if (!sensorCache.containsKey(frameDefn)) {
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }
            sensorTable.setSensorValue(frameDefn.getSpectrumSensorSequenceMap(), sensorCache.get(frameDefn), valueMap);
        }
    }

    @Override
    public void pushSensorValues(String frameID, SortedMap<Integer, SensorValue> valueMap, Date timeStamp) {
        updateSensorValues(frameID, valueMap);
    }

    @Override
    public void pushInvalidFrameError(String frameID, SortedMap<Integer, SensorValue> valueMap, Date timeStamp) {
        // Invalid frames still update the table with whatever values were parsed.
        updateSensorValues(frameID, valueMap);
    }

    @Override
    public void pushFrameCounterError(String frameID, boolean counterMissed, SortedMap<Integer, SensorValue> valueMap,
            Date timeStamp) {
        // A counter error still shows the frame's values, whether or not the counter was missed.
        updateSensorValues(frameID, valueMap);
    }

    /**
     * Error frames, checksum failures, header records and shutdown notices do not change the
     * window.
     */
    @Override
    public void pushErrorFrameValues(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
    }

    @Override
    public void pushCheckSumFrameError(String frameID, byte[] rawFrame, SortedMap<Integer, SensorValue> values,
            Date timeStamp) {
    }

    @Override
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {
    }

    @Override
    public void pushShutdownNotification(String frameID, long framesProcessed) {
    }

    @Override
    public void sourceFrameCount(String sourceID, final long frameCount, int frameLength) {
        // The count is formatted into the bundle message on the event thread, so any thread may
        // report it.
        EventQueue.invokeLater(() -> labelFrameCount.setText(NbBundle.getMessage(AcquisitionWindowTopComponent.class,
                "AcquisitionWindowTopComponent.labelFrameCount.text", frameCount)));
    }

    @Override
    public void sourceLostByteCount(String sourceID, final long totalLost) {
        EventQueue.invokeLater(() -> labelLostBytes.setText(NbBundle.getMessage(AcquisitionWindowTopComponent.class,
                "AcquisitionWindowTopComponent.labelLostBytes.text", totalLost)));
    }

    /**
     * Nothing happens when acquisition stops; the labels keep their last counts.
     */
    @Override
    public void acquisitionStopped() {
    }
}
