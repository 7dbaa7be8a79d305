/*
 * Dockable window that plots, for one instrument package, the total absorbance of each light
 * spectrum of its nitrate instrument and keeps a history that can be browsed with a slider.
 * sendMetaData must run first: it finds the nitrate instrument and builds the absorbance
 * processor, and until then pushSensorValues drops every frame. Dark frames only move the
 * processor's dark level. Each light frame becomes an AbsorbanceContainer stored under a rising
 * index, then updateSlider trims the history and updateGraph shows the new spectrum. Swing changes
 * are posted with EventQueue.invokeLater, so frames may be pushed from any thread.
 */
package com.lorremex.isus.common.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.ParsedSensorData;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.common.ui.actions.simple.ShowAbsorbanceGraphConfigAction;
import com.lorremex.isus.common.ui.controller.NitrateUIController;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.processing.TotalAbsorbanceProcessor;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.util.SharedCoreException;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.data.xy.XYSeriesCollection;
import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Graph of the total absorbance of each light spectrum of the nitrate instrument against
 * wavelength, computed with the reference spectrum of its calibration and the dark level of the
 * latest dark spectrum (or of the light frame's dark average). A slider steps through the
 * history of absorbance spectra.
 */
public class AbsorbanceGraphTopComponent extends TopComponent implements ParsedFrameConsumer {

    private static final long serialVersionUID = -6620254416187329754L;

    private static final String PREFERRED_ID = "AbsorbanceGraphTopComponent";

    /**
     * Read once when the class loads; it is also the chart title and the prefix of the window
     * name.
     */
    private static final String CTL_NAME = NbBundle.getMessage(AbsorbanceGraphTopComponent.class,
            "CTL_AbsorbanceGraphTopComponent");

    private static final String INSTR_PKG_ID_KEY = "instrPkgIdentifier";

    private static final String WLEN_AXIS_TITLE = "Wavelength (nm)";

    private static final String ABSORBANCE_AXIS_TITLE = "Absorbance";

    /**
     * Sensor ID of a light frame's dark average; getSpectrum leaves it out, so it is never plotted
     * as a wavelength.
     */
    private static final String DARK_AVG_SENSOR_ID = "DARK_AVG";

    private NitrateUIController uiController;

    private InstrumentPackage instrumentPackage;

    private Instrument nitrateInstrument;

    private TotalAbsorbanceProcessor absorbanceProcessor;

    /* Stores the absorbance spectra for each slider position */
    private final SortedMap<Integer, AbsorbanceContainer> absorbanceMap = Collections.synchronizedSortedMap(new TreeMap<>());

    /**
     * Key for the next spectrum stored in the synchronized absorbanceMap. It grows only when a
     * light frame's absorbance is stored, and reset sets it back to 0.
     */
    private int sliderIndex;

    /**
     * Lower wavelength bound handed to each new container; spectra already stored keep the bound
     * they were built with.
     */
    private double minWL;

    private boolean historyUnlimited;

    /**
     * Number of spectra kept while historyUnlimited is false.
     */
    private int historyLimit;

    private final XYPlot plot;

    /**
     * The range is 0 to 0 until the first spectrum arrives; the value is the key of the spectrum
     * on show.
     */
    private final JSlider slider = new JSlider(0, 0);

    public AbsorbanceGraphTopComponent() {
        setName(CTL_NAME);
        setToolTipText(NbBundle.getMessage(AbsorbanceGraphTopComponent.class, "HINT_AbsorbanceGraphTopComponent"));
        NumberAxis domainAxis = new NumberAxis(WLEN_AXIS_TITLE);
        // Neither axis is forced to include zero, so the auto range fits the data rather than
        // stretching down to the origin.
        domainAxis.setAutoRangeIncludesZero(false);
        NumberAxis rangeAxis = new NumberAxis(ABSORBANCE_AXIS_TITLE);
        rangeAxis.setAutoRangeIncludesZero(false);
        plot = new XYPlot(new XYSeriesCollection(), domainAxis, rangeAxis, new StandardXYItemRenderer());

        setLayout(new BorderLayout());
        // The false argument turns the legend off.
        add(new ChartPanel(new JFreeChart(CTL_NAME, null, plot, false)), BorderLayout.CENTER);
        JButton configureButton = new JButton(NbBundle.getMessage(AbsorbanceGraphTopComponent.class,
                "AbsorbanceGraphTopComponent.configureButton.text"), new ImageIcon(getClass().getResource(
                "/com/lorremex/shared/ui/icons/small/apps/configure22.png")));
        configureButton.addActionListener(new ShowAbsorbanceGraphConfigAction(this));
        slider.setPaintTicks(true);
        // Only a settled position redraws, so dragging does not replot every step; setValue in
        // updateSlider also lands here when it changes the value.
        slider.addChangeListener(evt -> {
            if (!slider.getValueIsAdjusting()) {
                updateGraph(slider.getValue());
            }
        });
        JPanel sliderPanel = new JPanel(new BorderLayout());
        sliderPanel.add(slider, BorderLayout.CENTER);
        sliderPanel.add(configureButton, BorderLayout.EAST);
        add(sliderPanel, BorderLayout.SOUTH);

        // The starting settings come from the stored preferences; the public setters change them
        // later.
        setMinWL(NitratePreferences.getAbsorbanceMinWaveLength());
        setHistoryUnlimited(NitratePreferences.getAbsorbanceGraphHistoryUnlimited());
        setHistoryLimit(NitratePreferences.getAbsorbanceGraphHistoryLimit());
    }

    /**
     * Creates the graph of the instrument package; the window is named after it.
     */
    public AbsorbanceGraphTopComponent(InstrumentPackage instrumentPackage) {
        this();
        // Set after this() so that setName can use the package's identifier.
        this.instrumentPackage = instrumentPackage;
        setName();
    }

    public void setUiController(NitrateUIController uiController) {
        this.uiController = uiController;
    }

    protected void setName() {
        setName(instrumentPackage == null ? CTL_NAME : CTL_NAME + ": " + instrumentPackage.getIdentifier());
    }

    protected void writeProperties(Properties properties) {
        // An empty identifier is stored when there is no package.
        properties.put(INSTR_PKG_ID_KEY, instrumentPackage == null ? "" : instrumentPackage.getIdentifier());
    }

    protected void readProperties(Properties properties) {
        // Rebuilds only a bare package that holds the stored identifier and names the window after
        // it; the controller gets the graph only if setUiController has already run.
        instrumentPackage = new InstrumentPackage();
        instrumentPackage.setIdentifier((String) properties.get(INSTR_PKG_ID_KEY));
        setName();
        if (uiController != null) {
            uiController.addTotalAbsorbanceGraph(this);
        }
    }

    @Override
    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }

    /** Only wavelengths from this one on are shown. */
    public final void setMinWL(double minWL) {
        this.minWL = minWL;
    }

    public final void setHistoryUnlimited(boolean unlimited) {
        historyUnlimited = unlimited;
    }

    public final void setHistoryLimit(int limit) {
        historyLimit = limit;
    }

    /**
     * Takes the reference spectrum of the calibration for the absorbance of the package's nitrate
     * instrument.
     *
     * @throws SharedCoreException if the package holds no nitrate instrument
     */
    public void sendMetaData(CalibrateBean calBean) throws SharedCoreException {
        // If no nitrate instrument is found, the exception leaves both fields as they were; once
        // both are set, pushSensorValues accepts frames.
        nitrateInstrument = ISUSUtils.getNitrateInstrument(instrumentPackage);
        absorbanceProcessor = new TotalAbsorbanceProcessor(calBean.getBaseReferenceSpectrum());
    }

    /**
     * Clears all stored absorbance spectra, empties the plot and resets the slider.
     */
    public void reset() {
        // The map and the index change at once, while the plot and the slider are cleared later on
        // the event thread.
        sliderIndex = 0;
        absorbanceMap.clear();
        EventQueue.invokeLater(() -> {
            plot.setDataset(new XYSeriesCollection());
            slider.setMinimum(0);
            slider.setMaximum(0);
        });
    }

    public void openInStoredDockingMode() {
        // Needs setUiController first; if no mode of the stored name exists, the window opens
        // wherever the window system puts it.
        Mode mode = WindowManager.getDefault().findMode(uiController.getInstrumentTypePrefs()
                .getAbsorbanceGraphDockingMode());
        if (mode != null) {
            mode.dockInto(this);
        }
        open();
        requestActive();
    }

    @Override
    protected void componentOpened() {
        uiController.storeAbsorbanceGraphDockingMode(this);
    }

    @Override
    public int getPersistenceType() {
        // The window system never saves this window between sessions.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * A key that is not in the map, such as one trimmed from the history or one cleared by reset,
     * leaves the plot as it is.
     */
    private void updateGraph(int index) {
        final AbsorbanceContainer absorbance = absorbanceMap.get(index);
        if (absorbance != null) {
            EventQueue.invokeLater(() -> plot.setDataset(absorbance.getSeriesCollection()));
        }
    }

    /**
     * Adds the slider position of the newest spectrum and drops the oldest one past the history
     * limit.
     */
    private void updateSlider(final int index) {
        // With a limit of 5 and an index of 7, key 2 is dropped and keys 3 to 7 remain, which is
        // five spectra; below the limit nothing is removed.
        if (!historyUnlimited && index >= historyLimit) {
            absorbanceMap.remove(index - historyLimit);
        }
        // The slider minimum is the oldest kept key, or index itself when the map is empty.
        final int minimum = absorbanceMap.isEmpty() ? index : Math.min(index, absorbanceMap.firstKey());
        EventQueue.invokeLater(() -> {
            slider.setMaximum(index);
            slider.setMinimum(minimum);
            slider.setValue(index);
        });
    }

    /**
     * Reads the spectrum of the frame's UV group, keyed by wavelength (the sensor identifier).
     */
    private static SortedMap<Double, Long> getSpectrum(TelemetryFrameDefn frameDefn,
            SortedMap<Integer, SensorValue> values) {
        SortedMap<Double, Long> spectrum = new TreeMap<>();
        // Sensors come from the UV group of the frame definition, and their values are looked up
        // by sequence number; only ParsedSensorData values count, because the raw value is taken
        // from getUnfitValue.
        for (Sensor sensor : frameDefn.getSensorSequenceMap(ISUSUtils.getUvGroup()).values()) {
            SensorValue value = values.get(sensor.getSequence());
            if (value instanceof ParsedSensorData && !DARK_AVG_SENSOR_ID.equals(sensor.getSensorId())) {
                try {
                    // The trimmed sensor ID is the wavelength, so an ID of " 254.0" becomes the
                    // key 254.0; the TreeMap orders the spectrum by rising wavelength, and a
                    // repeated wavelength keeps the last count.
                    spectrum.put(Double.valueOf(sensor.getSensorId().trim()),
                            ((Number) ((ParsedSensorData) value).getUnfitValue()).longValue());
                } catch (NumberFormatException nfEx) {
                    // An ID that is not a number is logged and left out, and the rest of the
                    // spectrum is still built.
                    EventLog.instance().warn(ISUSLogMessage.M1510, "NitrateLib", sensor.getSensorId());
                }
            }
        }
        return spectrum;
    }

    private static Long getLongValue(Map<String, Sensor> sensorMap, String sensorId,
            SortedMap<Integer, SensorValue> values) {
        Sensor sensor = sensorMap.get(sensorId);
        // Returns null when the definition has no such sensor or the frame carries no value for
        // it; the fitted value is truncated, so 1234.7 gives 1234.
        SensorValue value = sensor == null ? null : values.get(sensor.getSequence());
        return value == null ? null : ((Number) value.getValue()).longValue();
    }

    /**
     * A dark frame sets the dark level to the mean of its spectrum; a light frame is shown as its
     * absorbance spectrum.
     */
    @Override
    public void pushSensorValues(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        if (absorbanceProcessor == null || nitrateInstrument == null) {
            return;
        }
        TelemetryFrameDefn frameDefn = nitrateInstrument.getFrameDefn(frameID);
        // A frame whose ID has no definition in the nitrate instrument is ignored.
        if (frameDefn == null) {
            return;
        }
        SortedMap<Double, Long> spectrum = getSpectrum(frameDefn, values);
        // A dark frame with an empty spectrum goes on to the light-frame test instead.
        if (ISUSUtils.isDarkFrame(frameID) && !spectrum.isEmpty()) {
            long sum = 0;
            for (long count : spectrum.values()) {
                sum += count;
            }
            // The mean is rounded: counts of 1000, 1001, 1002 and 1003 sum to 4006, which gives
            // 1001.5 and is stored as 1002. The processor keeps this level for later light frames.
            absorbanceProcessor.setDarkValue(Math.round((double) sum / spectrum.size()));
        } else if (ISUSUtils.isLightFrame(frameID)) {
            Map<String, Sensor> sensorMap = frameDefn.createSensorIDCache();
            // The light frame's own DARK_AVG replaces the dark level before the absorbance is
            // computed, and it stays for later frames; without one, the last dark frame's mean is
            // used.
            Long darkAvg = getLongValue(sensorMap, DARK_AVG_SENSOR_ID, values);
            if (darkAvg != null) {
                absorbanceProcessor.setDarkValue(darkAvg);
            }
            // A missing integration factor counts as 1.
            Long intFactor = getLongValue(sensorMap, ISUSUtils.INT_FACTOR_ID, values);
            try {
                SortedMap<Double, Double> absorbance = absorbanceProcessor.calculateTotalAbsorbance(spectrum,
                        intFactor == null ? 1d : intFactor.doubleValue());
                // A frame with no time stamp gets the current time.
                AbsorbanceContainer container = new AbsorbanceContainer(timeStamp == null ? new Date() : timeStamp,
                        sliderIndex, 1);
                // Only wavelengths from minWL upwards are added, with no upper limit.
                container.addAbsorbance(absorbance, minWL, Double.MAX_VALUE, ABSORBANCE_AXIS_TITLE, 0);
                // Stored before updateSlider, so that the trim and the slider minimum see it, and
                // before updateGraph, which reads it back from the map.
                absorbanceMap.put(sliderIndex, container);
                updateSlider(sliderIndex);
                updateGraph(sliderIndex);
                // Advanced only on success; when the processor throws, the frame is logged and the
                // next light frame reuses its index.
                sliderIndex++;
            } catch (ISUSException isusEx) {
                EventLog.instance().warn(ISUSLogMessage.M1511, "NitrateLib", frameID, isusEx);
            }
        }
    }

    /**
     * The other consumer events, error frames included, are not plotted.
     */
    @Override
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {
    }

    @Override
    public void pushCheckSumFrameError(String frameID, byte[] rawFrame, SortedMap<Integer, SensorValue> values,
            Date timeStamp) {
    }

    @Override
    public void pushFrameCounterError(String frameID, boolean counterMissed, SortedMap<Integer, SensorValue> values,
            Date timeStamp) {
    }

    @Override
    public void pushInvalidFrameError(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
    }

    @Override
    public void pushErrorFrameValues(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
    }

    @Override
    public void pushShutdownNotification(String frameID, long framesProcessed) {
    }
}
