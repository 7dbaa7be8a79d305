package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.actions.system.ShowSensorSelectDialogAction;
import com.lorremex.shared.util.InstrumentType;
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
import java.util.EnumMap;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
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

@TopComponent.Description(preferredID = "MultipleInstrTimeSeriesGraphTopComponent", persistenceType =
TopComponent.PERSISTENCE_ONLY_OPENED)
public abstract class MultiInstrTimeSeriesGraphTopComponent extends TimeSeriesBaseTopComponent
         implements ParsedFrameConsumer {

    private static final long serialVersionUID = 2412107290890885896L;
    /**
     * These labels come from the TimeSeriesGraphTopComponent bundle keys, so both graph components
     * show the same wording.
     */
    private static final String DARK_LABEL = NbBundle.getMessage(TimeSeriesGraphTopComponent.class,
            "TimeSeriesGraphTopComponent.darkSchemeButton.text");
    private static final String LIGHT_LABEL = NbBundle.getMessage(TimeSeriesGraphTopComponent.class,
            "TimeSeriesGraphTopComponent.lightSchemeButton.text");
    /**
     * {0} is the series name, {1} the time formatted with dateFormat, and {2} the value.
     */
    private static final String TOOL_TIP_FORMAT = "{0}: ({1}, {2})";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * This is the limit on subplots across all instrument types combined, enforced in
     * sendMetaData.
     */
    private static final int MAX_PLOTS = 12;
    /**
     * EnumMap that references plot sensors for instrument types.
     */
    protected EnumMap<InstrumentType, SortedMap<Integer, Sensor>> sortedSensorMap;
    /**
     * EnumMap that references InstrumentPackages for Instrument types.
     */
    protected EnumMap<InstrumentType, InstrumentPackage> instrPkgMap = null;
    /**
     * InstrumentType for all the sensors.
     */
    protected InstrumentType currentInstrType;
    private ShowSensorSelectDialogAction sensorSelectDialogAction;
    /**
     * One instance is shared by every tooltip generator built in sendMetaData.
     */
    private final SimpleDateFormat dateFormat;
    private JButton autoRangeJButton;
    private JToggleButton colourSchemeButton;
    private JButton defaultRangeJButton;
    private JCheckBox rangeAxisJCheckBox;
    private JButton selectSensorsButton;
    private JPanel sensorsPanel;
    private JCheckBox showDataPointsJCheckBox;
    private JCheckBox timeAxisJCheckBox;
    private JButton zoomInJButton;
    private JButton zoomOutJButton;
    private JPanel zoomPanel;

    /**
     * Creates the component using the shared ShowSensorSelectDialogAction instance.
     */
    protected MultiInstrTimeSeriesGraphTopComponent() {

        this(SystemAction.get(ShowSensorSelectDialogAction.class));
    }

    /**
     * Register a custom subclass of ShowSensorSelectDialogAction in the ActionMap.
     *
     * @param sensorSelectDialogAction Custom Action to be invoked if the ActionEvent was triggered.
     */
    public MultiInstrTimeSeriesGraphTopComponent(ShowSensorSelectDialogAction sensorSelectDialogAction) {
        this.sensorSelectDialogAction = sensorSelectDialogAction;

        initComponents();

        String ctlName =
                NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class, "CTL_MultiInstrTimeSeriesGraphTopComponent");
        setName(ctlName);
        String ctlHint =
                NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class, "HINT_MultiInstrTimeSeriesGraphTopComponent");
        setToolTipText(ctlHint);

        // These maps are replaced or cleared when plots are rebuilt, and they are keyed by sensor
        // unique id.
        sensorData = new TreeMap<>();
        sensorPlotMap = new TreeMap<>();
        dateFormat = new SimpleDateFormat(TIME_PATTERN);

        setUseGMT(SharedPreferences.getUseUTCPref());
        // The stored limit is multiplied by 60 before being passed, so a stored 10 is passed as
        // 600.
        setTimeAxisLimitSettings(SharedPreferences.getTimeSeriesGraphTimeAxisUnlimited(),
                SharedPreferences.getTimeSeriesGraphTimeAxisLimit() * 60);

        // This must run after initComponents, once the checkboxes hold their stored state.
        enableZoomButtons();
        // This stays hidden until setInstrPkgMap makes it visible.
        showDataPointsJCheckBox.setVisible(false);
    }

    /**
     * Sets the current instrument type being plotted.
     *
     * @param currentInstrType InstrumentType for all the sensors.
     */
    public void setCurrentInstrType(InstrumentType currentInstrType) {
        this.currentInstrType = currentInstrType;
    }

    /**
     * Components without paramaters can ignore this method.
     *
     * @param properties Properties containing serializable fields.
     */
    protected void writeProperties(Properties properties) {
        // Components without paramaters can ignore this method.
    }

    /**
     * Components without paramaters can ignore this method.
     *
     * @param properties Properties containing serializable fields.
     */
    protected void readProperties(Properties properties) {
        // Components without paramaters can ignore this method.
    }

    /**
     * Sets to visibile or invisible based on passed flag.
     *
     * @param isVisible Hides button if false.
     */
    public final void showSelectSensorsButton(boolean isVisible) {
        selectSensorsButton.setVisible(isVisible);
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        selectSensorsButton = new JButton();
        sensorsPanel = new JPanel();
        zoomPanel = new JPanel();
        zoomInJButton = new JButton();
        zoomOutJButton = new JButton();
        autoRangeJButton = new JButton();
        timeAxisJCheckBox = new JCheckBox();
        rangeAxisJCheckBox = new JCheckBox();
        defaultRangeJButton = new JButton();
        showDataPointsJCheckBox = new JCheckBox();
        colourSchemeButton = new JToggleButton();

        setOpaque(true);

        // The action is set first because setAction copies the action's text and icon onto the
        // button. The setIcon and setLocalizedText calls below then override them.
        selectSensorsButton.setAction(sensorSelectDialogAction);
        selectSensorsButton.setIcon(new ImageIcon(getClass().getResource(
                "/com/lorremex/shared/ui/icons/small/apps/configure22.png"))); // NOI18N
        Mnemonics.setLocalizedText(selectSensorsButton, NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class,
                "MultiInstrTimeSeriesGraphTopComponent.selectSensorsButton.text")); // NOI18N
        // The button stays disabled until enableSelectSensorsButton turns it on.
        selectSensorsButton.setEnabled(false);

        sensorsPanel.setLayout(new BorderLayout());

        zoomPanel.setBorder(BorderFactory.createEtchedBorder());

        zoomInJButton.setIcon(new ImageIcon(getClass().getResource("/com/lorremex/shared/ui/icons/small/apps/zoomIn.png"))); // NOI18N
        Mnemonics.setLocalizedText(zoomInJButton, NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class,
                "MultiInstrTimeSeriesGraphTopComponent.zoomInJButton.text")); // NOI18N
        zoomInJButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                zoomInJButtonActionPerformed(evt);
            }
        });

        zoomOutJButton.setIcon(new ImageIcon(getClass().getResource(
                "/com/lorremex/shared/ui/icons/small/apps/zoomOut.png"))); // NOI18N
        Mnemonics.setLocalizedText(zoomOutJButton, NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class,
                "MultiInstrTimeSeriesGraphTopComponent.zoomOutJButton.text")); // NOI18N
        zoomOutJButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                zoomOutJButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(autoRangeJButton, NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class,
                "MultiInstrTimeSeriesGraphTopComponent.autoRangeJButton.text")); // NOI18N
        autoRangeJButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                autoRangeJButtonActionPerformed(evt);
            }
        });

        Mnemonics.setLocalizedText(timeAxisJCheckBox, NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class,
                "MultiInstrTimeSeriesGraphTopComponent.timeAxisJCheckBox.text")); // NOI18N
        timeAxisJCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                timeAxisJCheckBoxActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(rangeAxisJCheckBox, NbBundle.getMessage(
                MultiInstrTimeSeriesGraphTopComponent.class, "MultiInstrTimeSeriesGraphTopComponent.rangeAxisJCheckBox.text")); // NOI18N
        // The fixed 79x25 size keeps this checkbox in line with the zoom buttons it is
        // height-linked to.
        rangeAxisJCheckBox.setMargin(new Insets(3, 3, 2, 2));
        rangeAxisJCheckBox.setMaximumSize(new Dimension(79, 25));
        rangeAxisJCheckBox.setMinimumSize(new Dimension(79, 25));
        rangeAxisJCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                rangeAxisJCheckBoxActionPerformed(evt);
            }
        });

        GroupLayout zoomPanelLayout = new GroupLayout(zoomPanel);
        zoomPanel.setLayout(zoomPanelLayout);
        zoomPanelLayout.setHorizontalGroup(zoomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                zoomPanelLayout.createSequentialGroup().addComponent(zoomInJButton).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(zoomOutJButton).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(autoRangeJButton).addPreferredGap(
                LayoutStyle.ComponentPlacement.UNRELATED).addComponent(timeAxisJCheckBox).addPreferredGap(
                LayoutStyle.ComponentPlacement.UNRELATED).addComponent(rangeAxisJCheckBox, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        zoomPanelLayout.setVerticalGroup(zoomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                zoomPanelLayout.createSequentialGroup().addGroup(zoomPanelLayout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(zoomPanelLayout.
                createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(zoomInJButton).addComponent(
                zoomOutJButton).addComponent(autoRangeJButton)).addGroup(
                                                                                                       zoomPanelLayout.
                                                                                                       createParallelGroup(
                GroupLayout.Alignment.BASELINE).addComponent(rangeAxisJCheckBox,
                                                             GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).addComponent(timeAxisJCheckBox))).addContainerGap()));
        // The zoom controls share one height.
        zoomPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[]{autoRangeJButton, rangeAxisJCheckBox,
                                                                          timeAxisJCheckBox, zoomInJButton,
                                                                          zoomOutJButton});

        // The checkboxes are restored from preferences here. The constructor calls
        // enableZoomButtons afterwards so the buttons match them.
        timeAxisJCheckBox.setSelected(SharedPreferences.getTimeSeriesGraphEnableTimeZoom());
        rangeAxisJCheckBox.setSelected(SharedPreferences.getTimeSeriesGraphEnableRangeZoom());

        Mnemonics.setLocalizedText(defaultRangeJButton, NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class,
                "MultiInstrTimeSeriesGraphTopComponent.defaultRangeJButton.text")); // NOI18N
        defaultRangeJButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                defaultRangeJButtonActionPerformed(evt);
            }
        });

        // This starts checked, matching the renderers, which are created with shapes visible.
        showDataPointsJCheckBox.setSelected(true);
        Mnemonics.setLocalizedText(showDataPointsJCheckBox, NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class,
                "MultiInstrTimeSeriesGraphTopComponent.showDataPointsJCheckBox.text")); // NOI18N
        showDataPointsJCheckBox.setFocusable(false);
        showDataPointsJCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showDataPointsJCheckBoxActionPerformed(evt);
            }
        });

        // The button starts with the label used while isLightScheme is true.
        Mnemonics.setLocalizedText(colourSchemeButton, NbBundle.getMessage(MultiInstrTimeSeriesGraphTopComponent.class,
                "TimeSeriesGraphTopComponent.darkSchemeButton.text")); // NOI18N
        colourSchemeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                colourSchemeButtonActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(zoomPanel,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(defaultRangeJButton).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(colourSchemeButton).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED, 14, Short.MAX_VALUE).addComponent(showDataPointsJCheckBox).
                                                              addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).
                                                              addComponent(selectSensorsButton)).addComponent(
                sensorsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(
                GroupLayout.Alignment.BASELINE, false).addComponent(selectSensorsButton, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(defaultRangeJButton).addComponent(zoomPanel,
                GroupLayout.PREFERRED_SIZE, 35, Short.MAX_VALUE).addComponent(showDataPointsJCheckBox).addComponent(
                colourSchemeButton, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                LayoutStyle.ComponentPlacement.RELATED).addComponent(sensorsPanel, GroupLayout.DEFAULT_SIZE, 414,
                Short.MAX_VALUE).addContainerGap()));
        // The default range button and the zoom panel are kept the same height.
        layout.linkSize(SwingConstants.VERTICAL, new Component[]{defaultRangeJButton, zoomPanel});
    }//GEN-END:initComponents

    public SensorLoader getSensorLoader() {
        return null;
    }

    /**
     * This does nothing here; subclasses that load sensors override it. getSensorLoader likewise
     * returns null in this class.
     */
    public void setSelectedSensors(Collection<Sensor> sensors, boolean updateSensorLoader) {
    }

    public void setSelectedSensors(Collection<Sensor> sensors) {
        // The one-argument form always asks for the sensor loader to be updated.
        setSelectedSensors(sensors, true);
    }

    public abstract void openInStoredDockingMode();

    private void zoomInJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_zoomInJButtonActionPerformed
        boolean zoomTimeAxis = timeAxisJCheckBox.isSelected();
        boolean zoomRangeAxis = rangeAxisJCheckBox.isSelected();
        boolean zoomIn = true;
        String zoomCommand = getZoomCommand(zoomTimeAxis, zoomRangeAxis, zoomIn);
        doZoomAction(zoomCommand);
    }//GEN-LAST:event_zoomInJButtonActionPerformed

    private void zoomOutJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_zoomOutJButtonActionPerformed
        boolean zoomTimeAxis = timeAxisJCheckBox.isSelected();
        boolean zoomRangeAxis = rangeAxisJCheckBox.isSelected();
        boolean zoomIn = false;
        String zoomCommand = getZoomCommand(zoomTimeAxis, zoomRangeAxis, zoomIn);
        doZoomAction(zoomCommand);
    }//GEN-LAST:event_zoomOutJButtonActionPerformed

    /**
     * The zoom and auto-range buttons are usable only while at least one axis is chosen for
     * zooming.
     */
    private void enableZoomButtons() {
        boolean enableZoom = timeAxisJCheckBox.isSelected()
                || rangeAxisJCheckBox.isSelected();
        zoomInJButton.setEnabled(enableZoom);
        zoomOutJButton.setEnabled(enableZoom);
        autoRangeJButton.setEnabled(enableZoom);
    }

    private void timeAxisJCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_timeAxisJCheckBoxActionPerformed
        enableZoomButtons();

        // The choice is saved on every toggle, so the next opened graph starts with it.
        SharedPreferences.storeTimeSeriesEnableTimeZoom(timeAxisJCheckBox.isSelected());
    }//GEN-LAST:event_timeAxisJCheckBoxActionPerformed

    private void rangeAxisJCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rangeAxisJCheckBoxActionPerformed
        enableZoomButtons();

        SharedPreferences.storeTimeSeriesEnableRangeZoom(rangeAxisJCheckBox.isSelected());
    }//GEN-LAST:event_rangeAxisJCheckBoxActionPerformed

    private void autoRangeJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_autoRangeJButtonActionPerformed
        // command stays null only when neither box is checked. enableZoomButtons disables this
        // button in that case.
        String command = null;
        if (rangeAxisJCheckBox.isSelected() && timeAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_BOTH";
        } else if (rangeAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_RANGE";
        } else if (timeAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_DOMAIN";
        }

        doZoomAction(command);
    }//GEN-LAST:event_autoRangeJButtonActionPerformed

    private void defaultRangeJButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_defaultRangeJButtonActionPerformed

        // This relies on sendMetaData having run, so sortedSensorMap is set and every sensor in it
        // has a subplot in sensorPlotMap. Before any chart is built there is nothing to reset.
        if (sortedSensorMap == null) {
            return;
        }
        domainAxis.setAutoRange(true);

        for (InstrumentType instrType : sortedSensorMap.keySet()) {
            SortedMap<Integer, Sensor> sensorMap = sortedSensorMap.get(instrType);
            for (Sensor sensor : sensorMap.values()) {

                XYPlot subplot = sensorPlotMap.get(sensor.getUniqueId());
                NumberAxis rangeAxis = (NumberAxis) subplot.getRangeAxis();
                // A sensor without a configured range is auto-ranged with zero included. A sensor
                // with a range is fixed to that range's minimum and maximum.
                if (sensor.getRange() == null) {
                    rangeAxis.setAutoRangeIncludesZero(true);
                    rangeAxis.setAutoRange(true);
                } else {
                    rangeAxis.setRange(sensor.getRange().getMinimum(), sensor.getRange().getMaximum());
                }
            }
        }
    }//GEN-LAST:event_defaultRangeJButtonActionPerformed

    private void showDataPointsJCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showDataPointsJCheckBoxActionPerformed
        boolean showSymbols = showDataPointsJCheckBox.isSelected();

        // Get all XYPlots for each Sensor and change the Symbols for each 
        Collection<XYPlot> plots = sensorPlotMap.values();
        for (XYPlot plot : plots) {
            // The cast holds for every plot built by addSensorSubplot, which always uses
            // XYLineAndShapeRenderer.
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
            renderer.setBaseShapesVisible(showSymbols);
        }
    }//GEN-LAST:event_showDataPointsJCheckBoxActionPerformed

    private void colourSchemeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_colourSchemeButtonActionPerformed
        // The button shows the scheme that the next click switches to. In the light scheme it
        // offers the dark label.
        isLightScheme = !isLightScheme;

        if (isLightScheme) {
            Mnemonics.setLocalizedText(colourSchemeButton, DARK_LABEL);
        } else {
            Mnemonics.setLocalizedText(colourSchemeButton, LIGHT_LABEL);
        }

        // This restarts the colour sequence so the walk below hands out colours in the same order
        // as createChart.
        plotColourIdx = 0;

        // Before any sensors are set there are no plots to recolour; the scheme still applies to
        // plots built later.
        if (sortedSensorMap == null) {
            return;
        }

        for (InstrumentType instrType : sortedSensorMap.keySet()) {
            SortedMap<Integer, Sensor> sensorMap = sortedSensorMap.get(instrType);

            for (Sensor sensor : sensorMap.values()) {
                String sensorID = sensor.getUniqueId();
                XYPlot plot = sensorPlotMap.get(sensorID);
                // A sensor may have no subplot yet; such sensors are skipped.
                if (plot != null) {
                    XYItemRenderer renderer = plot.getRenderer();

                    if (isLightScheme) {
                        plot.setBackgroundPaint(Color.WHITE);
                    } else {
                        plot.setBackgroundPaint(Color.BLACK);
                    }

                    Color plotColour = getSensorPlotColour(sensor);
                    renderer.setSeriesPaint(0, plotColour);
                }
            }
        }
    }//GEN-LAST:event_colourSchemeButtonActionPerformed

    /**
     * Persists instrument package instance(s) for the (checked) instruments to be plotted (used to
     * get spectrum sensor numbers and filtering).
     *
     * @param instrPkgMap InstrumentPackage(s) for the instruments to be plotted.
     */
    public void setInstrPkgMap(EnumMap<InstrumentType, InstrumentPackage> instrPkgMap) {
        this.instrPkgMap = instrPkgMap;
        // The data points checkbox is only shown once instrument packages are known.
        showDataPointsJCheckBox.setVisible(true);
    }

    @Override
    protected void enableSelectSensorsButton(boolean enable) {
        selectSensorsButton.setEnabled(enable);
    }

    /**
     * Methods specific to the type of TimeSeriesGraph UI Component must implement this method.
     */
    protected abstract void storeDockingMode();

    /**
     * Store the name of the TimeSeriesGraphTopComponent UI Component that is opened.
     */
    @Override
    public void componentOpened() {
        // Opening the component records its docking mode through the subclass.
        storeDockingMode();
    }

    @Override
    public void componentClosed() {
        // Implement this method if resources need to be freed for a better Heap allocation.
        // Datapoints could be collected in file to be then reloaded at re-open.
    }

    /**
     * The label uses the sensor type unless it is null or "N/A", in which case the parent's name
     * is used. Spectral sensors get their sensor id appended, and units are added in parentheses
     * unless they are "N/A". For example, type "ES", id "412" and units "uW" on instrument type T
     * give "T \nES 412 (uW)". units must be non-null.
     */
    private String createRangeAxisLabel(InstrumentType instrType, TelemetryFrameDefn frameDefn,
            Sensor sensor, String units) {
        String rangeAxisLabel = sensor.getParent().getName();
        String sensorType = sensor.getSensorType();

        if (sensorType != null && !sensorType.equals("N/A")) {
            rangeAxisLabel = sensor.getSensorType();
        }

        // Append the SensorID for spectral sensors.
        SortedMap<Integer, Sensor> spectrumSensors = frameDefn.getSpectrumSensorSequenceMap();
        if (spectrumSensors.containsKey(sensor.getSequence())) {
            rangeAxisLabel += (" " + sensor.getSensorId());
        }

        if (!units.equals("N/A")) {
            rangeAxisLabel += (" (" + units + ")");
        }

        // The newline splits the instrument type and the sensor label onto two lines of the axis
        // label.
        return instrType.toString() + " \n" + rangeAxisLabel;
    }

    private void addSensorSubplot(InstrumentType instrType,
            SortedMap<String, TimeSeriesCollection> sensorData, SortedMap<String, XYPlot> sensorPlotMap,
            XYToolTipGenerator toolTipGenerator, Color plotColor, Sensor sensor) {

        TelemetryFrameDefn frameDefn = sensor.getParent().getParent();

        String rangeAxisLabel = createRangeAxisLabel(instrType, frameDefn, sensor, sensor.getUnits());

        // An existing collection is reused so its data survives a plot rebuild. After createChart
        // clears sensorData, this only applies on the updateChart path.
        TimeSeriesCollection collection = sensorData.get(sensor.getUniqueId());
        if (collection == null) {
            TimeSeries series = new TimeSeries(rangeAxisLabel);
            collection = new TimeSeriesCollection(series);
            sensorData.put(sensor.getUniqueId(), collection);
        }

        NumberAxis rangeAxis = createRangeAxis(sensor, rangeAxisLabel);

        // Set the line Renderer and set the PlotColour for the current series (sensor)
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
        renderer.setBaseToolTipGenerator(toolTipGenerator);
        renderer.setSeriesPaint(0, plotColor);

        // The subplot has no domain axis of its own. The shared time axis is read from
        // combinedPlot once the subplots are added.
        XYPlot subplot = new XYPlot(collection, null, rangeAxis, renderer);
        subplot.setRangePannable(true);
        subplot.setDomainPannable(true);

        if (isLightScheme) {
            subplot.setBackgroundPaint(Color.WHITE);
        } else {
            subplot.setBackgroundPaint(Color.BLACK);
        }

        sensorPlotMap.put(sensor.getUniqueId(), subplot);
        // The subplot order in combinedPlot follows the order in which sensors are added.
        combinedPlot.add(subplot);
    }

    /**
     * Creates a combined chart with one subplot per sensor.
     *
     * @param instrSensorMap EnumMap of sensors for instrument type.
     * @param toolTipGenerator Used to create tips for the sensor plots.
     * @return Initialized JFreeChart.
     */
    protected JFreeChart createChart(EnumMap<InstrumentType, SortedMap<Integer, Sensor>> instrSensorMap,
            XYToolTipGenerator toolTipGenerator) {

        createCombinedPlot();

        // Clear and create new sensor dataset and plot mapping.
        sensorData.clear();
        sensorPlotMap.clear();

        plotColourIdx = 0;

        for (InstrumentType instrType : instrSensorMap.keySet()) {
            SortedMap<Integer, Sensor> sensorMap = instrSensorMap.get(instrType);
            for (Sensor sensor : sensorMap.values()) {

                Color plotColor = getSensorPlotColour(sensor);
                addSensorSubplot(instrType, sensorData, sensorPlotMap, toolTipGenerator, plotColor, sensor);
            }
        }

        // Update the Plot display limits  
        updateTimeAxisLimits();

        // domainAxis must be read after the subplots have been added to combinedPlot.
        domainAxis = combinedPlot.getDomainAxis();
        setPlotDomainLabel(true);

        boolean enablePlotLegend = false;
        // No legend is shown; each series is identified by its range axis label instead.
        JFreeChart chart = new JFreeChart(CHART_TITLE, null, combinedPlot, enablePlotLegend);
        chart.setBorderVisible(true);

        return chart;
    }

    /**
     * To minimize blinking plots, this method may be called to update an existing chart rather than
     * generate a new one. It will delete unused plots and add new ones as required.
     *
     * @param instrSensorMap Updated EnumMap of sensors for instrument type.
     * @param toolTipGenerator Used to create tips for the sensor plots.
     */
    protected void updateChart(
            EnumMap<InstrumentType, SortedMap<Integer, Sensor>> instrSensorMap,
            XYToolTipGenerator toolTipGenerator) {

        // The old map is kept aside while a fresh one is filled, so plots for sensors that are no
        // longer selected are simply not carried over. sensorData is not cleared here, so a
        // dropped sensor's collection stays and its history returns if the sensor is selected
        // again.
        SortedMap<String, XYPlot> curSensorPlotMap = sensorPlotMap;
        sensorPlotMap = new TreeMap<>();

        // Clear plots from combinedPlot for reset updates
        Collection<XYPlot> plots = curSensorPlotMap.values();
        // All old subplots are removed before any are re-added, so the subplot order follows the
        // new sensor order rather than the old one.
        for (XYPlot plot : plots) {
            combinedPlot.remove(plot);
        }

        // This is reset before walking sensors in the same order as createChart, so the colours
        // match those a fresh chart would give.
        plotColourIdx = 0;
        for (InstrumentType instrType : instrSensorMap.keySet()) {
            SortedMap<Integer, Sensor> sensorMap = instrSensorMap.get(instrType);

            for (Sensor sensor : sensorMap.values()) {
                String sensorID = sensor.getUniqueId();
                Color plotColour = getSensorPlotColour(sensor);

                // Build new plots map re-using existing plots
                if (curSensorPlotMap.containsKey(sensorID)) {
                    XYPlot plot = curSensorPlotMap.get(sensorID);
                    XYItemRenderer renderer = plot.getRenderer();
                    // A reused plot is recoloured because its colour depends on where the sensor
                    // now falls in the walk, not on where it was before.
                    renderer.setSeriesPaint(0, plotColour);
                    sensorPlotMap.put(sensorID, plot);
                    combinedPlot.add(plot);
                } else {
                    addSensorSubplot(instrType, sensorData, sensorPlotMap, toolTipGenerator, plotColour,
                            sensor);
                }
            }
        }
    }

