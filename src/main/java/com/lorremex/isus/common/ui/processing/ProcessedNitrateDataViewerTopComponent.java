package com.lorremex.isus.common.ui.processing;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.common.ui.actions.simple.ShowProcessedNitrateGraphConfigAction;
import com.lorremex.isus.common.util.NitratePreferences;
import com.lorremex.isus.processing.ProcessedNitrateResultsListener;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.isus.util.ProcessedFrameDefinition;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.commons.math3.linear.RealMatrix;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.xy.DefaultTableXYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.ui.RectangleInsets;
import org.jfree.ui.TextAnchor;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class ProcessedNitrateDataViewerTopComponent extends TopComponent 
        implements	ProcessedNitrateResultsListener, ParsedFrameConsumer, ChartProgressListener 
{
    private static final long serialVersionUID = -7761059423440243637L;
    private static final String NAME = NbBundle.getMessage(ProcessedNitrateDataViewerTopComponent.class, "CTL_ProcessedNitrateDataViewerTopComponent");
    private static final String TOOL_TIP = NbBundle.getMessage(ProcessedNitrateDataViewerTopComponent.class, "HINT_ProcessedNitrateDataViewerTopComponent");
    private static final String PREFERRED_ID = "ProcessedNitrateDataViewerTopComponent";
    private static final String TIME_SERIES_TITLE = "Nitrate Time Series";
    private static final String ABSORPTION_TITLE = "Absorption Components";
    private static final String PROCESSED_NITRATE = "Reprocessed Nitrate";
    private static final String ORIGINAL_NITRATE = "Original Nitrate";
    private static final String UNITS_NITRATE = "uM";
    private static final String TIMEAXIS = "Time (UTC)";
    private static final String XAXIS = "Wavelength(nm)";
    private static final String YAXIS = "Absorbance";
    private static final String TZ_UTC = "UTC";
    private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone(TZ_UTC);
    private static final Font TITLE_FONT = new Font( "SansSerif" , Font.BOLD , 14 );   // Arguments: Family name, style (plain, bold, italic, bold-italic), size in points.
    private static final int MINOR_TICK_SPACING = 1;
    private static final int MIN_MAJOR_TICK_SPACING = 10;
    private static ProcessedNitrateDataViewerTopComponent instance;
    protected Map<TelemetryFrameDefn, Map<String, Sensor>> sensorCache;
    private final SortedMap<Date, DefaultTableXYDataset> datasetMap;
    protected SortedMap<String, TimeSeries> sensorData;
    protected Map<String, Sensor> chartSensorMap;
    protected InstrumentPackage instrumentPackage;
    protected ChartPanel absorbanceChartPanel = null;
    protected ChartPanel timeSeriesChartPanel = null;
    private Map<Integer, String> absSpeciesMap;
    private final Map<Integer, Date> sliderMap;
    private final DecimalFormat valueFormatter;
    private JFreeChart absorbanceChart;
    private JFreeChart timeSeriesChart;
    private Crosshair domainCrosshair;
    private Integer sliderIndex = 0;
    private final Date startDate;
    private boolean hasTimeStamp;
    private boolean historyUnlimited;
    private int historyLimit;
    private javax.swing.JButton configureButton;
    private javax.swing.JPanel plot1Panel;
    private javax.swing.JPanel plot2Panel;
    private javax.swing.JSlider slider;

    public ProcessedNitrateDataViewerTopComponent() {
        initComponents();
        setName(NAME);
        setToolTipText(TOOL_TIP);

        // Hide the slider until we have metadata
        slider.setVisible(false);
        chartSensorMap = new HashMap<String, Sensor>();
        datasetMap = new TreeMap<Date, DefaultTableXYDataset>();
        sensorData = new TreeMap<String, TimeSeries>();
        sensorCache = new HashMap<TelemetryFrameDefn, Map<String, Sensor>>();
        sliderMap = new HashMap<Integer, Date>();
        // Must follow the creation of sensorData, because it iterates over that map.
        setHistorySettings(NitratePreferences.getProcessedNitrateGraphHistoryUnlimited(), NitratePreferences.getProcessedNitrateGraphHistoryLimit());
        
        // Create a DecimalFormat for displaying nitrate values
        valueFormatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        // The US locale fixes the decimal separator as a dot. The infinity and NaN symbols are
        // replaced with plain words so that such values print as readable text in the annotations.
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.US);
        formatSymbols.setInfinity("Infinity");
        formatSymbols.setNaN("NaN");
        valueFormatter.setDecimalFormatSymbols(formatSymbols);
        startDate = ProcessedFrameDefinition.getStartDate();
    }

    /**
     * Sets the instrument package used to look up telemetry frame definitions
     * @param instrumentPackage The InstrumentPackage that will receive telemetry data
     */
    public void setInstrumentPackage(InstrumentPackage instrumentPackage) {
        this.instrumentPackage = instrumentPackage;
    }

    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }

    public void setHasTimeStamp(boolean hasTimeStamp) {
        this.hasTimeStamp = hasTimeStamp;
    }

    /**
     * Enable or disable the Configure Button
     *
     * @param enable True if the button should be enabled, false if disabled
     */
    public void enableConfigureButton(boolean enable) {
        configureButton.setEnabled(enable);
    }

    private synchronized void updateXAxisLimit() {
        // Integer.MAX_VALUE stands for no limit. Series created later get the limit through
        // createTimeSeriesChart, which calls this again.
        int maxCount = historyUnlimited ? Integer.MAX_VALUE : historyLimit;
        for (TimeSeries timeSeries : sensorData.values()) {
            timeSeries.setMaximumItemCount(maxCount);
        }
    }

    /**
     * Sets how much history of time stamps is displayed
     *
     * @param unlimited True if the history should be unlimited, false otherwise
     * @param limit The number of time stamps kept when the history is limited
     */
    public void setHistorySettings(boolean unlimited, int limit) {
        historyUnlimited = unlimited;
        historyLimit = limit;
        updateXAxisLimit();
    }

    /**
     * Designs the time series chart
     */
    protected void createTimeSeriesChart() {
        XYPlot plot = new XYPlot();

        // Set the X axis 
        plot.setDomainAxis(new DateAxis(TIMEAXIS));
        // Set the axis offset to be 4
        plot.setAxisOffset(new RectangleInsets(4, 4, 4, 4));

        // Use a line and shape renderer for plot
        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, true);
        // Set the tooltip generator to be a simple tooltip generator
        renderer.setBaseToolTipGenerator(StandardXYToolTipGenerator.getTimeSeriesInstance());
        // Draw the first series in red and the second in blue
        renderer.setSeriesPaint(0, Color.RED);
        renderer.setSeriesPaint(1, Color.BLUE);
        // Fill the shapes
        renderer.setBaseShapesFilled(true);
        // Use the renderer for all the plots
        plot.setRenderer(renderer);

        // Create a domain axis which automatically sets its own range
        ValueAxis domainAxis = plot.getDomainAxis();
        domainAxis.setAutoRange(true);

        // Create an axis for the Nitrate Data
        NumberAxis rangeAxis = new NumberAxis(UNITS_NITRATE);
        rangeAxis.setLabelInsets(new RectangleInsets(10.0, 3.0, 10.0, 3.0));
        rangeAxis.setAutoRange(true);
        rangeAxis.setAutoRangeIncludesZero(false);
        plot.setRangeAxis(rangeAxis);

        // Set up the dataset, and set its data maximum
        sensorData.clear();
        TimeSeriesCollection tsc = new TimeSeriesCollection();
        TimeSeries series;

        // The order of addition sets the series index: the reprocessed series is index 0 and
        // painted red, and the original is index 1 and painted blue.
        series = new TimeSeries(PROCESSED_NITRATE);
        tsc.addSeries(series);
        sensorData.put(ProcessedFrameDefinition.PROCESSED_NO3_UM_ID, series);
        series = new TimeSeries(ORIGINAL_NITRATE);
        tsc.addSeries(series);
        sensorData.put(ProcessedFrameDefinition.ORIGINAL_NO3_UM_ID, series);
        updateXAxisLimit();
        plot.setDataset(tsc);

        timeSeriesChart = new JFreeChart(TIME_SERIES_TITLE, TITLE_FONT, plot, true);
        timeSeriesChart.addProgressListener(this);
    }

    public int getPersistenceType() {
        // The window state is saved whether or not the window was open.
        return TopComponent.PERSISTENCE_ALWAYS;
    }

    public void componentOpened() {
    }

    public void componentClosed() {
        // With the map empty, incoming values find no series and are dropped until
        // createTimeSeriesChart runs again.
        sensorData.clear();
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx("Nitrate_Processing_Dashboard");
    }

    /**
     * Called when a new InstrumentPackage and processor are loaded. Setup the
     * data sets and graphs to receive Nitrate Processing data.
     * @param instrumentPackage The InstrumentPackage that will be receiving data
     * @param absSpecies Absorption Species
     */
    public synchronized void sendMetaData(InstrumentPackage instrumentPackage, Map<Integer, String> absSpecies) {
        // Must be set before any absorption results arrive, because createDataset builds one
        // series per entry of this map.
        absSpeciesMap = absSpecies;

        // Remove the existing panels
        plot1Panel.removeAll();
        plot2Panel.removeAll();
        // Clears both maps and the index before the new charts exist, so no slider position refers
        // to a dataset from the previous instrument.
        reset();

        // Make and set up the absorbance graph
        absorbanceChart = createAbsorbanceChart();
        absorbanceChartPanel = new ChartPanel(absorbanceChart);
        absorbanceChartPanel.setPreferredSize(new Dimension(500, 300));

        // Make and set up the timeSeries graph
        timeSeriesChartPanel = setTimeSeriesMetaData(instrumentPackage);

        // Add the panels to the frame
        plot1Panel.add(absorbanceChartPanel);
        plot2Panel.add(timeSeriesChartPanel);

        slider.setVisible(true);
    }

    public void setDisplayDigits(int displayDigits) {
        // Each digit adds a fraction place. With 2 digits the pattern is "###.00", which formats
        // 3.14159 as "3.14" and 0.5 as ".50", since '#' shows no leading zero.
        StringBuilder format = new StringBuilder("###.");
        for (int i = 0; i < displayDigits; i++) {
            format.append('0');
        }
        valueFormatter.applyPattern(format.toString());
    }

    /**
     * Resets the chart data to its initial state
     */
    public void reset() {
        // The maps are cleared at once on the calling thread, while the slider model reset is
        // posted to the EDT.
        sliderIndex = 0;
        sliderMap.clear();
        datasetMap.clear();

        EventQueue.invokeLater(() -> {
            slider.getModel().setMinimum(0);
            slider.getModel().setMaximum(0);
            slider.getModel().setValue(0);
            slider.setLabelTable(slider.createStandardLabels(MINOR_TICK_SPACING));
            updateUI();
        });
    }

    /**
     * Designs the time series plot and sets up the crosshair overlay
     * @param instrPackage The InstrumentPackage that will be used to get sensor
     * data
     * @return The ChartPanel for the timeSeriesChart
     */
    private synchronized ChartPanel setTimeSeriesMetaData(InstrumentPackage instrPackage) {
        // Find the sensors that we want to display in the chart
        Collection<Sensor> nitrateSensors = new ArrayList<Sensor >();
        nitrateSensors.addAll(instrPackage.getSensorsBySimpleId("Original NO3(uMol)", false));
        nitrateSensors.addAll(instrPackage.getSensorsBySimpleId("Processed NO3(uMol)", false));

        // Build the chartSensorMap
        chartSensorMap.clear();
        for (Sensor sensor : nitrateSensors) {
            // Sensors are keyed by unique id, so a sensor matched by both lookups appears only
            // once.
            chartSensorMap.put(sensor.getUniqueId(), sensor);
        }

        // Create the time series chart
        createTimeSeriesChart();

        // Make and set up the timeSeries graph
        timeSeriesChartPanel = new ChartPanel(timeSeriesChart);
        timeSeriesChartPanel.setPreferredSize(new Dimension(500, 470));
        timeSeriesChartPanel.setOpaque(false);

        // Add the crosshair overlay
        domainCrosshair = new Crosshair();
        domainCrosshair.setPaint(Color.RED);
        domainCrosshair.setVisible(true);
        CrosshairOverlay crosshairOverlay = new CrosshairOverlay();
        crosshairOverlay.addDomainCrosshair(domainCrosshair);
        timeSeriesChartPanel.addOverlay(crosshairOverlay);

        return timeSeriesChartPanel;
    }

    /**
     * Creates a DefaultTableXYDataset
     * @return The DefaultTableXYDataset
     */
    private DefaultTableXYDataset createDataset() {
        DefaultTableXYDataset result = new DefaultTableXYDataset();
        for (String species : absSpeciesMap.values()) {
            XYSeries speciesSeries = new XYSeries(species, true, false);
            result.addSeries(speciesSeries);
        }
        return result;
    }

    /**
     * Determines how far apart the tick labels should be based on the number of
     * sequences
     *
     * @return The new tick spacing
     */
    public int getTickSpaceing() {
        if (sliderMap == null || sliderMap.keySet() == null) {
            return MIN_MAJOR_TICK_SPACING;
        }
        // The label spacing grows by a factor of ten as entries accumulate. Fewer than 100 entries
        // gives 10, fewer than 1000 gives 100, fewer than 10000 gives 1000, and anything larger
        // gives 10000.
        int numbSequences = sliderMap.keySet().size();
        if (numbSequences < MIN_MAJOR_TICK_SPACING * 10) {
            return MIN_MAJOR_TICK_SPACING;
        }
        if (numbSequences < MIN_MAJOR_TICK_SPACING * 100) {
            return MIN_MAJOR_TICK_SPACING * 10;
        }
        if (numbSequences < MIN_MAJOR_TICK_SPACING * 1000) {
            return MIN_MAJOR_TICK_SPACING * 100;
        }
        return MIN_MAJOR_TICK_SPACING * 1000;
    }

    /**
     * Debug function to check output for updateSlider()
     *
     * @param labels The labels for the slider
     */
    private void checkSliderLabels(Dictionary<Integer, JComponent> labels) {
        @SuppressWarnings({"unchecked", "rawtypes"})
        Enumeration<Integer> e = labels.keys();
        while (e.hasMoreElements()) {
            e.nextElement();
        }
        @SuppressWarnings({"unchecked", "rawtypes"})
        Enumeration<JComponent> e1 = (Enumeration) labels.elements();
        while (e1.hasMoreElements()) {
            e1.nextElement();
        }
    }

    /**
     * Adjusts the slider to have the correct min, max and tick spacing values
     *
     * @param index The new max index for the slider
     */
    private void updateSlider(Integer index) {
        // Each new result moves the slider to the newest position.
        slider.setMaximum(index);
        slider.getModel().setMaximum(index);
        slider.getModel().setValue(index);
        if (historyUnlimited) {
            Dictionary<Integer, JComponent> sliderLabels = slider.createStandardLabels(getTickSpaceing());
            slider.setLabelTable(sliderLabels);
        }
        else {
            if (index >= historyLimit) {
                // Only the newest historyLimit indices stay reachable. With limit 5 and index 7,
                // the minimum becomes 3 and the entry at index 2 is removed from both maps. Only
                // one entry is dropped per push, because the minimum moves by one each time.
                int minimumIndex = index - historyLimit + 1;
                slider.setMinimum(minimumIndex);
                slider.getModel().setMinimum(minimumIndex);
                Date timeStamp = sliderMap.remove(minimumIndex - 1);
                datasetMap.remove(timeStamp);
            }
            // Up to 10 positions get a label on every tick; larger histories use the spacing from
            // getTickSpaceing.
            Dictionary<Integer, JComponent> sliderLabels = slider.createStandardLabels(historyLimit <= 10 ? MINOR_TICK_SPACING : getTickSpaceing());
            slider.setLabelTable(sliderLabels);
        }
    }

    /**
     * Designs the absorbance chart plots
     *
     * @return The absorbance chart
     */
    private JFreeChart createAbsorbanceChart() {
        // A stacked XY area chart needs a table dataset whose series share x values. For that
        // reason each result is stored as a DefaultTableXYDataset.
        JFreeChart chart = ChartFactory.createStackedXYAreaChart(null, "Wavelength", YAXIS, null, PlotOrientation.VERTICAL, true, true, false);

        // set the background color 
        chart.setBackgroundPaint(UIManager.getColor("ScrollPane.background"));
        TextTitle subTitle = new TextTitle(ABSORPTION_TITLE, TITLE_FONT);
        chart.addSubtitle(subTitle);
        XYPlot plot = (XYPlot) chart.getXYPlot();
        // Colours follow series index. Because results are stored in reverse, series 0 holds the
        // last species column of the matrix.
        plot.getRenderer().setSeriesPaint(0, Color.LIGHT_GRAY);
        plot.getRenderer().setSeriesPaint(1, Color.CYAN);
        plot.getRenderer().setSeriesPaint(2, Color.BLUE);
        plot.getRenderer().setSeriesPaint(3, Color.RED);
        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        domainAxis.setLabel(XAXIS);
        domainAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setAutoRangeIncludesZero(false);
        rangeAxis.setLabel(YAXIS);
        return chart;
    }

    /**
     * This method is registered as listener for processed Nitrate results from
     * the processor
     *
     * @param timeStamp Time stamp for the matrix
     * @param matrix The matrix result
     */
    @Override
    public void pushAbsorptionComponents(Date timeStamp, RealMatrix matrix) {
        DefaultTableXYDataset xyDataset = createDataset();
        if (matrix != null) {
            double[] wls = matrix.getColumn(0);
            int numSpecies = matrix.getColumnDimension() - 1;
            for (int i = 1; i < numSpecies + 1; i++) {
                // Column 0 of the matrix holds wavelengths and columns 1..n the species, which are
                // mapped in reverse. With 4 columns, numSpecies is 3: column 1 fills series 2 and
                // column 3 fills series 0. The matrix must not have more species columns than
                // absSpeciesMap has entries, since createDataset builds one series per entry.
                XYSeries series = xyDataset.getSeries(numSpecies - i);
                double[] values = matrix.getColumn(i);
                for (int j = 0; j < (int) wls.length; j++) {
                    // The series were made with autoSort on and duplicates off, so a repeated
                    // wavelength replaces the earlier value rather than adding a second point. The
                    // stacked area chart needs every series to share the same x values, which
                    // holds because all series take the same wavelength column.
                    series.addOrUpdate(wls[j], values[j]);
                }
            }
        }

        // Make sure these UI updates happen on the EDT
        SwingUtilities.invokeLater(() -> {
            datasetMap.put(timeStamp, xyDataset);
            sliderMap.put(sliderIndex, timeStamp);
            updateSlider(sliderIndex);
            updateGraphs(sliderIndex);

            // Incremented only after the slider and graphs use it, so the entry just stored is the
            // one shown and the next push takes the next index.
            sliderIndex++;
        });
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        plot1Panel = new javax.swing.JPanel();
        plot2Panel = new javax.swing.JPanel();
        slider = new javax.swing.JSlider();
        configureButton = new javax.swing.JButton();

        plot1Panel.setLayout(new java.awt.GridLayout());

        plot2Panel.setLayout(new java.awt.GridLayout());

        slider.setMajorTickSpacing(10);
        slider.setMaximum(0);
        slider.setMinorTickSpacing(1);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        // With a minor spacing of 1, snapping keeps the slider on whole indices, each of which is
        // a key of sliderMap.
        slider.setSnapToTicks(true);
        slider.setOpaque(false);
        slider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                ProcessedNitrateDataViewerTopComponent.this.sliderStateChanged(evt);
            }
        });

        configureButton.setAction(SystemAction.get(ShowProcessedNitrateGraphConfigAction.class));
        configureButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lorremex/shared/ui/icons/small/apps/configure22.png")));
        org.openide.awt.Mnemonics.setLocalizedText(configureButton, org.openide.util.NbBundle.getMessage(ProcessedNitrateDataViewerTopComponent.class, "ProcessedNitrateDataViewerTopComponent.configureButton.text"));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(plot2Panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(plot1Panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(slider, javax.swing.GroupLayout.DEFAULT_SIZE, 705, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(configureButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(9, 9, 9)
                .addComponent(configureButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(plot1Panel, javax.swing.GroupLayout.DEFAULT_SIZE, 155, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(plot2Panel, javax.swing.GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(slider, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }
    // </editor-fold>

    private void sliderStateChanged(javax.swing.event.ChangeEvent evt) {
        JSlider sliderSource = (JSlider) evt.getSource();
        // Graphs update only once the user releases the slider, not on every intermediate position
        // while dragging.
        if (!sliderSource.getValueIsAdjusting()) {
            updateGraphs(sliderSource.getValue());
        }
    }

    /**
     * Gets default instance. Do not use directly: reserved for *.settings
     * files only, i.e. deserialization routines; otherwise you could get a
     * non-deserialized instance. To obtain the singleton instance, use
     * {@link #findInstance() }.
     * @return singleton instance
     */
    public static synchronized ProcessedNitrateDataViewerTopComponent getDefault() {
        if (instance == null) {
            instance = new ProcessedNitrateDataViewerTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the ProcessedNitrateDataViewerTopComponent instance. Never call
     * {@link #getDefault()} directly!
     * @return singleton instance
     */
    public static synchronized ProcessedNitrateDataViewerTopComponent findInstance() {
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            Logger.getLogger(ProcessedNitrateDataViewerTopComponent.class.getName()).warning(
                    "Cannot find ProcessedNitrateDataViewerTopComponent component. It will not be located properly in the window system.");
            // Falls back to the shared instance when the window system has no component with this
            // ID.
            return getDefault();
        }
        if (win instanceof ProcessedNitrateDataViewerTopComponent) {
            return (ProcessedNitrateDataViewerTopComponent) win;
        }
        Logger.getLogger(ProcessedNitrateDataViewerTopComponent.class.getName()).warning(
                "There seem to be multiple components with the '" + PREFERRED_ID + "' ID. That is a potential source of errors and unexpected behavior.");
        return getDefault();
    }

    @Override
    public Object writeReplace() {
        // The window is serialized as a helper, so restoring it yields the shared instance rather
        // than a second copy.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            // Deserialization always resolves to the instance from getDefault.
            return ProcessedNitrateDataViewerTopComponent.getDefault();
        }
    }

    public void chartProgress(ChartProgressEvent event) {
        if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
            return;
        }

        if (timeSeriesChart != null) {
            // The crosshair holds a time in milliseconds, and the matching slider position is
            // selected after each redraw. If the slider is already at that value, setValue fires
            // no change event, so the redraw triggered through updateGraphs does not loop.
            double value = domainCrosshair.getValue();

            // A new Crosshair starts at 0.0, so this value means no position has been chosen yet.
            if (value == 0.0) {
                return;
            }

            Date date = new Date((long) value);
            for (Integer sliderIdx : sliderMap.keySet()) {
                Date sliderDate = sliderMap.get(sliderIdx);
                if (sliderDate.equals(date)) {
                    slider.setValue(sliderIdx);
                }
            }
        }
    }

    /**
     * Updates the graphs to display data for the specified slider position
     *
     * @param index The slider index of the data to display
     */
    private void updateGraphs(Integer index) {
        Date sliderDate = sliderMap.get(index);
        // An index with no stored date, such as one trimmed by the history limit, leaves the
        // graphs unchanged.
        if (sliderDate != null) {
            domainCrosshair.setValue(sliderDate.getTime());
            updateBothCharts(sliderDate);
            updateUI();
        }
    }

    private synchronized void updateBothCharts(Date sliderDate) {
        // Built with the same zone and locale as in updateTimeSeries, so getDataItem finds the
        // period that the value was stored under.
        Millisecond chartDate = new Millisecond(sliderDate, UTC_TIME_ZONE, Locale.getDefault());

        // Update absorbance chart
        DefaultTableXYDataset newDataset = datasetMap.get(sliderDate);
        // Swaps in the whole stored dataset for the chosen time instead of editing the displayed
        // one.
        absorbanceChart.getXYPlot().setDataset(newDataset);

        // Update time series chart
        if (timeSeriesChart == null) {
            return;
        }

        // Get the chart
        XYPlot xyPlot = (XYPlot) timeSeriesChart.getXYPlot();

        // Get the datasets
        TimeSeriesCollection series = (TimeSeriesCollection) xyPlot.getDataset(0);
        // Removes the labels from the previous slider position so that only the current values are
        // shown.
        xyPlot.clearAnnotations();

        Range yAxisRange = xyPlot.getRangeAxis().getRange();
        double lowerBound = yAxisRange.getLowerBound();
        double upperBound = yAxisRange.getUpperBound();
        // The labels sit at the vertical middle of the current range; for a range of 10 to 30 that
        // is 20.
        double yMidPoint = lowerBound + ((upperBound - lowerBound) / 2);

        TimeSeriesDataItem tsItem;
        double origNO3, procNO3;

        tsItem = series.getSeries(ORIGINAL_NITRATE).getDataItem(chartDate);
        if (tsItem != null) {
            origNO3 = tsItem.getValue().doubleValue();
            // Offset 500 ms to the left and anchored at its right edge, so the original value sits
            // left of the crosshair. The processed value is mirrored to the right.
            XYTextAnnotation origAnnotation = new XYTextAnnotation(valueFormatter.format(origNO3), sliderDate.getTime() - 500, yMidPoint);
            origAnnotation.setTextAnchor(TextAnchor.BOTTOM_RIGHT);
            origAnnotation.setBackgroundPaint(Color.WHITE);
            origAnnotation.setOutlinePaint(Color.RED);
            origAnnotation.setOutlineVisible(true);
            xyPlot.addAnnotation(origAnnotation);
        }

        tsItem = series.getSeries(PROCESSED_NITRATE).getDataItem(chartDate);
        if (tsItem != null) {
            procNO3 = tsItem.getValue().doubleValue();
            XYTextAnnotation procAnnotation = new XYTextAnnotation(valueFormatter.format(procNO3), sliderDate.getTime() + 500, yMidPoint);
            procAnnotation.setTextAnchor(TextAnchor.BOTTOM_LEFT);
            procAnnotation.setBackgroundPaint(Color.WHITE);
            procAnnotation.setOutlinePaint(Color.BLUE);
            procAnnotation.setOutlineVisible(true);
            xyPlot.addAnnotation(procAnnotation);
        }
    }

    /**
     * Updates the time series chart
     * @param frameDefn The definition of the frame the values belong to
     * @param valueMap The map of sensor values to use to update the time series
     * chart
     * @param timeStamp The time of the sensor data
     */
    private synchronized void updateTimeSeries(TelemetryFrameDefn frameDefn, SortedMap<Integer, SensorValue> valueMap, Date timeStamp) {
        Map<String, Sensor> sensorMap = sensorCache.get(frameDefn);
        for (Sensor chartSensor : chartSensorMap.values()) {
            // Each chart sensor is located in this frame's cache by sensor id, and its value is
            // then read by sequence number. The sensor cache for the frame must already exist,
            // which pushSensorValues ensures.
            Sensor frameSensor = sensorMap.get(chartSensor.getSensorId());
            if (frameSensor != null) {
                SensorValue sensorValue = valueMap.get(frameSensor.getSequence());
                if (sensorValue != null) {
                    // Values are routed by identifier, so only the two nitrate sensor ids that key
                    // sensorData are plotted. Others, and all values after sensorData is cleared,
                    // are dropped.
                    TimeSeries data = sensorData.get(sensorValue.getIdentifier());
                    if (data != null) {
                        Millisecond chartDate = new Millisecond(timeStamp, UTC_TIME_ZONE, Locale.getDefault());
                        // Two values with the same millisecond overwrite one another. When the
                        // series is over its maximum item count, the oldest items are discarded.
                        data.addOrUpdate(chartDate, (Number) sensorValue.getValue());
                    }
                }
            }
        }
    }

    /**
     * Used to get sensor values from the data source to update the time series
     * chart
     *
     * @param frameID The FrameID used to identify the sensors for the desired
     * values
     * @param valueMap The map of values
     * @param timeStamp The time of the frame
     */
    @Override
    public void pushSensorValues(String frameID, SortedMap<Integer, SensorValue> valueMap, Date timeStamp) {
        if (ISUSUtils.isProcessedFrame(frameID)) {
            TelemetryFrameDefn frameDefn = instrumentPackage.getTelemetryFrameDefn(frameID);
            // The sensor id cache is built once per frame definition and reused for later frames.
            // instrumentPackage must be set before processed frames arrive.
            if (!sensorCache.containsKey(frameDefn)) {
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }

            // A timestamp passed in by the source wins. Otherwise it is read from the frame, using
            // the nitrate time fields or the SUNA time relative to startDate, depending on
            // hasTimeStamp.
            if (timeStamp == null) {
                if (hasTimeStamp) {
                    // Get the time stamp from the frame's nitrate time fields
                    timeStamp = ISUSUtils.getNitrateTime(valueMap);
                } else {
                    // Get the time stamp from the SUNA
                    timeStamp = ISUSUtils.getSUNATime(valueMap, startDate);
                }
            }
            updateTimeSeries(frameDefn, valueMap, timeStamp);
        }
    }

    /**
     * Called when a checksum error occurs
     * @param frameID The ID of the frame that has the error
     * @param rawFrame The raw data for the frame
     * @param values The map of sensor data
     * @param timeStamp The time the bad frame was found
     */
    @Override
    public void pushCheckSumFrameError(String frameID, byte[] rawFrame, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        EventLog.instance().info(LogMessage.M1530, "NitrateModule", new Object[] {frameID});
    }

    /**
     * Called when a frame counter error occurs
     * @param frameID The ID of the frame that has the error
     * @param counterMissed Whether the frame counter missed a frame
     * @param values The map of sensor data
     * @param timeStamp The time the bad frame was found
     */
    @Override
    public void pushFrameCounterError(String frameID, boolean counterMissed, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        EventLog.instance().info(LogMessage.M1532, "NitrateModule", new Object[] {frameID});
    }

    /**
     * Called when a invalid frame error occurs
     * @param frameID The ID of the frame that has the error
     * @param values The map of sensor data
     * @param timeStamp The time the bad frame was found
     */
    @Override
    public void pushInvalidFrameError(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // Log invalid frame error
        EventLog.instance().info(LogMessage.M1534, "NitrateModule", new Object[] {frameID});
    }

    /**
     * Called when a error frame error occurs
     * @param frameID The ID of the frame that has the error
     * @param values The map of sensor data
     * @param timeStamp The time the bad frame was found
     */
    @Override
    public void pushErrorFrameValues(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // Log error frame values
        EventLog.instance().info(LogMessage.M1536, "NitrateModule", new Object[] {frameID, SharedUtils.getErrorSensors(values)});
    }

    // No Action
    @Override
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {
        // Do Nothing
    }

    // No Action
    @Override
    public void pushShutdownNotification(String frameID, long framesProcessed) {
        // Do Nothing
    }
}
