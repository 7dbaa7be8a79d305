/*
 * Shows a live depth-profile chart in which each selected sensor gets its own subplot, whose
 * horizontal axis is the sensor reading. All subplots share one inverted vertical depth axis, fed
 * by the frame's pressure sensor. sendMetaData picks at most eight non-pressure sensors, then
 * either builds a fresh chart and panel or rebuilds the subplots while keeping the points already
 * collected for sensors that stay. Parsed frames arrive through the push methods, which resolve
 * the frame definition from the current instrument package and cache its sensor-by-ID map. They
 * then pair each plotted sensor's value with the frame's pressure value as one point, added on the
 * Swing event thread. Toolbar buttons become chart panel zoom commands according to two axis
 * checkboxes whose state is saved in preferences.
 */
package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedPreferences;
import com.lorremex.shared.util.SharedUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.UIManager;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.Range;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.ShapeUtilities;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * This class defines the depth profile top-component, which is a real-time
 * strip-chart of the depth with one or more data sensors
 * 
 */
public class DepthProfileGraphTopComponent extends TopComponent implements ParsedFrameConsumer {
    
    /** Serial ID */
    private static final long serialVersionUID = -2801353884631816386L;
    
    private static final boolean DO_DEPTH_TESTING = false;
    
    /** All possible plot colours */
    private static final Color[] PLOT_COLORS = new Color[] {
        Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
        Color.MAGENTA, Color.CYAN, Color.ORANGE, Color.GRAY
    };
    
    /** Glyph to plot the recorded sensor data points with */
    private static final Shape CROSS_SHAPE = ShapeUtilities.createRegularCross(3, 0);
    
    /** Constant used to identify pressure sensor */
    protected static final String PRESSURE_ID = "PRESSURE";
    
    /** For the case where a sensor is governed by metadata that is not present */
    private static final String NOT_APPLICABLE = "N/A";
    
    /** The title of the chart */
    private static final String TITLE = "Depth Profile";
    
    /** The label for the y-axis */
    private static final String YAXIS = "Depth";
    
    /** Blank string in case there is no units for the domain axis */
    private static final String BLANK = "";
    
    /** Limit on the amount of zoom allowed */
    private static final double DOMAIN_ZOOM_LIMIT = 0.00001;
    
    /**
     * Smallest span, in depth units, the auto-ranged depth axis may take; with one unit, a run of
     * identical depths such as a constant 5.0 still gives an axis about one unit tall instead of
     * one of zero height.
     */
    private static final double DEF_RANGE_MIN_SIZE = 1;
    
    /** The max number of plots to display */
    private static final int MAX_PLOTS = PLOT_COLORS.length;
    
    /** Cache of the sensors per telemetry frame definition object */
    protected Map<TelemetryFrameDefn, Map<String, Sensor>> sensorCache;
    
    /** Available sensors being plotted and their current XYSeriesCollection */
    private SortedMap<String, XYSeriesCollection> sensorData;
    
    /** The mapping of sensor id to strip-chart plot */
    private SortedMap<String, XYPlot> sensorPlot;
    
    /**
     * Mapping of the {@link Sensor#getUniqueId() sensor ID} to the 
     * {@link Sensor sensor}.
     */
    private final Map<String, Sensor> chartSensorMap;
    
    /**
     * Stacks every sensor subplot against one shared depth axis. It is null until createChart runs
     * on the first sendMetaData, and the setPlot methods and updateChart dereference it, so they
     * need that call first.
     */
    protected CombinedRangeXYPlot combinedPlot;
    
    /** The instrument package that is currently selected */
    protected InstrumentPackage instrumentPackage;
    
    /**
     * Null until the first sendMetaData; while it is null, sendMetaData always builds a full chart
     * and doZoomAction does nothing.
     */
    private ChartPanel chartPanel = null;
    
    /**
     * Taken from the look-and-feel's scroll pane background and applied to the component, the
     * sensors panel, the chart panel and the chart itself.
     */
    private final Color bgColour;
    
    private double pressOffset;
    
    /** Constructor which sets the component name and tooltip and initialises the sensor maps */
    protected DepthProfileGraphTopComponent() {
        // Must run first, because it creates sensorsPanel and selectSensorsButton, which the
        // following lines configure.
        initComponents();        
        setName(NbBundle.getMessage(DepthProfileGraphTopComponent.class, "CTL_DepthProfileGraphTopComponent"));
        setToolTipText(NbBundle.getMessage(DepthProfileGraphTopComponent.class, "HINT_DepthProfileGraphTopComponent"));
        
        bgColour = UIManager.getColor("ScrollPane.background");
        setBackground(bgColour);
        sensorsPanel.setBackground(bgColour);
        
        // The select button stays hidden until showSelectSensorsButton() is called
        selectSensorsButton.setVisible(false);
        
        // These maps start empty, so frames pushed before any sendMetaData find no chart sensors
        // and add no points.
        chartSensorMap = new HashMap<String, Sensor>();
        sensorData = new TreeMap<String, XYSeriesCollection>();
        sensorPlot = new TreeMap<String, XYPlot>();
        sensorCache = new HashMap<TelemetryFrameDefn, Map<String, Sensor>>();
    }
    