// <editor-fold defaultstate="collapsed" desc="Send Metadata">
    /**
     * Sets the sensors to plot and recreates the chart.
     *
     * @param instrSensorMap EnumMap of sensors for instrument type.
     */
    public synchronized void sendMetaData(EnumMap<InstrumentType, Collection<Sensor>> instrSensorMap) {
        // The one-argument form always rebuilds the chart from scratch.
        sendMetaData(instrSensorMap, true);
    }

    /**
     * Sets the sensors to plot, at most MAX_PLOTS in total.
     *
     * @param instrSensorMap EnumMap of sensors for instrument type.
     * @param resetPlot If false, updates existing plot (reduces blinking).
     */
    public synchronized void sendMetaData(
            EnumMap<InstrumentType, Collection<Sensor>> instrSensorMap, boolean resetPlot) {

        int numPlots = 0;
        sortedSensorMap = new EnumMap<>(InstrumentType.class);

        for (InstrumentType instrType : instrSensorMap.keySet()) {
            // MAX_PLOTS caps the total across all instrument types, not each one. For example,
            // with 8 sensors on the first type and 6 on the second, the first keeps 8 and the
            // second keeps 4. A type reached after the cap gets no entry at all.
            if (numPlots == MAX_PLOTS) {
                break;
            }

            // Store the Sensor configurations using a SortedMap; based on SequenceNum
            SortedMap<Integer, Sensor> sensorMap = new TreeMap<>(); // sorted Collection for TimeSeries
            for (Sensor sensor : instrSensorMap.get(instrType)) {
                // The cap can also be hit partway through a type. That type is still stored, with
                // only the sensors taken so far.
                if (numPlots == MAX_PLOTS) {
                    break;
                } else {
                    // Sensors are keyed by sequence, so a second sensor with the same sequence
                    // replaces the first. It is still counted toward MAX_PLOTS.
                    sensorMap.put(sensor.getSequence(), sensor);
                    numPlots++;
                }
            }
            sortedSensorMap.put(instrType, sensorMap);
        }

        XYToolTipGenerator toolTipGenerator =
                new StandardXYToolTipGenerator(TOOL_TIP_FORMAT, dateFormat, NumberFormat.getInstance());

        // Update the existing chart unless a reset is requested or no chart exists yet.
        if (!resetPlot && chartPanel != null) {
            updateChart(sortedSensorMap, toolTipGenerator);
        } else {
            // Remove existing chart panel
            if (chartPanel != null) {
                sensorsPanel.remove(chartPanel);
            }

            JFreeChart timeChart = createChart(sortedSensorMap, toolTipGenerator);
            createChartPanel(timeChart);
            sensorsPanel.add(chartPanel, BorderLayout.CENTER);

            setEnabled(SharedPreferences.getEnableTimeSeriesGraph());
            // updateUI forces the panel to lay out and repaint the new chart panel.
            sensorsPanel.updateUI();
        }

        // This runs on both paths. updateChart does not apply the limits itself.
        updateTimeAxisLimits();
    }
