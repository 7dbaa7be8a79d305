/*
 * Shows live sensor readings from an instrument package as a vertical stack of time-series
 * subplots, one per selected sensor, inside a combined chart that shares one time axis.
 * sendMetaData orders the chosen sensors by sequence number and caps them at MAX_PLOTS. It then
 * either rebuilds the whole chart through createChart or reuses the matching subplots through
 * updateChart. Frames arrive through the ParsedFrameConsumer callbacks, which look up the frame
 * definition, cache its sensor-ID map and pass the values to updateSensorValues. updateGraph, the
 * hook that receives each point, posts it to the Swing event queue, where periodic plotting can
 * hold back redraws until every PLOT_PERIOD-th frame or until acquisitionStopped flushes them. The
 * toolbar buttons apply zoom, default ranges, colour scheme and data-point symbols to every
 * subplot held in sensorPlotMap.
 */
package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.ui.actions.simple.ViewTimeSeriesGraphConfigAction;
import com.lorremex.shared.ui.actions.system.ShowSensorSelectDialogAction;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SensorLoader;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.openide.awt.Mnemonics;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

/**
 * Time series graph of the sensor values of an instrument package, with one subplot per sensor.
 */
public class TimeSeriesGraphTopComponent extends TimeSeriesBaseTopComponent implements ParsedFrameConsumer,
        FrameCountListener {

    private static final long serialVersionUID = 2412107290890885896L;

    /**
     * Uses the same bundle key that initComponents uses for the button's first text; the button
     * shows the scheme a click would switch to.
     */
    private static final String DARK_LABEL = NbBundle
        .getMessage(TimeSeriesGraphTopComponent.class, 
                "TimeSeriesGraphTopComponent.darkSchemeButton.text");

    private static final String LIGHT_LABEL = NbBundle
        .getMessage(TimeSeriesGraphTopComponent.class, 
                "TimeSeriesGraphTopComponent.lightSchemeButton.text");

    /**
     * Prefixed to the package identifier by setName, giving a window name of the form
     * "<CHART_TITLE>: <identifier>".
     */
    protected static final String NAME_PREFIX = CHART_TITLE + ": ";

    /* 
        * Tool tip format: series name, time and value
     */
    private static final String TOOL_TIP_FORMAT = "{0}: ({1}, {2})";

    /**
     * Pattern for dateFormat, which renders the time field ({1}) of each data-point tool tip.
     */
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Key under which writeProperties stores the package identifier and readProperties reads it
     * back.
     */
    private static final String INSTR_PKG_ID_KEY = "instrPkgIdentifier";

    /**
     * Upper bound on subplots; sendMetaData drops the sensors with the highest sequence numbers
     * until no more than this many remain.
     */
    private static final int MAX_PLOTS = 12;

    /**
     * With periodic plotting on, a redraw is fired only when numDataReceived is a multiple of
     * this, for example at frames 500, 1000 and 1500.
     */
    private static final int PLOT_PERIOD = 500;

    /**
     * Set through setUiController; addToUiController does nothing while this is null.
     */
    private UIController uiController = null;

    protected ViewTimeSeriesGraphConfigAction viewGraphConfig;
    
    /**
     * For each frame definition, the map from createSensorIDCache, built on the first frame that
     * uses that definition and reused for later frames.
     */
    protected Map<TelemetryFrameDefn, Map<String, Sensor>> sensorCache;
    
    /**
     * The plotted sensors keyed by sequence number; its iteration order fixes both the
     * top-to-bottom subplot order and the order in which plot colours are handed out.
     */
    protected SortedMap<Integer, Sensor> sensorSortedMap;
    
    protected InstrumentPackage instrumentPackage;
    
    private ShowSensorSelectDialogAction sensorSelectDialogAction;
    
    /**
     * Shared by every tool tip generator built in sendMetaData.
     */
    private final SimpleDateFormat dateFormat;
    
    /**
     * Counts pushSensorValues calls only, not frames that arrive through the error callbacks;
     * displayData tests it against PLOT_PERIOD.
     */
    private int numDataReceived;

    /**
     * Read both on the caller's thread in updateGraph and on the event thread inside the queued
     * lambdas.
     */
    private boolean plotPeriodically;

    private JButton autoRangeJButton;

    private JPanel buttonJPanel;

    private JScrollPane buttonJScrollPane;

    private JToggleButton colourSchemeButton;

    private JButton defaultRangeJButton;

    private JCheckBox rangeAxisJCheckBox;

    private JButton selectSensorsButton;

    private JPanel sensorsPanel;

    private JCheckBox showDataPtsJCheckBox;

    private JCheckBox timeAxisJCheckBox;

    private JButton zoomInJButton;

    private JButton zoomOutJButton;

    private JPanel zoomPanel;

    /**
     * The default constructor takes the shared singleton instance of the sensor-select action from
     * the action registry.
     */
    protected TimeSeriesGraphTopComponent() {
        this((ShowSensorSelectDialogAction) SystemAction.get(ShowSensorSelectDialogAction.class));
    }

    public TimeSeriesGraphTopComponent(ShowSensorSelectDialogAction sensorSelectDialogAction) {
        this.sensorSelectDialogAction = sensorSelectDialogAction;
        // Must run before anything below, because enableZoomButtons and later calls read the
        // widgets it creates.
        initComponents();

        setName(NbBundle.getMessage(TimeSeriesGraphTopComponent.class, 
            "CTL_TimeSeriesGraphTopComponent"));
        setToolTipText(NbBundle.getMessage(TimeSeriesGraphTopComponent.class, 
            "HINT_TimeSeriesGraphTopComponent"));
        sensorCache = new HashMap<>();

        // sensorData and sensorPlotMap are both keyed by sensor unique ID, while sensorSortedMap
        // is keyed by sequence number.
        sensorData = new TreeMap<>();
        sensorPlotMap = new TreeMap<>();
        sensorSortedMap = new TreeMap<>();
        viewGraphConfig = new ViewTimeSeriesGraphConfigAction(this);
        dateFormat = new SimpleDateFormat(TIME_PATTERN);

        // The time axis uses GMT or local time according to the stored UTC preference.
        setUseGMT(SharedPreferences.getUseUTCPref());
        // The stored limit is multiplied by 60 before being passed on, so a stored 5 becomes 300.
        setTimeAxisLimitSettings(SharedPreferences.getTimeSeriesGraphTimeAxisUnlimited(), 
            SharedPreferences.getTimeSeriesGraphTimeAxisLimit() * 60);
        // Brings the zoom buttons into line with the checkbox states that initComponents loaded
        // from preferences.
        enableZoomButtons();
    }
    
    public void setPlotPeriodically(boolean plotPeriodically) {
        // Resetting the counter makes the first periodic redraw fall on the 500th frame after
        // enabling: pushSensorValues raises the count to 1 on the first frame, and 1 % 500 is not
        // 0.
        if (plotPeriodically) {
            numDataReceived = 0;
        }

        this.plotPeriodically = plotPeriodically;
    }

    /**
     * Based upon the <code>numDataReceived</code> and <code>plotPeriodically</code> data member values 
     * determines if the supplied <code>Sensor</code> data is to be plotted immediately.
     * 
     * @return   true if the data should be plotted immediately, false otherwise.
     */
    private boolean displayData() {
        // With periodic plotting off this always returns true. With it on, a count of 1000 gives
        // 1000 % 500 == 0 and returns true, while 1001 returns false.
        boolean plotData = true;
        if (plotPeriodically && ((numDataReceived % PLOT_PERIOD) != 0)) {
            plotData = false;
        }
        return plotData;
    }

    protected void setUiController(UIController uiController) {
        this.uiController = uiController;
    }

    protected void setName() {
        // Without a package the window shows only the chart title; with one it shows NAME_PREFIX
        // followed by the identifier.
        String name = (instrumentPackage == null) 
            ? CHART_TITLE 
            : NAME_PREFIX + instrumentPackage.getIdentifier();
        setName(name);
    }

    protected void writeProperties(final Properties properties) {
        // Store the identifier only, not the entire instrumentPackage
        String instrPkgId = (instrumentPackage == null) 
            ? "" 
            : instrumentPackage.getIdentifier();

        // The identifier is the only value persisted; readProperties rebuilds the component from
        // it.
        properties.put(INSTR_PKG_ID_KEY, instrPkgId);
    }

    protected void readProperties(final Properties properties) {
        // A missing key makes get return null, which then becomes the identifier.
        String instrPkgId = (String) properties.get(INSTR_PKG_ID_KEY);
        // Builds a bare InstrumentPackage that carries only the restored identifier;
        // setInstrumentPackage can replace it later.
        this.instrumentPackage = new InstrumentPackage();
        instrumentPackage.setIdentifier(instrPkgId);

        setName();
        // Registration happens here only if a controller has already been set.
        addToUiController();
    }

    protected void addToUiController() {
        if (uiController != null) {
            uiController.addDataTimeSeriesGraph(this);
        }
    }

    protected void setPlotRangeAxisLabel(final Sensor sensor, final String units) {
        // Sensors without a subplot, for example those trimmed by MAX_PLOTS, are skipped.
        XYPlot subplot = sensorPlotMap.get(sensor.getUniqueId());
        if (subplot != null) {
            // The sensor's grandparent is its frame definition, which createRangeAxisLabel needs
            // for the spectrum-sensor lookup.
            TelemetryFrameDefn frameDefn = sensor.getParent().getParent();
            String rangeAxisLabel = createRangeAxisLabel(frameDefn, sensor, units);
            ValueAxis rangeAxis = subplot.getRangeAxis();
            rangeAxis.setLabel(rangeAxisLabel);
        }
    }

    public void showSelectSensorsButton(boolean isVisible) {
        selectSensorsButton.setVisible(isVisible);
    }

    public void setShowDataPointsBoxVisible(boolean isVisible) {
        showDataPtsJCheckBox.setVisible(isVisible);
    }

    public boolean isShowDataPointsSelected() {
        return showDataPtsJCheckBox.isSelected();
    }
    
    /**
     * Builds a toolbar row inside a horizontally scrolling pane, placed above sensorsPanel, which
     * later holds the chart panel. The toolbar holds the zoom group, default-range button, colour
     * toggle, data-point checkbox and sensor-select button.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        sensorsPanel = new JPanel();
        buttonJScrollPane = new JScrollPane();
        buttonJPanel = new JPanel();
        colourSchemeButton = new JToggleButton();
        selectSensorsButton = new JButton();
        zoomPanel = new JPanel();
        zoomInJButton = new JButton();
        zoomOutJButton = new JButton();
        autoRangeJButton = new JButton();
        timeAxisJCheckBox = new JCheckBox();
        rangeAxisJCheckBox = new JCheckBox();
        showDataPtsJCheckBox = new JCheckBox();
        defaultRangeJButton = new JButton();

        sensorsPanel.setLayout(new BorderLayout());

        // The toolbar never scrolls vertically, so a narrow window can only scroll it sideways.
        buttonJScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        Mnemonics.setLocalizedText(colourSchemeButton, 
            NbBundle.getMessage(TimeSeriesGraphTopComponent.class, 
                "TimeSeriesGraphTopComponent.darkSchemeButton.text")); 
            // Each click flips isLightScheme through colourSchemeButtonActionPerformed.
            colourSchemeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    colourSchemeButtonActionPerformed(evt);
                }
            });

        // setAction copies the action's properties onto the button, so the icon and text set
        // afterwards override the ones the action supplies.
        selectSensorsButton.setAction(sensorSelectDialogAction);
        selectSensorsButton.setIcon(new ImageIcon(getClass().
            getResource("/com/lorremex/shared/ui/icons/small/apps/configure22.png"))); 
        Mnemonics.setLocalizedText(selectSensorsButton, 
            NbBundle.getMessage(TimeSeriesGraphTopComponent.class, 
                "TimeSeriesGraphTopComponent.selectSensorsButton.text")); 
            // Stays disabled until setInstrumentPackage receives a non-null package while the
            // button is visible.
            selectSensorsButton.setEnabled(false);

        zoomPanel.setBorder(BorderFactory.createEtchedBorder());

        zoomInJButton.setIcon(new ImageIcon(getClass().getResource(
            "/com/lorremex/shared/ui/icons/small/apps/zoomIn.png"))); 
            Mnemonics.setLocalizedText(
                zoomInJButton, 
                NbBundle.getMessage(TimeSeriesGraphTopComponent.class, 
                    "TimeSeriesGraphTopComponent.zoomInJButton.text")); 
                zoomInJButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        zoomInJButtonActionPerformed(evt);
                    }
                });

            zoomOutJButton.setIcon(new ImageIcon(getClass().getResource(
                "/com/lorremex/shared/ui/icons/small/apps/zoomOut.png"))); 
                Mnemonics.setLocalizedText(zoomOutJButton, NbBundle.getMessage(
                    TimeSeriesGraphTopComponent.class, "TimeSeriesGraphTopComponent.zoomOutJButton.text")); 
                zoomOutJButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        zoomOutJButtonActionPerformed(evt);
                    }
                });

                Mnemonics.setLocalizedText(autoRangeJButton, NbBundle.getMessage(
                    TimeSeriesGraphTopComponent.class, "TimeSeriesGraphTopComponent.autoRangeJButton.text")); 
                autoRangeJButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        autoRangeJButtonActionPerformed(evt);
                    }
                });

                Mnemonics.setLocalizedText(timeAxisJCheckBox, NbBundle.getMessage(
                    TimeSeriesGraphTopComponent.class, "TimeSeriesGraphTopComponent.timeAxisJCheckBox.text")); 
                timeAxisJCheckBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        timeAxisJCheckBoxActionPerformed(evt);
                    }
                });

                Mnemonics.setLocalizedText(rangeAxisJCheckBox, NbBundle.getMessage(
                    TimeSeriesGraphTopComponent.class, "TimeSeriesGraphTopComponent.rangeAxisJCheckBox.text")); 
                // Fixes the range checkbox at 79 by 25 pixels so that it lines up with the zoom
                // buttons.
                rangeAxisJCheckBox.setMargin(new Insets(3, 3, 2, 2));
                rangeAxisJCheckBox.setMaximumSize(new Dimension(79, 25));
                rangeAxisJCheckBox.setMinimumSize(new Dimension(79, 25));
                rangeAxisJCheckBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        rangeAxisJCheckBoxActionPerformed(evt);
                    }
                });

                GroupLayout zoomPanelLayout = new GroupLayout(zoomPanel);
                zoomPanel.setLayout(zoomPanelLayout);
                zoomPanelLayout.setHorizontalGroup(
                    zoomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(zoomPanelLayout.createSequentialGroup()
                        .addComponent(zoomInJButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zoomOutJButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(autoRangeJButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(timeAxisJCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(rangeAxisJCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                );
                zoomPanelLayout.setVerticalGroup(
                    zoomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(zoomPanelLayout.createSequentialGroup()
                        .addGroup(zoomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(zoomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(zoomInJButton)
                                .addComponent(zoomOutJButton)
                                .addComponent(autoRangeJButton))
                            .addGroup(zoomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(rangeAxisJCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(timeAxisJCheckBox)))
                        .addContainerGap())
                );

                // Gives all five zoom controls the same height.
                zoomPanelLayout.linkSize(
                    SwingConstants.VERTICAL, 
                    new Component[]{
                        autoRangeJButton, 
                        rangeAxisJCheckBox, 
                        timeAxisJCheckBox, 
                        zoomInJButton, 
                        zoomOutJButton
                    });

                // Both axis checkboxes start from stored preferences, and their listeners write
                // each change back.
                timeAxisJCheckBox.setSelected(SharedPreferences.getTimeSeriesGraphEnableTimeZoom());
                rangeAxisJCheckBox.setSelected(SharedPreferences.getTimeSeriesGraphEnableRangeZoom());

                // Starts ticked, so subplots created before any toggle draw a shape at each data
                // point.
                showDataPtsJCheckBox.setSelected(true);
                Mnemonics.setLocalizedText(showDataPtsJCheckBox, NbBundle.
                    getMessage(TimeSeriesGraphTopComponent.class, "TimeSeriesGraphTopComponent.showDataPtsJCheckBox.text")); 
                // Not focusable, so clicking it does not take keyboard focus away from the chart.
                showDataPtsJCheckBox.setFocusable(false);
                showDataPtsJCheckBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        showDataPtsJCheckBoxActionPerformed(evt);
                    }
                });

                Mnemonics.setLocalizedText(defaultRangeJButton, NbBundle.
                    getMessage(TimeSeriesGraphTopComponent.class, 
                        "TimeSeriesGraphTopComponent.defaultRangeJButton.text")); 
                defaultRangeJButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        defaultRangeJButtonActionPerformed(evt);
                    }
                });

                GroupLayout buttonJPanelLayout = new GroupLayout(buttonJPanel);
                buttonJPanel.setLayout(buttonJPanelLayout);
                buttonJPanelLayout.setHorizontalGroup(
                    buttonJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(buttonJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(zoomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(defaultRangeJButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(colourSchemeButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
                        .addComponent(showDataPtsJCheckBox)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(selectSensorsButton)
                        .addContainerGap())
                );
                buttonJPanelLayout.setVerticalGroup(
                    buttonJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(buttonJPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(buttonJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(buttonJPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(selectSensorsButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(defaultRangeJButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(zoomPanel, GroupLayout.PREFERRED_SIZE, 35, Short.MAX_VALUE)
                                .addComponent(showDataPtsJCheckBox))
                            .addComponent(colourSchemeButton, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
                );

                // Gives the default-range button and the zoom panel the same height.
                buttonJPanelLayout.linkSize(
                    SwingConstants.VERTICAL, 
                    new Component[]{
                        defaultRangeJButton, 
                        zoomPanel
                    });

                buttonJScrollPane.setViewportView(buttonJPanel);

                // The outer layout gives the toolbar a fixed height of 71 pixels and lets the
                // chart panel take the rest of the space as the window resizes.
                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
                layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(sensorsPanel, GroupLayout.DEFAULT_SIZE, 1010, Short.MAX_VALUE)
                            .addComponent(buttonJScrollPane, GroupLayout.DEFAULT_SIZE, 1010, Short.MAX_VALUE))
                        .addContainerGap())
                );
                layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(buttonJScrollPane, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sensorsPanel, GroupLayout.DEFAULT_SIZE, 378, Short.MAX_VALUE)
                        .addContainerGap()));
    }
    
    public SensorLoader getSensorLoader() {
        return null;
    }

    public void setSelectedSensors(Collection<Sensor> sensors, boolean updateSensorLoader) {
    }
    
    public void setSelectedSensors(Collection<Sensor> sensors) {
        // The single-argument form always passes true for updateSensorLoader.
        setSelectedSensors(sensors, true);
    }

    protected void showSensorsSettingDialog() {
    }
    
    public void openInStoredDockingMode() {
        // The docking mode name comes from the instrument-type preferences held by the controller.
        String modeName = uiController.getInstrumentTypePrefs().getTimeSeriesDockingMode();
        openInStoredDockingMode(modeName);
    }

    private void zoomInJButtonActionPerformed(ActionEvent evt) {
        // getZoomCommand turns the two axis choices and the direction into a command, which
        // doZoomAction applies.
        boolean zoomTimeAxis = timeAxisJCheckBox.isSelected();
        boolean zoomRangeAxis = rangeAxisJCheckBox.isSelected();
        boolean zoomIn = true;
        String zoomCommand = getZoomCommand(zoomTimeAxis, zoomRangeAxis, zoomIn);
        doZoomAction(zoomCommand);
    }

    private void zoomOutJButtonActionPerformed(ActionEvent evt) {
        boolean zoomTimeAxis = timeAxisJCheckBox.isSelected();
        boolean zoomRangeAxis = rangeAxisJCheckBox.isSelected();
        boolean zoomIn = false;
        String zoomCommand = getZoomCommand(zoomTimeAxis, zoomRangeAxis, zoomIn);
        doZoomAction(zoomCommand);
    }

    private void enableZoomButtons() {
        // All three buttons are disabled when neither axis is ticked, so a zoom or reset can only
        // be triggered with at least one axis selected.
        boolean enableZoom = timeAxisJCheckBox.isSelected() || rangeAxisJCheckBox.isSelected();
        zoomInJButton.setEnabled(enableZoom);
        zoomOutJButton.setEnabled(enableZoom);
        autoRangeJButton.setEnabled(enableZoom);
    }

    private void timeAxisJCheckBoxActionPerformed(ActionEvent evt) {
        enableZoomButtons();
        // Each toggle is saved at once, so the next component constructed starts with the same
        // choice.
        SharedPreferences.storeTimeSeriesEnableTimeZoom(timeAxisJCheckBox.isSelected());
    }

    private void rangeAxisJCheckBoxActionPerformed(ActionEvent evt) {
        enableZoomButtons();
        SharedPreferences.storeTimeSeriesEnableRangeZoom(rangeAxisJCheckBox.isSelected());
    }

    private void autoRangeJButtonActionPerformed(ActionEvent evt) {
        // Picks the reset for each ticked axis; for example, range ticked and time unticked gives
        // "ZOOM_RESET_RANGE". The null case is left only when neither box is ticked, and the
        // button is disabled then.
        String command = null;
        if (rangeAxisJCheckBox.isSelected() && timeAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_BOTH";
        } else if (rangeAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_RANGE";
        } else if (timeAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_DOMAIN";
        }

        doZoomAction(command);
    }

    private void defaultRangeJButtonActionPerformed(ActionEvent evt) {
        // Restores automatic scaling on the shared time axis, then resets each subplot's value
        // axis.
        domainAxis.setAutoRange(true);
        // Every sensor in sensorSortedMap has a subplot, because createChart and updateChart both
        // build sensorPlotMap from this same map.
        for (Sensor sensor : sensorSortedMap.values()) {
            XYPlot subplot = sensorPlotMap.get(sensor.getUniqueId());
            NumberAxis rangeAxis = (NumberAxis) subplot.getRangeAxis();
            // A sensor with no declared range goes back to auto-ranging that always includes zero;
            // otherwise the axis is fixed to the sensor's declared minimum and maximum.
            if (sensor.getRange() == null) {
                rangeAxis.setAutoRangeIncludesZero(true);
                rangeAxis.setAutoRange(true);
            }
            else {
                rangeAxis.setRange(((Double) sensor.getRange().getMinimum()).doubleValue(),
                        ((Double) sensor.getRange().getMaximum()).doubleValue());
            }
        }
    }

    private void showDataPtsJCheckBoxActionPerformed(ActionEvent evt) {
        boolean showSymbols = showDataPtsJCheckBox.isSelected();
        Collection<XYPlot> plots = sensorPlotMap.values();
        for (XYPlot plot: plots) {
            // Every subplot is created by addSensorSubplot with an XYLineAndShapeRenderer, so this
            // cast matches what was built.
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer)plot.getRenderer();
            renderer.setBaseShapesVisible(showSymbols);
        }

    }
    

    private void colourSchemeButtonActionPerformed(ActionEvent evt) {
        // After the flip, the button text names the other scheme, the one the next click would
        // switch to.
        isLightScheme = !isLightScheme;
        if (isLightScheme) {
            // The button offers the scheme that is not in use
            Mnemonics.setLocalizedText(colourSchemeButton, DARK_LABEL);
        } else {
            Mnemonics.setLocalizedText(colourSchemeButton, LIGHT_LABEL);
        }
        plotColourIdx = 0;  // Reset plot colour. Sensors will use this in setting their plot colour
        // Walks the sensors in sequence order so that colours are handed out in the same order as
        // in createChart and updateChart; sensorPlotMap iterates by ID, which would give a
        // different order.
        for (Sensor sensor : sensorSortedMap.values()) {
            String sensorID = sensor.getUniqueId();
            XYPlot plot = sensorPlotMap.get(sensorID);
            // Sensors that have no subplot are skipped.
            if (plot != null) {
                XYItemRenderer renderer = plot.getRenderer();

                if (isLightScheme) {
                    plot.setBackgroundPaint(Color.WHITE);
                } else {
                    plot.setBackgroundPaint(Color.BLACK);
                }

                // Each subplot has a single series (index 0)
                Color plotColour = getSensorPlotColour(sensor);
                renderer.setSeriesPaint(0, plotColour);
            }
        }
    }


    /**
     * Sets the instrument package assigned to this component
     */
    public void setInstrumentPackage(InstrumentPackage instrumentPackage) {
        this.instrumentPackage = instrumentPackage;
        // A hidden button is left in its current state.
        if (selectSensorsButton.isVisible()) {
            enableSelectSensorsButton(instrumentPackage != null);
        }
    }

    @Override
    protected void enableSelectSensorsButton(boolean enable) {
        selectSensorsButton.setEnabled(enable);
    }



    // TopComponent method overrides

    @Override
    public int getPersistenceType() {
        // The window system always saves this component, whether or not it is open.
        return TopComponent.PERSISTENCE_ALWAYS;
    }
    
    @Override
    public void componentOpened() {
        // Records the mode the window opened in, so that openInStoredDockingMode can reopen it
        // there.
        uiController.storeTimeSeriesGraphDockingMode(this);
    }

    @Override
    public void componentClosed() {

    }





    /**
     * Tries to create a nice range axis label for each sensor plot; use the sensor name if a sensor type has not been assigned to the Sensor.
     * @param frameDefn   The <code>TelemetryFrameDefn</code> cited by the <code>Sensor</code>.
     * @param sensor      The <code>Sensor</code> to create a range axis label for.
     * @param units       The units associated with the <code>Sensor</code> instance passed in.
     * @return The range axis label to associated with the <code>Sensor</code> instance supplied to this method.
     * 
     *         This type of labelling occurs given the sensor type associated with this sensor.  Otherwise, fall back to using the sensor name i.e. the sensor name itself to qualify the data being plotted.
     */
    private String createRangeAxisLabel(TelemetryFrameDefn frameDefn, Sensor sensor, String units) {
        // Example: type "Temperature", units "C", not a spectrum sensor, gives "Temperature (C)".
        // With type null or "N/A", the parent's name is used instead. A spectrum sensor with type
        // "Radiance", id "412" and units "uW" gives "Radiance 412 (uW)".
        String rangeAxisLabel = sensor.getParent().getName();
        String sensorType = sensor.getSensorType();
        if ((sensorType != null) && sensorType.equals("N/A") == false) {
            rangeAxisLabel = sensor.getSensorType();
        }

        SortedMap<Integer, Sensor> spectrumSensors = frameDefn.getSpectrumSensorSequenceMap();
        // Spectrum sensors in one frame would share a type, so the sensor id is appended to keep
        // their labels apart.
        if (spectrumSensors.containsKey(sensor.getSequence())) {
            // Spectrum sensors are told apart by their sensor id
            rangeAxisLabel += " " + sensor.getSensorId();
        }
        if (units.equals("N/A") == false) {
            rangeAxisLabel += " (" + units + ")";
        }
        return rangeAxisLabel;
    }

    /**
     * Adds a sensor to the graph, creating a label for the range (y) axis using either the sensorType (if defined) or the
     * name of the sensor's parent if sensorType is not defined
     *
     * @param sensorData A collection of plot data rendered by each sensor in the graph
     * @param sensorPlotMap A collection of subplots
     * @param toolTipGenerator The renderer of a readable tooltip
     * @param plotColor The colour of the sensor's series
     * @param plotSymbols Whether data points are shown
     * @param sensor The sensor whose values are being plotted on this graph
     *
     */
    private void addSensorSubplot(
        final SortedMap<String, TimeSeriesCollection> sensorData, 
        final SortedMap<String, XYPlot> sensorPlotMap, 
        final XYToolTipGenerator toolTipGenerator, 
        final Color plotColor,
        final boolean plotSymbols,
        final Sensor sensor) {
        
        // Builds one subplot and registers it in both sensorPlotMap and combinedPlot. The domain
        // axis passed is null because the combined plot supplies the shared time axis.
        TelemetryFrameDefn frameDefn = sensor.getParent().getParent();
        final String units = sensor.getUnits();
        String rangeAxisLabel = createRangeAxisLabel(frameDefn, sensor, units);
        // An existing collection is reused. createChart clears sensorData first, so this only
        // happens from updateChart, where a sensor that was deselected and then selected again
        // gets its earlier points back.
        TimeSeriesCollection  collection = sensorData.get(sensor.getUniqueId());
        if (collection == null) {
            // The series is named with the label as it is when first created;
            // setPlotRangeAxisLabel later changes only the axis label, not this name.
            TimeSeries series = new TimeSeries(rangeAxisLabel);
            collection = new TimeSeriesCollection(series);
            sensorData.put(sensor.getUniqueId(), collection);
        }

        NumberAxis rangeAxis = createRangeAxis(sensor, rangeAxisLabel);
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, plotSymbols);
        renderer.setBaseToolTipGenerator(toolTipGenerator);
        renderer.setSeriesPaint(0, plotColor);
        // No domain axis is passed; createChart reads the shared time axis back from combinedPlot.
        XYPlot subplot = new XYPlot(collection, null, rangeAxis, renderer);
        subplot.setRangePannable(true);
        subplot.setDomainPannable(true);
        if (isLightScheme) {
            subplot.setBackgroundPaint(Color.WHITE);
        }
        else {
            subplot.setBackgroundPaint(Color.BLACK);
        }
        // sensorPlotMap is keyed by unique ID, but combinedPlot shows subplots in the order of the
        // add calls, which callers make in sequence order.
        sensorPlotMap.put(sensor.getUniqueId(), subplot);
        combinedPlot.add(subplot);
    }


    /**
     * Creates a new graph given the new set of sensors to plot. Note: existing graphs and associated data collections are cleared and rebuilt.
     *
     *
     * @param sensorMap Set of sensors that need to be plotted on this Timeseries graph
     * @param toolTipGenerator tool tip info formatter
     *
     * @return JFreeChart JFreeChart
     */
    protected JFreeChart createChart(final SortedMap<Integer, Sensor> sensorMap,
            final XYToolTipGenerator toolTipGenerator) {

        // A new combined plot replaces the old one, and the clears below drop every stored point,
        // so a full rebuild starts with empty series.
        createCombinedPlot();

        // Clear all then add the new sensor plots
        sensorData.clear();
        sensorPlotMap.clear();
        // Restarting the colour index gives the first sensor in sequence order the first colour.
        plotColourIdx = 0;

        boolean showSymbols = showDataPtsJCheckBox.isSelected();
        for (Sensor sensor : sensorMap.values()) {
            Color plotColor = getSensorPlotColour(sensor);
            addSensorSubplot(sensorData, sensorPlotMap, toolTipGenerator, plotColor, 
                showSymbols, sensor);
        }

        // Time-axis limits are applied only after all subplots exist.
        updateTimeAxisLimits();

        // Refreshes the domainAxis field, which defaultRangeJButtonActionPerformed resets.
        domainAxis = combinedPlot.getDomainAxis();
        setPlotDomainLabel(true);

        // Creation of a Chart object
        boolean enablePlotLegend = false;
        // No legend is drawn, because each subplot names its sensor on its own range axis.
        JFreeChart chart = new JFreeChart(CHART_TITLE, null, combinedPlot, enablePlotLegend);
        chart.setBorderVisible(true);

        return chart;
    }

    /**
     * Keeps the subplots, and so the data, of sensors that are still selected, recolours them and
     * re-adds them in the new order, and builds fresh subplots only for newly selected sensors.
     * Example: old selection {A, B}, new selection {B, C}: A is removed, B is reused with the
     * first colour, and C is created with the second colour.
     */
    protected void updateChart(final SortedMap<Integer, Sensor> sensorMap,
            final XYToolTipGenerator toolTipGenerator) {

        // Keep reference to current sensorPlotMap
        SortedMap<String, XYPlot> curSensorPlotMap = sensorPlotMap;
        // A fresh map is swapped in, so after the loop it holds only the sensors in the new
        // selection.
        sensorPlotMap = new TreeMap<>();

        // Remove all current subplots from the combined plot
        Collection<XYPlot> subPlots = curSensorPlotMap.values();
        for (XYPlot plot: subPlots) {
            // Every subplot is removed, even the ones that will be reused, so that re-adding them
            // in sequence order rebuilds the display order.
            combinedPlot.remove(plot);
        }

        plotColourIdx = 0;
        for (Sensor sensor : sensorMap.values()) {
            String sensorID = sensor.getUniqueId();
            Color plotColour = getSensorPlotColour(sensor);

            if (curSensorPlotMap.containsKey(sensorID)) {
                XYPlot plot = curSensorPlotMap.get(sensorID);
                XYItemRenderer renderer = plot.getRenderer();
                renderer.setSeriesPaint(0, plotColour);
                sensorPlotMap.put(sensorID, plot);
                combinedPlot.add(plot);
            } else {
                // Add new plot
                boolean showSymbols = showDataPtsJCheckBox.isSelected();
                addSensorSubplot(sensorData, sensorPlotMap, toolTipGenerator, 
                    plotColour, showSymbols, sensor);
            }
        }

    }

    public synchronized void sendMetaData(final Collection<Sensor> sensorList) {
        // The single-argument form always rebuilds the chart.
        sendMetaData(sensorList, true);
    }

    /**
     * Informs the <code>TimeSeriesGraphTopComponent</code> instance supplied as the method invocation target of the set of sensors that are to be graphed.
     * 
     * @param sensorList   The set of <code>Sensor</code> values that are to be graphed.
     * @param resetPlot    If set to <code>true</code> resets the current graph and plot is re-rendered otherwise no graph
     *                     reset is performed.
     */
    public synchronized void sendMetaData(final Collection<Sensor> sensorList, boolean resetPlot) {
        // Sensors that share a sequence number collapse to the last one in sensorList.
        sensorSortedMap.clear();

        for (Sensor sensor : sensorList) {
            sensorSortedMap.put(sensor.getSequence(), sensor);
        }

        // Example: 15 sensors with sequences 1 to 15 lose 15, 14 and 13, leaving the 12 lowest.
        if (sensorList.size() > MAX_PLOTS) {
            // Keep the number of plots to MAX_PLOTS or less
            EventLog.instance().info(LogMessage.M1537, "SharedCommon", MAX_PLOTS);
            while (sensorSortedMap.size() > MAX_PLOTS) {
                sensorSortedMap.remove(sensorSortedMap.lastKey());
            }
        }

        // Tool tips show the series name, the time formatted by dateFormat and the value formatted
        // for the default locale.
        XYToolTipGenerator toolTipGenerator =
                new StandardXYToolTipGenerator(TOOL_TIP_FORMAT, dateFormat, NumberFormat.getInstance());

        // The first call always builds a full chart, since no panel exists yet, whatever resetPlot
        // says.
        if (resetPlot || (chartPanel == null)) {
            if (chartPanel != null) {
                // Replace the existing chart
                sensorsPanel.remove(chartPanel);
            }
            JFreeChart timeChart = createChart(sensorSortedMap, toolTipGenerator);
            // chartPanel, added on the next line, is the panel built here around the new chart.
            createChartPanel(timeChart);

            sensorsPanel.add(chartPanel, BorderLayout.CENTER);
            // Whether the chart is enabled follows the stored preference each time it is rebuilt.
            setEnabled(SharedPreferences.getEnableTimeSeriesGraph());
            // Refreshes the panel after its contents are swapped.
            sensorsPanel.updateUI();
        }
        else {
            // Without a reset, existing subplots and their data survive through updateChart.
            updateChart(sensorSortedMap, toolTipGenerator);
        }

        // Limits are reapplied on both paths, so sensors that updateChart added also follow them.
        updateTimeAxisLimits();
    }

    /**
     * Adds the sensor value and the current timestamp to the specified graph
     * @param collection  The timeseries data collection for the graph that is to be updated with the new sensor value (along with
     *                    its corresponding timestamp)
     * @param chartDate   The timestamp for the sensor value supplied to this method
     * @param number      The sensor value that is to be graphed
     */
    @Override
    protected synchronized void updateGraph(final TimeSeriesCollection collection,
        final Millisecond chartDate, Number number) {
        if (Double.isNaN(number.doubleValue()) || Double.isInfinite(number.doubleValue())) {
            number = null; // NaN and infinite values are plotted as gaps
        }
        // Assume only one series per TimeSeriesCollection
        final TimeSeries timeSeries = collection.getSeries(0);

        // Copied into a final local because number may have been reassigned above, and the lambda
        // can only capture effectively final values.
        final Number chartValue = number;
        // Decided on the caller's thread, so the redraw follows the frame count when the point
        // arrived, not when the queued task runs.
        final boolean displayData = displayData();
        // All series changes happen on the Swing event thread, where the chart also reads the
        // series.
        EventQueue.invokeLater(() -> {

            if (plotPeriodically) {
                // Turns off change events so that points added between periodic redraws do not
                // each repaint the chart.
                timeSeries.setNotify(false);
            }

            // A point with the same millisecond as an existing one replaces that value instead of
            // adding a new entry.
            timeSeries.addOrUpdate(chartDate, chartValue);

            if (displayData) {
                // Turns notification back on and fires one change event, which repaints everything
                // added quietly since the last redraw.
                timeSeries.setNotify(true);
                timeSeries.fireSeriesChanged();
            }
        });
    }

    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }

    @Override
    public void pushSensorValues(final String frameID, final SortedMap<Integer, SensorValue> valueMap, final Date timeStamp) {
        // Only this callback advances the counter, so frames delivered through the error callbacks
        // do not bring a periodic redraw closer.
        numDataReceived++;

        // Frames whose ID has no definition in the current package are ignored.
        TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
        if (frameDefn != null) {
            // Each frame definition's ID cache is built once, on its first frame.
            if (sensorCache.containsKey(frameDefn) == false) {
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }
            updateSensorValues(frameDefn, valueMap, timeStamp);
        }
    }

    @Override
    public void pushInvalidFrameError(final String frameID, final SortedMap<Integer, SensorValue> valueMap, final Date timeStamp) {
        // Values from a frame flagged invalid are still plotted before the event is logged, and
        // they do not advance numDataReceived.
        TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
        if (frameDefn != null) {
            if (sensorCache.containsKey(frameDefn) == false) {
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }
            updateSensorValues(frameDefn, valueMap, timeStamp);
        }
        EventLog.instance().info(LogMessage.M1534, "SharedCommon", frameID);
    }

    @Override
    public void pushErrorFrameValues(final String frameID, final java.util.SortedMap<Integer, SensorValue> values, final Date timeStamp) {
        // Error frames are only logged, together with the sensors that reported errors; their
        // values are not plotted.
        EventLog.instance().info(LogMessage.M1536, "SharedCommon", frameID, SharedUtils.getErrorSensors(values));
    }

    @Override
    public void pushFrameCounterError(final String frameID, final boolean counterMissed, final SortedMap<Integer, SensorValue> valueMap, final Date timeStamp) {
        // A frame-counter error still plots the frame's values, then logs the frame ID.
        TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
        if (frameDefn != null) {
            if (sensorCache.containsKey(frameDefn) == false) {
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }
            updateSensorValues(frameDefn, valueMap, timeStamp);
        }

        EventLog.instance().info(LogMessage.M1532, "SharedCommon", frameID);
    }

    @Override
    public void pushCheckSumFrameError(final String frameID, final byte[] rawFrame, final SortedMap<Integer, SensorValue> values, final Date timeStamp) {
        // Checksum failures are only logged; neither the raw frame nor its values are plotted.
        EventLog.instance().info(LogMessage.M1530, "SharedCommon", frameID);
    }

    @Override
    public void pushShutdownNotification(final String frameID, final long framesProcessed) {
    }

    @Override
    public void pushFileHeaderRecord(final HeaderRecord headerRecord) {
    }

    @Override
    public void sourceFrameCount(final String sourceID, final long frameCount,
            final int frameLength) {
    }

    @Override
    public void sourceLostByteCount(final String sourceID, final long totalLost) {
    }

    public void acquisitionStopped() {
        // Only needed in periodic mode, where series may hold points added with notification off
        // since the last redraw.
        if (plotPeriodically) {
            // The event queue runs tasks in order, so this flush runs after every point update
            // queued before it.
            EventQueue.invokeLater(() -> {
                Collection<TimeSeriesCollection> timeSeriesC =
                    sensorData.values();
                for (TimeSeriesCollection tsCollection : timeSeriesC) {
                    List<TimeSeries> tsList = tsCollection.getSeries();
                    for (TimeSeries ts : tsList) {
                        // Notification is restored and a change event fired for each series, so
                        // the final points appear and later additions repaint at once.
                        ts.setNotify(true);
                        ts.fireSeriesChanged();
                    }
                }
            });
        }
    }
}