    /**
     * @param instrumentPackage selected by an outside class
     */
    public void setInstrumentPackage(final InstrumentPackage instrumentPackage) {
        this.instrumentPackage = instrumentPackage;
        // The button follows the package only once it has been shown; while hidden it keeps its
        // state, which initComponents sets to disabled.
        if (selectSensorsButton.isVisible()) {
            selectSensorsButton.setEnabled(instrumentPackage != null);
        }
    }
    
    /**
     * Sets the default chart-panel default auto-range (needed when the 
     * associated chart buttons are used to clear either axis)
     * 
     * @param minRange the min range
     * @param maxRange the max range
     */
    protected void setPlotDefaultAutoRange(final double minRange, final double maxRange) {
        // Assumes combinedPlot exists and its range axis is a NumberAxis, which createChart
        // provides. The minimum size equals the span, so for 0 and 200 the auto range can never
        // shrink below 200 depth units, keeping a reset view at least that tall.
        final NumberAxis rangeAxis = (NumberAxis) this.combinedPlot.getRangeAxis();
        rangeAxis.setDefaultAutoRange(new Range(minRange, maxRange));
        rangeAxis.setAutoRangeMinimumSize(maxRange - minRange);
    }
    
    /**
     * Set the plot range-axis limits
     * 
     * @param minRange the min range
     * @param maxRange the max range
     */
    protected void setPlotRangeLimits(final double minRange, final double maxRange) {
        final NumberAxis rangeAxis = (NumberAxis) this.combinedPlot.getRangeAxis();
        // Passing false, false keeps auto-range switched on and sends no axis change event, so the
        // limits show on the next redraw and a later auto-range recalculation can replace them.
        rangeAxis.setRange(new Range(minRange, maxRange), false, false);
    }
    
    /**
     * Set the plot range-axis label unit (specified in meta-data)
     * 
     * @param rangeUnit the range unit
     */
    protected void setPlotRangeUnits(final String rangeUnit) {
        final ValueAxis rangeAxis = this.combinedPlot.getRangeAxis();
        // With "m" the label reads "Depth (m)"; it replaces any earlier label, including the plain
        // "Depth" set in createChart.
        rangeAxis.setLabel(YAXIS + " (" + rangeUnit + ")");
    }
    
    /**
     * Add a subplot to the main combined range plot for a sensor
     * @param sensor the sensor for which a subplot should be added
     * @param colour the colour to use for plotting the sensor time series
     */
    private void addSensorSubplot(final SortedMap<String, XYSeriesCollection> sensorData, final SortedMap<String, XYPlot> sensorPlotMap, final CombinedRangeXYPlot combinedPlot, final XYToolTipGenerator tooltipGenerator, final Color colour, final Sensor sensor) {
        
        // Builds one sensor's series, axis, renderer and subplot, and records the series and the
        // plot under the sensor's unique ID in the two given maps. It then appends the subplot
        // after those already in the combined plot. Units of N/A give an unlabelled domain axis.
        final String units    = sensor.getUnits();

        String domainUnit = units.equals(NOT_APPLICABLE) ? BLANK : units;
        
        // Create the series for a plot
        String displayedSensorName = sensor.getParent().getName();
        // The legend name is the parent's name unless the sensor has a sensor type other than N/A,
        // in which case the type is shown.
        final String sensorType = sensor.getSensorType();
        if ((sensorType != null) && !sensorType.equals(NOT_APPLICABLE)) {
            displayedSensorName = sensorType;
        }
        
        // With sorting off, points stay in arrival order rather than being reordered by sensor
        // value.
        final boolean autoSort = false;
        final XYSeries series = new XYSeries(displayedSensorName, autoSort);
        // The sensor ID is kept as the series description, while the series key is the displayed
        // name.
        series.setDescription(sensor.getSensorId());
        final XYSeriesCollection xySeriesCollection = new XYSeriesCollection(series);
        sensorData.put(sensor.getUniqueId(), xySeriesCollection);

        final NumberAxis domainAxis = new NumberAxis(domainUnit);
        domainAxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());        
        domainAxis.setAutoRange(true);
        