// </editor-fold>

    /**
     * Adds a sensor value to the time series on the event dispatch thread.
     *
     * @param collection Holds a time series.
     * @param chartDate Time of sensor value with milliseconds (thousandth's of a second).
     * @param number The sensor value.
     */
    @Override
    protected synchronized void updateGraph(TimeSeriesCollection collection, final Millisecond chartDate,
            Number number) {
        // If value is NaN or infinite, remove from plot.
        if (Double.isNaN(number.doubleValue()) || Double.isInfinite(number.doubleValue())) {
            // A null value in a TimeSeries leaves a gap in the line. A NaN or infinite reading
            // therefore breaks the trace instead of being drawn.
            number = null;
        }

        // Every collection built by addSensorSubplot holds exactly one series, so index 0 is the
        // sensor's series.
        final TimeSeries timeSeries = collection.getSeries(0);

        // A final copy is needed because number may be reassigned above, so the lambda cannot
        // capture it directly.
        final Number chartValue = number;

        // The series is changed on the event dispatch thread, not under this method's lock, so the
        // chart is only modified on the thread that paints it. Only the scheduling happens inside
        // the synchronized block.
        EventQueue.invokeLater(() -> 
        {
            timeSeries.addOrUpdate(chartDate, chartValue);
        }
        );
    }

    private TelemetryFrameDefn getFrameDefn(String frameID) {
        // This requires setInstrPkgMap to have been called with an entry for currentInstrType. An
        // unknown frameID yields null, which the push methods treat as "do not plot".
        InstrumentPackage instrPkg = instrPkgMap.get(currentInstrType);
        TelemetryFrameDefn frameDefn = instrPkg.getTelemetryFrameDefn(frameID);

        return frameDefn;
    }

    /**
     * @return instrPkg
     */
    @Override
    public InstrumentPackage getInstrumentPackage() {
        // There ain't any. 
        return null;
    }