        // Shapes only, with no connecting lines, so each reading is drawn as a coloured cross at
        // its own point.
        final XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true);
        renderer.setBaseToolTipGenerator(tooltipGenerator);
        renderer.setSeriesShape(0, CROSS_SHAPE);
        renderer.setSeriesPaint(0, colour);
        
        // The null range axis leaves the subplot to use the combined plot's shared depth axis once
        // it is added.
        final XYPlot subplot = new XYPlot(xySeriesCollection, domainAxis, null, renderer);
        subplot.setAxisOffset(new RectangleInsets(4D, 4D, 4D, 4D));
        subplot.setRangeGridlinePaint(Color.lightGray);
        subplot.setBackgroundPaint(Color.white);
        // Subplots must be domain-pannable too, because the combined plot's pan override hands
        // each domain pan to every subplot.
        subplot.setRangePannable(true);
        subplot.setDomainPannable(true);
        
        // Both maps use the same unique ID, which lets updateChart reuse a plot together with its
        // data.
        sensorPlotMap.put(sensor.getUniqueId(), subplot);
        combinedPlot.add(subplot);
        
    }
    
    /**
     * Create a strip-chart with a subplot for each sensor according to the given metadata
     * 
     * @param sensorList the sensor data to plot
     * @return the created chart
     */
    private JFreeChart createChart(final Collection<Sensor> sensorList, final XYToolTipGenerator tooltipGenerator) {
        
        // Create the shared range and y-axis parameters
        final NumberAxis rangeAxis = new NumberAxis(YAXIS);
        // The depth axis is at least one unit tall and is not forced to include zero, so a profile
        // between 100 and 120 is not squashed against the surface. It auto-ranges to the data and
        // is inverted, so greater depth is drawn lower.
        rangeAxis.setAutoRangeMinimumSize(DEF_RANGE_MIN_SIZE);
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setAutoRange(true);
        rangeAxis.setInverted(true);
        
        //Create the combined plot to stack each single sensor plot into
        combinedPlot = new CombinedRangeXYPlot(rangeAxis) {
            /** Constant for serialization */
            private static final long serialVersionUID = -6373913398249620701L;

            // Each subplot has its own domain axis, so a domain pan is passed to every subplot in
            // turn. The pannable check comes first so that setDomainPannable(false) still stops
            // it.
            @Override
            public void panDomainAxes(final double percent, final PlotRenderingInfo info, final Point2D source) {
                if (!isDomainPannable()) {
                    return;
                }
                final List<XYPlot> plots = getSubplots();
                for (XYPlot plot: plots) {
                    plot.panDomainAxes(percent, info, source);
                }
            }
        };
        combinedPlot.setAxisOffset(new RectangleInsets(4D, 4D, 4D, 4D));
        combinedPlot.setRangePannable(true);
        combinedPlot.setDomainPannable(true);
        
        // Create a single plot for each sensor
        final XYToolTipGenerator tooltipGernerator = new StandardXYToolTipGenerator();
        // Emptied so that a rebuilt chart drops the previous series; the maps are then filled in
        // step with the new subplots.
        sensorData.clear();
        sensorPlot.clear();
        
        // Colours cycle through the eight-entry palette because the index wraps with modulo, so a
        // ninth sensor would get black again; sendMetaData passes at most eight.
        int plotColourIdx = 0;
        for (final Sensor sensor : sensorList) {
            addSensorSubplot(sensorData, sensorPlot, combinedPlot, tooltipGernerator, PLOT_COLORS[plotColourIdx], sensor);
            plotColourIdx ++;
            plotColourIdx %= PLOT_COLORS.length;
        }

        final JFreeChart chart = new JFreeChart(TITLE, combinedPlot);
        chart.setBorderVisible(true);
        chart.setBackgroundPaint(bgColour);
        
        return chart;
    }
    
    /**
     * Rebuilds the subplots of the existing combined plot for a new sensor list while keeping
     * collected points. Sensors already plotted get their old plot and series back, new ones get a
     * fresh subplot, and any no longer listed are dropped together with their data. The old maps
     * are held locally while fresh maps are installed, so the fields hold only the current
     * sensors.
     */
    protected void updateChart(final Collection<Sensor> sensorList, final XYToolTipGenerator tooltipGernerator) {
        
        final SortedMap<String, XYSeriesCollection> curSensorData = this.sensorData;
        final SortedMap<String, XYPlot> curSensorPlotMap = this.sensorPlot;
        
        // Since updateSensorValues reads these fields, frames after the swap update only sensors
        // in the new list.
        this.sensorData = new TreeMap<String, XYSeriesCollection>();
        this.sensorPlot = new TreeMap<String, XYPlot>();
        
        // Remove the current sensor plots before re-adding them
        for (final XYPlot plot : curSensorPlotMap.values()) {
            // Every old subplot is detached first, so re-adding them in list order makes the
            // subplot order follow the new list.
            this.combinedPlot.remove(plot);
        }
        
        // Colours go by position in the new list, so a kept sensor can change colour: a sensor
        // that moves from second to first turns from red to black.
        int plotColourIdx = 0;
        for (final Sensor sensor : sensorList) {
            final Color plotColour = PLOT_COLORS[plotColourIdx];
            plotColourIdx++;
            plotColourIdx %= PLOT_COLORS.length;
            
            final String sensorID = sensor.getUniqueId();
            // A match on unique ID reuses the cached plot and its series, so the points already
            // received stay on screen.
            if (curSensorPlotMap.containsKey(sensorID)) {
                
                // Retrieve the cached plot and data
                final XYPlot plot = curSensorPlotMap.get(sensorID);
                final XYItemRenderer renderer = plot.getRenderer();
                renderer.setSeriesPaint(0, plotColour);
                this.sensorData.put(sensorID, curSensorData.get(sensorID));
                this.sensorPlot.put(sensorID, plot);
                this.combinedPlot.add(plot);
            } else {
                
                // Create a new sensor sub-plot
                addSensorSubplot(this.sensorData, this.sensorPlot, this.combinedPlot, tooltipGernerator, plotColour, sensor);
            }
        }
        
    }
    
    /**
     * Wraps the chart in a ChartPanel whose zoom-in paths refuse to zoom once any subplot's domain
     * span is below DOMAIN_ZOOM_LIMIT; zoom-out and reset are not limited. The three overrides
     * repeat the same check.
     */
    private void createChartPanel(final JFreeChart profileChart) {
        
        // Add the plot to the chart panel
        chartPanel = new ChartPanel(profileChart) {
            
            /** Constant for serialization */
            private static final long serialVersionUID = 5467045759141365813L;

            @Override
            public void zoom(Rectangle2D selection) {
                
                // Block further zooming once any domain axis range is below the zoom limit
                final List<XYPlot> subplots = combinedPlot.getSubplots();
                // A domain axis showing 12.000000 to 12.000008 spans 0.000008, which is under the
                // 0.00001 limit, so this drag zoom is ignored for all subplots even if the others
                // are wide.
                boolean allowZoom = true;
                for (final XYPlot xyPlot : subplots) {
                    final ValueAxis domainAxis = xyPlot.getDomainAxis();
                    final Range range = domainAxis.getRange();
                    if ((range.getUpperBound() - range.getLowerBound()) < DOMAIN_ZOOM_LIMIT) {
                        allowZoom = false;
                    }
                }
               
                if (allowZoom) {
                    super.zoom(selection);
                }
            }
            
            @Override
            public void zoomInBoth(double x, double y) {
                // Block further zooming once any domain axis range is below the zoom limit
                final List<XYPlot> subplots = combinedPlot.getSubplots();
                // Also reached through the toolbar's ZOOM_IN_BOTH command, which
                // ChartPanel.actionPerformed turns into this call.
                boolean allowZoom = true;
                for (final XYPlot xyPlot : subplots) {
                    final ValueAxis domainAxis = xyPlot.getDomainAxis();
                    final Range range = domainAxis.getRange();
                    if ((range.getUpperBound() - range.getLowerBound()) < DOMAIN_ZOOM_LIMIT) {
                        allowZoom = false;
                    }
                }
               
                if (allowZoom) {
                    super.zoomInBoth(x, y);
                }
            }
            
            @Override
            public void zoomInDomain(double x, double y) {
                // Block further zooming once any domain axis range is below the zoom limit
                final List<XYPlot> subplots = combinedPlot.getSubplots();
                // The same limit applies to domain-only zoom-in, reached by the ZOOM_IN_DOMAIN
                // command; range-only zoom-in is not overridden and so is never blocked.
                boolean allowZoom = true;
                for (final XYPlot xyPlot : subplots) {
                    final ValueAxis domainAxis = xyPlot.getDomainAxis();
                    final Range range = domainAxis.getRange();
                    if ((range.getUpperBound() - range.getLowerBound()) < DOMAIN_ZOOM_LIMIT) {
                        allowZoom = false;
                    }
                }
               
                if (allowZoom) {
                    super.zoomInDomain(x, y);
                }
            }
        };
        // Preferred size only; the BorderLayout centre of sensorsPanel stretches the panel to fill
        // the available space.
        chartPanel.setPreferredSize(new java.awt.Dimension(500, 470));
        chartPanel.setBackground(bgColour);
        
    }
    
    /**
     * Replaces the plotted sensors and always rebuilds the whole chart, discarding collected
     * points.
     */
    public synchronized void sendMetaData(final Collection<Sensor> sensorList) {
        // Default case is to reset plot
        final boolean resetPlot = true;
        sendMetaData(sensorList, resetPlot);
    }
    
    /**
     * Selects the plotted sensors, then either builds a new chart or rebuilds the subplots in
     * place. It is synchronized with updateSensorValues, so frame handling never runs while the
     * sensor maps are being swapped.
     */
    public synchronized void sendMetaData(Collection<Sensor> sensorList, final boolean resetPlot) {

        // Limit the number of plots displayed
        if (sensorList.size() > MAX_PLOTS) {
            // The cap of eight is applied before the pressure sensor is filtered out, so pressure
            // counts toward it. Nine sensors with pressure among the first eight yield seven
            // subplots, while pressure in ninth place yields eight.
            EventLog.instance().info(LogMessage.M1538, "SharedCommon", MAX_PLOTS);
            // Keeps the first eight in the collection's iteration order and counts past the rest
            // without adding them.
            int count = 0;
            final Collection<Sensor> sensors = new ArrayList<Sensor>();
            for (Sensor sensor : sensorList) {
                if (count < MAX_PLOTS) {
                    sensors.add(sensor);
                }
                count++;
            }
            // Reassigned so that all later steps see only the capped list.
            sensorList = sensors;
        }
        
        // Add all of the sensors to the sensor map
        this.chartSensorMap.clear();
        // Keyed by unique ID, so a sensor listed twice under the same unique ID is plotted once.
        // The pressure sensor is left out because it supplies the depth axis rather than a subplot
        // of its own.
        for (Sensor sensor : sensorList) {
            final String identifier = sensor.getSensorId();
            
            // Filter out the pressure sensor
            if (!identifier.equals(PRESSURE_ID)) {
                this.chartSensorMap.put(sensor.getUniqueId(), sensor);
            }
        }
        
        final XYToolTipGenerator tooltipGernerator = new StandardXYToolTipGenerator();
        // A full build also happens on the very first call, whatever resetPlot says, since there
        // is no chart to update yet.
        if (resetPlot || (chartPanel == null)) {
            
            // The old panel is removed before the new one is added, so sensorsPanel holds a single
            // chart in its centre.
            if (chartPanel != null) {
                // Remove the old chart panel
                sensorsPanel.remove(chartPanel);
            }
            
            // Built from chartSensorMap's values, so pressure is already excluded and the subplot
            // order follows that map's iteration order.
            final JFreeChart profileChart = createChart(chartSensorMap.values(), tooltipGernerator);
            createChartPanel(profileChart);
            sensorsPanel.add(chartPanel, BorderLayout.CENTER);
            // Refreshes the panel so the newly added chart is laid out and painted.
            sensorsPanel.updateUI();
        } else {
            
            // Rebuild the subplots from the given sensors, keeping the existing plots
            updateChart(chartSensorMap.values(), tooltipGernerator);
            
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton autoRangeJButton;
    private javax.swing.JCheckBox depthAxisJCheckBox;
    private javax.swing.JCheckBox domainAxisJCheckBox;
    private javax.swing.JButton selectSensorsButton;
    private javax.swing.JPanel sensorsPanel;
    private javax.swing.JButton zoomInJButton;
    private javax.swing.JButton zoomOutJButton;
    // End of variables declaration//GEN-END:variables
    
    private void initComponents() {//GEN-BEGIN:initComponents
        selectSensorsButton = new javax.swing.JButton();
        sensorsPanel = new javax.swing.JPanel();
        zoomInJButton = new javax.swing.JButton();
        zoomOutJButton = new javax.swing.JButton();
        autoRangeJButton = new javax.swing.JButton();
        depthAxisJCheckBox = new javax.swing.JCheckBox();
        domainAxisJCheckBox = new javax.swing.JCheckBox();

        selectSensorsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lorremex/shared/ui/icons/small/apps/configure22.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(selectSensorsButton, "Select Sensors"); // NOI18N
        selectSensorsButton.setEnabled(false);
        selectSensorsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectSensorsButtonActionPerformed(evt);
            }
        });

        sensorsPanel.setLayout(new java.awt.BorderLayout());

        zoomInJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lorremex/shared/ui/icons/small/apps/zoomIn.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(zoomInJButton, org.openide.util.NbBundle.getMessage(DepthProfileGraphTopComponent.class, "DepthProfileGraphTopComponent.zoomInJButton.text")); // NOI18N
        zoomInJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomInJButtonActionPerformed(evt);
            }
        });

        zoomOutJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lorremex/shared/ui/icons/small/apps/zoomOut.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(zoomOutJButton, org.openide.util.NbBundle.getMessage(DepthProfileGraphTopComponent.class, "DepthProfileGraphTopComponent.zoomOutJButton.text")); // NOI18N
        zoomOutJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomOutJButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(autoRangeJButton, org.openide.util.NbBundle.getMessage(DepthProfileGraphTopComponent.class, "DepthProfileGraphTopComponent.autoRangeJButton.text")); // NOI18N
        autoRangeJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoRangeJButtonActionPerformed(evt);
            }
        });

        depthAxisJCheckBox.setSelected(true);
        org.openide.awt.Mnemonics.setLocalizedText(depthAxisJCheckBox, org.openide.util.NbBundle.getMessage(DepthProfileGraphTopComponent.class, "DepthProfileGraphTopComponent.depthAxisJCheckBox.text")); // NOI18N
        depthAxisJCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                depthAxisJCheckBoxActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(domainAxisJCheckBox, org.openide.util.NbBundle.getMessage(DepthProfileGraphTopComponent.class, "DepthProfileGraphTopComponent.domainAxisJCheckBox.text")); // NOI18N
        domainAxisJCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                domainAxisJCheckBoxActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(zoomInJButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(zoomOutJButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(autoRangeJButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(depthAxisJCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(domainAxisJCheckBox)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(selectSensorsButton))
                    .addComponent(sensorsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 793, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(selectSensorsButton)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(zoomInJButton)
                        .addComponent(zoomOutJButton)
                        .addComponent(autoRangeJButton)
                        .addComponent(depthAxisJCheckBox)
                        .addComponent(domainAxisJCheckBox)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sensorsPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 425, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Checkbox states come from stored preferences and override the initial selection set
        // above, so each axis's zoom choice persists between sessions.
        final boolean depthAxisZoom = SharedPreferences.getDepthProfileGraphEnableDepthZoom();
        final boolean domainAxisZoom = SharedPreferences.getDepthProfileGraphEnableDomainZoom();
        depthAxisJCheckBox.setSelected(depthAxisZoom);
        domainAxisJCheckBox.setSelected(domainAxisZoom);
    }//GEN-END:initComponents

    /**
     * The Select Sensors button starts hidden and disabled; once shown, setInstrumentPackage
     * enables it only when given a non-null package.
     */
    public void showSelectSensorsButton() {
        selectSensorsButton.setVisible(true);
    }
    
    /**
     * Called when Select Sensors is pressed and does nothing here, so overriding it is the only
     * way to give the button an effect.
     */
    protected void showSensorsSettingDialog() {
        // Empty default behavior
    }

    private void selectSensorsButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectSensorsButtonActionPerformed
        showSensorsSettingDialog();
    }//GEN-LAST:event_selectSensorsButtonActionPerformed

    /**
     * Maps the two checkbox states to a ChartPanel action command, or returns null when neither
     * axis is checked. The single-axis zoom-out strings are the names ChartPanel uses for its
     * domain-only and range-only zoom-out commands, despite the word BOTH.
     */
    private String getZoomCommand(boolean isZoomIn) {
        
        // Determine which autozooms need to be applied
        String zoomCommand = null;
        final boolean zoomDomainAxis = domainAxisJCheckBox.isSelected();
        final boolean zoomDepthAxis = depthAxisJCheckBox.isSelected();
        
        if (zoomDomainAxis && zoomDepthAxis) {
            zoomCommand = (isZoomIn) ? "ZOOM_IN_BOTH" : "ZOOM_OUT_BOTH";
        } else if (zoomDomainAxis) {
            zoomCommand = (isZoomIn) ? "ZOOM_IN_DOMAIN" : "ZOOM_DOMAIN_BOTH";
        } else if (zoomDepthAxis) {
            zoomCommand = (isZoomIn) ? "ZOOM_IN_RANGE" : "ZOOM_RANGE_BOTH";
        }
        
        return zoomCommand;
    }
    
    /**
     * Drives the chart panel by sending it a synthetic action event carrying the command, as if
     * one of its own popup menu items had been chosen. A null command or a missing panel makes
     * this a no-op.
     */
    private void doZoomAction(String zoomCommand) {
        
        // Forward the zoom command to the chart panel
        if ((zoomCommand != null) && (chartPanel != null)) {
            final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, zoomCommand);
            chartPanel.actionPerformed(event);
        }
        
    }
    
    /**
     * Zooms in on whichever axes are checked and does nothing when neither box is checked.
     */
    private void zoomInJButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoomInJButtonActionPerformed
        final boolean zoomIn = true;
        final String zoomCmd = getZoomCommand(zoomIn);
        doZoomAction(zoomCmd);
    }//GEN-LAST:event_zoomInJButtonActionPerformed

    private void zoomOutJButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_zoomOutJButtonActionPerformed
        final boolean zoomIn = false;
        final String zoomCmd = getZoomCommand(zoomIn);
        doZoomAction(zoomCmd);
    }//GEN-LAST:event_zoomOutJButtonActionPerformed

    /**
     * Picks the reset command by the same checkbox rules as zooming; with neither box checked the
     * command stays null and nothing happens.
     */
    private void autoRangeJButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_autoRangeJButtonActionPerformed
        
        String command = null;
        if (depthAxisJCheckBox.isSelected() && domainAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_BOTH";
        } else if (depthAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_RANGE";
        } else if (domainAxisJCheckBox.isSelected()) {
            command = "ZOOM_RESET_DOMAIN";
        }
        doZoomAction(command);
        
    }//GEN-LAST:event_autoRangeJButtonActionPerformed
    
    /**
     * Zoom and reset buttons only act with at least one axis checked, so they are disabled when
     * both boxes are clear.
     */
    private void enableZoomButtons() {
        final boolean enableZoom = depthAxisJCheckBox.isSelected() || domainAxisJCheckBox.isSelected();
        zoomInJButton.setEnabled(enableZoom);
        zoomOutJButton.setEnabled(enableZoom);
        autoRangeJButton.setEnabled(enableZoom);
    }
    
    /**
     * Each checkbox change re-evaluates the buttons and stores the new state, which initComponents
     * reads back next time.
     */
    private void domainAxisJCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_domainAxisJCheckBoxActionPerformed
        enableZoomButtons();
        final boolean enableDomainZoom = domainAxisJCheckBox.isSelected();
        SharedPreferences.storeDepthProfileEnableDomainZoom(enableDomainZoom);
    }//GEN-LAST:event_domainAxisJCheckBoxActionPerformed

    private void depthAxisJCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_depthAxisJCheckBoxActionPerformed
        enableZoomButtons();
        final boolean enableDepthZoom = depthAxisJCheckBox.isSelected();
        SharedPreferences.storeDepthProfileEnableDepthZoom(enableDepthZoom);
    }//GEN-LAST:event_depthAxisJCheckBoxActionPerformed

    /**
     * PERSISTENCE_ALWAYS asks the NetBeans window system to save and restore this component with
     * the window layout, even when it is closed.
     */
    @Override
    public int getPersistenceType() {
        return PERSISTENCE_ALWAYS;
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }
    
    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }
    
    /**
     * Adds one point with the sensor reading as x and the pressure as y. The series is fetched now
     * but changed later on the Swing event thread, because series changes notify the chart, which
     * repaints Swing components. Points keep frame order because invokeLater runs tasks in
     * submission order.
     */
    private synchronized void updateGraph(final XYSeriesCollection xySeriesCollection, final Number sensorValue, final Number pressureValue) {

        final XYSeries xySeries = xySeriesCollection.getSeries(0);
        EventQueue.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                xySeries.addOrUpdate(sensorValue, pressureValue);
            }
            
        });
    
    }
    
    /**
     * Turns one frame into points: the pressure value, looked up by the pressure sensor's sequence
     * number, is the depth for every plotted sensor in that frame. A frame without a pressure
     * value adds nothing. Each plotted sensor is found in the frame by sensor ID, its value by
     * sequence number and its series by the frame sensor's unique ID; a miss at any step skips
     * just that sensor.
     */
    protected synchronized void updateSensorValues(final Sensor pressSensor, final Map<String, Sensor> sensorMap, final SortedMap<Integer, SensorValue> valueMap) {
        
        final SensorValue pressureValue = valueMap.get(pressSensor.getSequence());
        if (pressureValue == null) {
            return;
        }
        // The cast requires sensor values to be Number instances.
        Number pressure = (Number) pressureValue.getValue();
             
        // Iterates over the sensors chosen in sendMetaData, not over the frame, so sensors in the
        // frame that are not plotted are never read.
        for (final Sensor chartSensor : chartSensorMap.values()) {
            final Sensor frameSensor = sensorMap.get(chartSensor.getSensorId());
            if (frameSensor != null) {
                final SensorValue sensorValue = valueMap.get(frameSensor.getSequence());
                if (sensorValue != null) {
                    final XYSeriesCollection xySeriesCollection = this.sensorData.get(frameSensor.getUniqueId());
                    if (xySeriesCollection != null) {
                        Number value = (Number) sensorValue.getValue();
                        if (value != null) {
                            // Infinite readings are stored as NaN so they cannot push the
                            // auto-ranged domain axis to an infinite span.
                            if (Double.isInfinite(value.doubleValue())) {
                                value = Double.NaN;
                            }
                            this.updateGraph(xySeriesCollection, value, pressure);
                        }
                    }
                }
            }
        }
    }

    /**
     * Main path for each parsed frame; an unknown frame ID, or a frame definition without a
     * PRESSURE sensor, is ignored. instrumentPackage is used without a null check, so
     * setInstrumentPackage must be given a package before frames arrive.
     */
    @Override
    public void pushSensorValues(final String frameID, final SortedMap<Integer, SensorValue> valueMap, final Date timeStamp) {
        
        final TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
        if (frameDefn != null) {
            
            // Cache the sensor map for this frame definition if not already there
            if (!sensorCache.containsKey(frameDefn)) {
                // The sensor-by-ID map is built once per frame definition and reused for later
                // frames of that definition. It is keyed by sensor ID, which is how PRESSURE and
                // the plotted sensors are found.
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }  
            
            // Only care about the sensors selected for plotting
            final Map<String, Sensor> sensorMap = sensorCache.get(frameDefn);
            final Sensor pressureSensor = sensorMap.get(PRESSURE_ID);
            if (pressureSensor != null) {
                updateSensorValues(pressureSensor, sensorMap, valueMap);
            }
        
        }
    }

    /**
     * Frame-counter errors still carry values, so they are plotted the same way as normal frames;
     * the error is then logged with the serial.
     */
    @Override
    public void pushFrameCounterError(final String serial, final boolean frameCounterMissed, final SortedMap<Integer, SensorValue> map, final Date timeStamp) {
        final TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(serial);
        if (frameDefn != null) {
            
            // Cache the sensor map for this frame definition if not already there
            if (!sensorCache.containsKey(frameDefn)) {
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }  
            
            // Only care about the sensors selected for plotting
            final Map<String, Sensor> sensorMap = sensorCache.get(frameDefn);
            final Sensor pressureSensor = sensorMap.get(PRESSURE_ID);
            if (pressureSensor != null) {
                updateSensorValues(pressureSensor, sensorMap, map);
            }
        
        }
        
        // Log that we picked up a frame counter error message
        EventLog.instance().info(LogMessage.M1532, "SharedCommon", serial);
    }

    /**
     * Invalid frames are plotted exactly like normal frames before the log entry is written.
     */
    @Override
    public void pushInvalidFrameError(final String frameID, final SortedMap<Integer, SensorValue> map, final Date timeStamp) {
        final TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
        if (frameDefn != null) {
            
            // Cache the sensor map for this frame definition if not already there
            if (!sensorCache.containsKey(frameDefn)) {
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }  
            
            // Only care about the sensors selected for plotting
            final Map<String, Sensor> sensorMap = sensorCache.get(frameDefn);
            final Sensor pressureSensor = sensorMap.get(PRESSURE_ID);
            if (pressureSensor != null) {
                updateSensorValues(pressureSensor, sensorMap, map);
            }
        
        }
        // Log that we picked up an invalid frame error message
        EventLog.instance().info(LogMessage.M1534, "SharedCommon", frameID);
    }

    /**
     * Unlike the two error pushes above, frames with error values are only logged, and their
     * values never reach the chart.
     */
    @Override
    public void pushErrorFrameValues(final String frameID, final SortedMap<Integer, SensorValue> map, final Date timeStamp) {
        // Log that we picked up a error frame values message
        EventLog.instance().info(LogMessage.M1536, "SharedCommon", frameID, SharedUtils.getErrorSensors(map));
    }

    /**
     * Checksum failures are only logged; the frame bytes and values are not used.
     */
    @Override
    public void pushCheckSumFrameError(final String frameID, byte[] frameData, final SortedMap<Integer, SensorValue> map, final Date timeStamp) {
        // Log that we picked up a checksum frame error message
        EventLog.instance().info(LogMessage.M1530, "SharedCommon", frameID);
    }
    
    /**
     * Shutdown notifications have no effect on the chart.
     */
    @Override
    public void pushShutdownNotification(final String frameId, final long numFrames) {
        // Ignore
    }
    
    @Override
    public void pushFileHeaderRecord(final HeaderRecord headerRecord) {
        // Ignore
    }
}