// <editor-fold defaultstate="collapsed" desc="Frame Consumer push methods"> 
    /**
     * ICD compliant frames detected by URF.
     *
     * @param frameID Identifier of the detected frame.
     * @param valueMap Values for a detected frame in the order they appear in the frame.
     * @param timeStamp Timestamp of latest frame bundle.
     */
    @Override
    public void pushSensorValues(String frameID, SortedMap<Integer, SensorValue> valueMap, Date timeStamp) {

        // Frames whose ID is not defined in the current instrument package are dropped without
        // logging.
        TelemetryFrameDefn frameDefn = getFrameDefn(frameID);
        if (frameDefn != null) {
            updateSensorValues(frameDefn, valueMap, timeStamp);
        }
    }

    /**
     * Error detected during parsing.
     *
     * TODO: Add different icons & borders to sensor values with errors.
     *
     * @param frameID Identifier of the detected frame.
     * @param valueMap RecordValue for the invalid frame.
     * @param timeStamp Timestamp of latest frame bundle.
     */
    @Override
    public void pushInvalidFrameError(String frameID, SortedMap<Integer, SensorValue> valueMap, Date timeStamp) {
        TelemetryFrameDefn frameDefn = getFrameDefn(frameID);

        // Values from an invalid frame are still plotted, and then the frame is logged.
        if (frameDefn != null) {
            updateSensorValues(frameDefn, valueMap, timeStamp);
        }

        // The frame ID is the only argument passed to the log message.
        Object[] args = new Object[1];
        args[0] = frameID;
        EventLog.instance().info(LogMessage.M1534, "SharedCommon", args);
    }

    @Override
    public void pushErrorFrameValues(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // Error frames are only logged; their values are never plotted.
        Object[] args = new Object[2];
        args[0] = frameID;
        args[1] = SharedUtils.getErrorSensors(values);
        EventLog.instance().info(LogMessage.M1536, "SharedCommon", args);
    }

    /**
     * Detected error in the sequence of frame counters.
     *
     * @param frameID Identifier of the detected frame.
     * @param counterMissed Indicates whether a frame got missed - otherwise the counter got reset for
     *            unknown reason or was invalid.
     * @param valueMap Values of the data vectors in the current frame.
     * @param timeStamp Timestamp of latest frame bundle.
     */
    @Override
    public void pushFrameCounterError(String frameID, boolean counterMissed, SortedMap<Integer, SensorValue> valueMap,
            Date timeStamp) {
        // After a counter error the frame's values are still plotted, and the gap is only logged.
        TelemetryFrameDefn frameDefn = getFrameDefn(frameID);
        if (frameDefn != null) {
            updateSensorValues(frameDefn, valueMap, timeStamp);
        }

        Object[] args = new Object[1];
        args[0] = frameID;
        EventLog.instance().info(LogMessage.M1532, "SharedCommon", args);
    }

    /**
     * Checksum error detected.
     *
     * @param frameID Identifier of the detected frame.
     * @param rawFrame Raw bytes of the frame.
     * @param values RecordValue for the invalid frame.
     * @param timeStamp Timestamp of latest frame bundle.
     */
    @Override
    public void pushCheckSumFrameError(String frameID, byte[] rawFrame,
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // Checksum failures are only logged; the values are not plotted.
        Object[] args = new Object[1];
        args[0] = frameID;
        EventLog.instance().info(LogMessage.M1530, "SharedCommon", args);
    }

    /**
     * Notification that URF is shutdown; reports what was processed.
     *
     * @param frameID Identifier of the frame.
     * @param framesProcessed Frames processed.
     */
    @Override
    public void pushShutdownNotification(String frameID, long framesProcessed) {
        // ignore
    }

    /**
     * DAC Net Destination dynamically provides the Header Record.
     *
     * @param headerRecord PBLL Message string.
     */
    @Override
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {
        // ignore
    }
// </editor-fold>
}
