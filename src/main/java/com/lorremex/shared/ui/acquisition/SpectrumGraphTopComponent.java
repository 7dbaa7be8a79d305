package com.lorremex.shared.ui.acquisition;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.shared.listener.DarkSpectrumListener;
import com.lorremex.shared.listener.LightSpectrumListener;
import com.lorremex.shared.ui.actions.simple.ViewSpectrumGraphConfigAction;
import com.lorremex.shared.ui.controller.UIController;
import com.lorremex.shared.util.SharedPreferences;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JSlider;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Top component which displays the light and dark spectra of an instrument
 * package on a shared wavelength axis. A slider steps through the spectra
 * received so far.
 */
public class SpectrumGraphTopComponent extends TopComponent
        implements DarkSpectrumListener, LightSpectrumListener {

    private static final long serialVersionUID = 8880597186791461057L;

    /* Colors to be used for plots of lights data */
    private static final Color[] PLOT_COLORS = {
        Color.RED,
        Color.GREEN,
        Color.BLUE,
        Color.ORANGE,
        Color.MAGENTA
    };

    private static final String PREFERRED_ID = "SpectrumGraphTopComponent";

    private static final String LIGHT_AXIS_TITLE = "Light Data Range";
    private static final String DARK_AXIS_TITLE = "Dark Data Range";
    private static final String WLEN_AXIS_TITLE = "Wavelength (nm)";
    private static final String LIGHT_LABEL = "Light Counts";
    private static final String DARK_LABEL = "Dark Counts";
    private static final String CHART_TITLE = "Spectra";

    private static final String DISABLED = " - (Disabled)";

    private static final double DOMAIN_ZOOM_LIMIT = 0.1;
    private static final int DEF_DARK_AXIS_MIN = 0;
    private static final int DEF_DARK_AXIS_MAX = 2000;
    private static final int DARK_AXIS_MIN_SIZE = 2000;
    private static final int MINOR_TICK_SPACING = 1;
    private static final int MIN_MAJOR_TICK_SPACING = 10;
    private static final int MAX_LIGHT_PLOTS = 5;

    private static final int MIN_WLEN_DIGITS = 0;
    private static final int MAX_WLEN_DIGITS = 2;

    private static final String NAME_PREFIX = "Spectra: ";
    private static final String INSTR_PKG_ID_KEY = "instrPkgIdentifier";

    private static final float CHART_TITLE_FONT_SIZE = 13.0f;

    /* Largest size at which the chart is drawn without scaling */
    private static final int CHART_MAX_DRAW_WIDTH = 1920;
    private static final int CHART_MAX_DRAW_HEIGHT = 1080;

    private UIController uiController = null;    // Reference to main app controller

    protected ViewSpectrumGraphConfigAction viewGraphConfig;

    /* Stores the spectra for each slider position */
    private final SortedMap<Integer, SpectraContainer> spectraMap;

    /* Most recent single light and dark spectra; whenever either arrives, a
     * new container is built from it and the last one of the other kind. */
    private SortedMap<Double, Long> darkData = null;
    private SortedMap<Double, Long> lightData = null;
    private SpectraContainer spectraContainer;

    /* JFreeChart objects which handle the backend graph details */
    private final CombinedDomainXYPlot combinedPlot;
    private InstrumentPackage instrumentPackage; // Instrument package associated with this spectrum graph
    private final ChartPanel chartPanel;
    public JFreeChart combinedChart;
    private XYPlot lightSubplot;
    private XYPlot darkSubplot;

    private Integer sliderIndex;
    private boolean historyUnlimited;
    private int historyLimit;
    private int lightPlotTotal;

    // Variables declaration - do not modify                     
    private javax.swing.JButton autoRangeJButton;
    private javax.swing.JButton configureButton;
    protected javax.swing.JPanel plotPanel;
    private javax.swing.JCheckBox rangeAxisJCheckBox;
    protected javax.swing.JSlider slider;
    private javax.swing.JPanel sliderPanel;
    private javax.swing.JCheckBox wlenAxisJCheckBox;
    private javax.swing.JButton zoomInJButton;
    private javax.swing.JButton zoomOutJButton;
    // End of variables declaration                   

    /**
     * Creates a new spectrum graph window and names it based on the instrument
     * name and package.
     *
     * @param instrPackage Instrument package whose spectrum this graph will
     * display.
     */
    public SpectrumGraphTopComponent(InstrumentPackage instrPackage) {
        this();

        // The package must be set before setName() so the name includes its identifier. this() has
        // already given the window the bundle default name.
        instrumentPackage = instrPackage;
        setName();
    }

    /**
     * Creates a new spectrum graph top component, using a default name.
     */
    public SpectrumGraphTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(SpectrumGraphTopComponent.class, "CTL_SpectrumGraphTopComponent")); // Initial name until instrument package + name are associated
        setToolTipText(NbBundle.getMessage(SpectrumGraphTopComponent.class, "HINT_SpectrumGraphTopComponent"));

        // Create chart and plot objects
        combinedChart = createCombinedChart();
        combinedPlot = (CombinedDomainXYPlot) combinedChart.getXYPlot();
        chartPanel = createChartPanel(combinedChart);
        plotPanel.add(chartPanel);
        spectraMap = Collections.synchronizedSortedMap(new TreeMap<>());

        sliderIndex = 0;

        viewGraphConfig = new ViewSpectrumGraphConfigAction(this);
        // This runs after the chart exists so the title and backgrounds reflect the stored
        // preference.
        setEnabled(SharedPreferences.getEnableSpectraGraph());
        setHistoryUnlimited(SharedPreferences.getSpectrumGraphHistoryUnlimited());
        setHistoryLimit(SharedPreferences.getSpectrumGraphHistoryLimit());

        //  Sets enablity of zoom buttons based on the zoom axis selections
        //  made using the checkboxes.  The actual zoom functionality is
        //  handled by the ChartPanel.
        enableZoomButtons();

        // There is a single light plot until setLightPlotTotal says otherwise, so no legend is
        // shown.
        lightPlotTotal = 1;
    }

    /**
     * Provide a reference to the main application controller, for accessing
     * shared components and user settings.
     *
     * @param uiController A UI controller with access to shared UI settings.
     */
    protected void setUiController(UIController uiController) {
        this.uiController = uiController;
    }

    /**
     * Name graph window based on title and instrument package.
     */
    protected final void setName() {
        String name;
        if (instrumentPackage == null) {
            name = "Spectra";
        } else {
            name = "Spectra: " + instrumentPackage.getIdentifier();
        }
        setName(name);
    }

    protected void writeProperties(Properties properties) {
        // Without a package an empty identifier is written, so the key is always present.
        String instrPkgId = instrumentPackage == null ? "" : instrumentPackage.getIdentifier();
        properties.put(INSTR_PKG_ID_KEY, instrPkgId);
    }

    protected void readProperties(Properties properties) {
        String instrPkgId = (String) properties.get(INSTR_PKG_ID_KEY);

        // Placeholder package carrying only the stored identifier
        instrumentPackage = new InstrumentPackage();
        instrumentPackage.setIdentifier(instrPkgId);

        // Set name before adding to the controller's list
        setName();

        // Without a controller the graph is named but not registered.
        if (uiController != null) {
            uiController.addSpectrumGraph(this);
        }
    }

    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }

    /**
     * Generate panel for displaying chart (graph). Implements slight changes
     * from default panel behavior, such as limiting maximum zoom based on
     * domain.
     *
     * @return ChartPanel with settings for correct graph behavior.
     */
    private ChartPanel createChartPanel(JFreeChart spectraChart) {
        ChartPanel panel = new ChartPanel(spectraChart) {

            private static final long serialVersionUID = 5467045759141365813L;

            /*** Limit maximum zoom based on the domain axis range. Prevents
             * from zooming so small to render the axes or data points useless.
             */
            @Override
            public void zoom(Rectangle2D selection) {
                // Don't allow zooming past set limits
                ValueAxis domainAxis = combinedPlot.getDomainAxis();
                Range range = domainAxis.getRange();
                // The check uses the width before zooming, so one step can still end below 0.1 nm;
                // after that, further zoom-in through this method is refused. Zooming out uses
                // other ChartPanel methods that are not overridden here.
                if ((range.getUpperBound() - range.getLowerBound()) >= DOMAIN_ZOOM_LIMIT) {
                    super.zoom(selection);
                }
            }

            @Override
            public void zoomInBoth(double x, double y) {
                // Don't allow zooming past set limits
                ValueAxis domainAxis = combinedPlot.getDomainAxis();
                Range range = domainAxis.getRange();
                // Same width check as zoom(), so both axes zoom in only while the wavelength range
                // is at least 0.1.
                if ((range.getUpperBound() - range.getLowerBound()) >= DOMAIN_ZOOM_LIMIT) {
                    super.zoomInBoth(x, y);
                }
            }

            @Override
            public void zoomInDomain(double x, double y) {
                // Don't allow zooming past set limits
                ValueAxis domainAxis = combinedPlot.getDomainAxis();
                Range range = domainAxis.getRange();
                // Same width check as zoom(), applied to domain-only zoom-in.
                if ((range.getUpperBound() - range.getLowerBound()) >= DOMAIN_ZOOM_LIMIT) {
                    super.zoomInDomain(x, y);
                }
            }
        };
        // Limit size of title (controls scale of text)
        Font font = panel.getChart().getTitle().getFont();
        font = font.deriveFont(CHART_TITLE_FONT_SIZE);
        panel.getChart().getTitle().setFont(font);
        // On panels larger than 1920 by 1080, the chart is drawn at that size and scaled up, so
        // text and lines grow instead of the chart gaining more room.
        panel.setMaximumDrawWidth(CHART_MAX_DRAW_WIDTH);
        panel.setMaximumDrawHeight(CHART_MAX_DRAW_HEIGHT);

        return panel;
    }

    public final void setHistoryUnlimited(boolean unlimited) {
        historyUnlimited = unlimited;
    }

    public final void setHistoryLimit(int limit) {
        historyLimit = limit;
    }

    /**
     * Removes the dark subplot and its data from the graph. This subplot will
     * remain hidden until the showDarks method is called again.
     */
    public void hideDarks() {
        // The subplot object is kept, so showDarks can add the same one back.
        combinedPlot.remove(darkSubplot);
    }

    /**
     * Displays the dark subplot and its data on the graph. The most recent
     * dataset will remain displayed until the dark subplot is updated by new
     * data or the reset button is pressed.
     */
    public void showDarks() {
        if (!combinedPlot.getSubplots().contains(darkSubplot)) {
            // The subplot is re-added at the end with the default weight of 1, which matches its
            // original place below the light plot and its share of the height. The contains check
            // keeps it from being added twice.
            combinedPlot.add(darkSubplot);
        }
    }

    /**
     * Return JFreeChart object for access to individual objects.
     *
     * @return JFreeChart associated with this chart panel.
     */
    public JFreeChart getChart() {
        return combinedChart;
    }

    /**
     * Tells the graph to expect a specific number of light level plots, at
     * most MAX_LIGHT_PLOTS. A legend is shown when more than one plot is
     * expected.
     */
    public void setLightPlotTotal(int plotTotal) {
        // Capping at MAX_LIGHT_PLOTS keeps the index into PLOT_COLORS, which has five entries, in
        // range in updateGraph.
        if (plotTotal > MAX_LIGHT_PLOTS) {
            lightPlotTotal = MAX_LIGHT_PLOTS;
        } else {
            lightPlotTotal = plotTotal;
        }
        // Remove first so that repeated calls don't stack legends. The legend is built from the
        // light subplot only, so dark series never appear in it.
        combinedChart.removeLegend();
        if (lightPlotTotal > 1) {
            combinedChart.addLegend(new LegendTitle(lightSubplot));
        }
    }

    /**
     * Set how the light range axis handles its minimum and maximum bounds. If
     * enabled, the axis will update its minimum and maximum values as new data
     * is displayed. If disabled, the axis will hold the bounds set to it.
     *
     * @param enableAuto true enables the axis to change its minimum and maximum
     * values as new data is displayed, false disables auto ranging
     */
    public void setLightAutoRange(boolean enableAuto) {
        if (lightSubplot != null) {
            lightSubplot.getRangeAxis().setAutoRange(enableAuto);
        }
    }

    /**
     * Set how the dark range axis handles its minimum and maximum bounds. If
     * enabled, the axis will update its minimum and maximum values as new data
     * is displayed. If disabled, the axis will hold the bounds set to it.
     *
     * @param enableAuto true enables the axis to change its minimum and maximum
     * values as new data is displayed, false disables auto ranging
     */
    public void setDarkAutoRange(boolean enableAuto) {
        if (darkSubplot != null) {
            darkSubplot.getRangeAxis().setAutoRange(enableAuto);
        }
    }

    @Override
    public final void setEnabled(boolean enable) {
        // chartPanel is still null if this runs before the constructor assigns it. Only the title
        // and backgrounds change here; the plot methods below store and show spectra whatever the
        // enabled state.
        if (chartPanel != null) {
            final List<XYPlot> subplots = combinedPlot.getSubplots();
            if (enable) {
                chartPanel.getChart().setTitle(CHART_TITLE);
                for (XYPlot plot : subplots) {
                    plot.setBackgroundPaint(Color.WHITE);
                }
            } else {
                chartPanel.getChart().setTitle(CHART_TITLE + DISABLED);
                for (XYPlot plot : subplots) {
                    plot.setBackgroundPaint(Color.LIGHT_GRAY);
                }
            }
        }

        super.setEnabled(enable);
    }

    /**
     * Builds the chart with a light spectrum plot above a dark spectrum plot,
     * both sharing the wavelength axis.
     *
     * @return JFreeChart with a light spectrum plot and a dark spectrum plot.
     */
    private JFreeChart createCombinedChart() {
        // Set up and combine data regions using CombinedDomainXYPlot
        // Formats the light data domain axis (wavelength)
        final NumberFormat wlenFormat = NumberFormat.getNumberInstance();
        // This shows up to two decimals and none for whole values, e.g. 412.5 and 412.
        wlenFormat.setMinimumFractionDigits(MIN_WLEN_DIGITS);
        wlenFormat.setMaximumFractionDigits(MAX_WLEN_DIGITS);
        final NumberAxis domainAxis = new NumberAxis(WLEN_AXIS_TITLE);
        domainAxis.setNumberFormatOverride(wlenFormat);
        // Without this, the wavelength axis would stretch down to zero and squeeze the spectrum
        // into a narrow band.
        domainAxis.setAutoRangeIncludesZero(false);

        // Light and dark plots share this wavelength axis
        CombinedDomainXYPlot xyPlot = new CombinedDomainXYPlot(domainAxis);
        xyPlot.setOrientation(PlotOrientation.VERTICAL);
        xyPlot.setGap(10.0);

        // Set up linear plot/axis for light data
        final XYToolTipGenerator toolTipGenerator = new StandardXYToolTipGenerator();
        XYDataset dataset1 = new XYSeriesCollection();
        final NumberAxis rangeAxis1 = new NumberAxis(LIGHT_AXIS_TITLE);
        rangeAxis1.setLabelInsets(new RectangleInsets(10.0, 3.0, 10.0, 3.0));
        rangeAxis1.setAutoRangeIncludesZero(false);
        rangeAxis1.setAutoRange(true);

        // Apply custom line tooltip
        final XYItemRenderer renderer1 = new StandardXYItemRenderer();
        renderer1.setBaseToolTipGenerator(toolTipGenerator);

        // Add axis to plot
        lightSubplot = new XYPlot(dataset1, null, rangeAxis1, renderer1);
        lightSubplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
        // Weights 2 and 1 give the light plot two-thirds of the shared height. Light is added
        // first, so it sits above the dark plot.
        xyPlot.add(lightSubplot, 2);

        // Set up linear plot/axis for dark data
        XYDataset dataset2 = new XYSeriesCollection();
        final NumberAxis rangeAxis2 = new NumberAxis(DARK_AXIS_TITLE);
        rangeAxis2.setLabelInsets(new RectangleInsets(10.0, 3.0, 10.0, 3.0));
        // Setting explicit bounds turns auto ranging off, so the dark axis starts fixed at 0 to
        // 2000 until setDarkAutoRange(true). Once auto ranging is on, the axis never spans less
        // than 2000 counts.
        rangeAxis2.setLowerBound(DEF_DARK_AXIS_MIN);
        rangeAxis2.setUpperBound(DEF_DARK_AXIS_MAX);
        rangeAxis2.setAutoRangeMinimumSize(DARK_AXIS_MIN_SIZE);
        rangeAxis2.setAutoRangeIncludesZero(false);

        // Apply custom line tooltip
        final XYItemRenderer renderer2 = new StandardXYItemRenderer();
        renderer2.setBaseToolTipGenerator(toolTipGenerator);

        // Set color for dark data 
        renderer2.setSeriesPaint(0, Color.BLACK);

        // Add axis to plot
        darkSubplot = new XYPlot(dataset2, null, rangeAxis2, renderer2);
        darkSubplot.setRangeAxisLocation(AxisLocation.TOP_OR_LEFT);
        xyPlot.add(darkSubplot, 1);

        // Create full chart object with custom Subplots for light and dark data
        final Font titleFont = null;
        final boolean addLegend = false;
        JFreeChart chart = new JFreeChart(CHART_TITLE, titleFont, xyPlot, addLegend);

        return chart;
    }

    /**
     * Clears all stored spectra, empties both plots and resets the slider.
     */
    public void reset() {
        // The counter and map are cleared at once on the calling thread. The plots and slider are
        // Swing objects, so they are reset later on the event thread.
        sliderIndex = 0;
        spectraMap.clear();
        EventQueue.invokeLater(() -> {
            lightSubplot.setDataset(new XYSeriesCollection());
            darkSubplot.setDataset(new XYSeriesCollection());
            slider.getModel().setMinimum(0);
            slider.getModel().setMaximum(0);
            slider.getModel().setValue(0);
            slider.setLabelTable(slider.createStandardLabels(1));
            updateUI();
        });
    }

    /**
     * Displays the spectra stored at the given slider index.
     */
    private void updateGraph(Integer index) {
        if (!spectraMap.isEmpty()) {
            // The container is fetched now, on the calling thread, so the event-thread task shows
            // it even if that key is trimmed from the map before the task runs. An index with
            // nothing stored leaves the display as it is.
            SpectraContainer spectra = spectraMap.get(index);
            if (spectra != null) {
                EventQueue.invokeLater(() -> {
                    /*
                     * Calls updateUI() to force the graph to repaint itself
                     * with the new datasets.
                     */
                    lightSubplot.setDataset(spectra.getLightDataSet());
                    XYItemRenderer renderer = lightSubplot.getRenderer();
                    // Colors are reapplied on every update so that series 0 to lightPlotTotal - 1
                    // keep the same colors when the dataset is replaced.
                    for (int plot = 0; plot < lightPlotTotal; plot++) {
                        renderer.setSeriesPaint(plot, PLOT_COLORS[(plot)]);
                    }
                    lightSubplot.setRenderer(renderer);
                    // While the dark subplot is hidden its dataset is left alone, so showDarks
                    // brings back the dataset from before hiding until the next update.
                    if (combinedPlot.getSubplots().contains(darkSubplot)) {
                        darkSubplot.setDataset(spectra.getDarkDataSet());
                    }
                    updateUI();
                });
            }
        }
    }

    public void openInStoredDockingMode() {
        // This needs setUiController first, because uiController is dereferenced without a check.
        // An unknown mode name gives null, and the window then opens wherever the window system
        // places it.
        String modeName = uiController.getInstrumentTypePrefs().getSpectrumGraphDockingMode();
        Mode mode = WindowManager.getDefault().findMode(modeName);

        if (mode != null) {
            mode.dockInto(this);
        }
        this.open();
        this.requestActive();
    }


    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        sliderPanel = new javax.swing.JPanel();
        slider = new javax.swing.JSlider();
        plotPanel = new javax.swing.JPanel();
        configureButton = new javax.swing.JButton();
        zoomInJButton = new javax.swing.JButton();
        zoomOutJButton = new javax.swing.JButton();
        autoRangeJButton = new javax.swing.JButton();
        wlenAxisJCheckBox = new javax.swing.JCheckBox();
        rangeAxisJCheckBox = new javax.swing.JCheckBox();

        slider.setMajorTickSpacing(MIN_MAJOR_TICK_SPACING);
        slider.setMaximum(0);
        slider.setMinorTickSpacing(MINOR_TICK_SPACING);
        slider.setPaintLabels(true);
        slider.setPaintTicks(true);
        slider.setSnapToTicks(true);
        slider.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        slider.setDoubleBuffered(true);
        slider.setOpaque(false);
        slider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                sliderStateChanged(evt);
            }
        });

        javax.swing.GroupLayout sliderPanelLayout = new javax.swing.GroupLayout(sliderPanel);
        sliderPanel.setLayout(sliderPanelLayout);
        sliderPanelLayout.setHorizontalGroup(
            sliderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sliderPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(slider, javax.swing.GroupLayout.DEFAULT_SIZE, 803, Short.MAX_VALUE)
                .addContainerGap())
        );
        sliderPanelLayout.setVerticalGroup(
            sliderPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, sliderPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(slider, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        plotPanel.setLayout(new java.awt.BorderLayout());

        configureButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lorremex/shared/ui/icons/small/apps/configure22.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(configureButton, "Configure");
        configureButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configureButtonActionPerformed(evt);
            }
        });

        zoomInJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lorremex/shared/ui/icons/small/apps/zoomIn.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(zoomInJButton, org.openide.util.NbBundle.getMessage(SpectrumGraphTopComponent.class, "SpectrumGraphTopComponent.zoomInJButton.text")); // NOI18N
        zoomInJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomInJButtonActionPerformed(evt);
            }
        });

        zoomOutJButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/lorremex/shared/ui/icons/small/apps/zoomOut.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(zoomOutJButton, org.openide.util.NbBundle.getMessage(SpectrumGraphTopComponent.class, "SpectrumGraphTopComponent.zoomOutJButton.text")); // NOI18N
        zoomOutJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                zoomOutJButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(autoRangeJButton, org.openide.util.NbBundle.getMessage(SpectrumGraphTopComponent.class, "SpectrumGraphTopComponent.autoRangeJButton.text")); // NOI18N
        autoRangeJButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                autoRangeJButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(wlenAxisJCheckBox, org.openide.util.NbBundle.getMessage(SpectrumGraphTopComponent.class, "SpectrumGraphTopComponent.timeAxisJCheckBox.text")); // NOI18N
        wlenAxisJCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wlenAxisJCheckBoxActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(rangeAxisJCheckBox, org.openide.util.NbBundle.getMessage(SpectrumGraphTopComponent.class, "SpectrumGraphTopComponent.rangeAxisJCheckBox.text")); // NOI18N
        rangeAxisJCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rangeAxisJCheckBoxActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(zoomInJButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(zoomOutJButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(autoRangeJButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(wlenAxisJCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(rangeAxisJCheckBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(configureButton)
                .addContainerGap())
            .addComponent(plotPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 823, Short.MAX_VALUE)
            .addComponent(sliderPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(rangeAxisJCheckBox)
                        .addComponent(wlenAxisJCheckBox))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(configureButton)
                        .addComponent(zoomInJButton)
                        .addComponent(zoomOutJButton)
                        .addComponent(autoRangeJButton)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(plotPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(sliderPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // The check boxes start from the time-series zoom preferences, and their action handlers
        // write back to the same entries.
        wlenAxisJCheckBox.setSelected(SharedPreferences.getTimeSeriesGraphEnableTimeZoom());
        rangeAxisJCheckBox.setSelected(SharedPreferences.getTimeSeriesGraphEnableRangeZoom());
    }// </editor-fold>                        

    /**
     * Shows the spectra at the slider position once the slider stops moving.
     *
     * @param evt
     */
    private void sliderStateChanged(javax.swing.event.ChangeEvent evt) {                                    
        JSlider source = (JSlider) evt.getSource();
        // This redraws only once a drag ends, not for every intermediate value. Values set in
        // updateSlider land here too, so a new spectrum can be drawn a second time through this
        // path.
        if (!source.getValueIsAdjusting()) {
            final int fps = (int) source.getValue();
            updateGraph(fps);

        }
    }                                   

    private String getZoomCommand(boolean zoomIn) {
        String zoomCommand = null;

        boolean zoomTimeAxis = wlenAxisJCheckBox.isSelected();
        boolean zoomRangeAxis = rangeAxisJCheckBox.isSelected();

        if (zoomTimeAxis && zoomRangeAxis) {
            zoomCommand = zoomIn ? ChartPanel.ZOOM_IN_BOTH_COMMAND : ChartPanel.ZOOM_OUT_BOTH_COMMAND;
        } else if (zoomTimeAxis) {
            // These literal strings are action commands handled by ChartPanel.actionPerformed and
            // must match its command names exactly. With neither box selected the command stays
            // null, and doZoomAction ignores it.
            zoomCommand = zoomIn ? ChartPanel.ZOOM_IN_DOMAIN_COMMAND : "ZOOM_DOMAIN_BOTH";
        } else if (zoomRangeAxis) {
            zoomCommand = zoomIn ? ChartPanel.ZOOM_IN_RANGE_COMMAND : "ZOOM_RANGE_BOTH";
        }

        return zoomCommand;
    }

    private void doZoomAction(String zoomCommand) {
        if (zoomCommand != null && chartPanel != null) {
            ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, zoomCommand);
            chartPanel.actionPerformed(event);
        }
    }

    private void zoomInJButtonActionPerformed(java.awt.event.ActionEvent evt) {
        boolean zoomIn = true;
        String zoomCommand = getZoomCommand(zoomIn);
        doZoomAction(zoomCommand);
    }

    private void zoomOutJButtonActionPerformed(java.awt.event.ActionEvent evt) {
        boolean zoomIn = false;
        String zoomCommand = getZoomCommand(zoomIn);
        doZoomAction(zoomCommand);
    }

    private void enableZoomButtons() {
        // The auto-range button is disabled along with the zoom buttons, because with no axis
        // selected autoRangeJButtonActionPerformed builds no command.
        boolean enableZoom = wlenAxisJCheckBox.isSelected() || rangeAxisJCheckBox.isSelected();

        zoomInJButton.setEnabled(enableZoom);
        zoomOutJButton.setEnabled(enableZoom);
        autoRangeJButton.setEnabled(enableZoom);
    }

    private void autoRangeJButtonActionPerformed(java.awt.event.ActionEvent evt) {
        String command = null;
        if (rangeAxisJCheckBox.isSelected() && wlenAxisJCheckBox.isSelected()) {
            command = ChartPanel.ZOOM_RESET_BOTH_COMMAND;
        } else if (rangeAxisJCheckBox.isSelected()) {
            command = ChartPanel.ZOOM_RESET_RANGE_COMMAND;
        } else if (wlenAxisJCheckBox.isSelected()) {
            command = ChartPanel.ZOOM_RESET_DOMAIN_COMMAND;
        }

        doZoomAction(command);
    }

    private void wlenAxisJCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        enableZoomButtons();
        SharedPreferences.storeTimeSeriesEnableTimeZoom(wlenAxisJCheckBox.isSelected());
    }

    private void rangeAxisJCheckBoxActionPerformed(java.awt.event.ActionEvent evt) {
        enableZoomButtons();
        SharedPreferences.storeTimeSeriesEnableRangeZoom(rangeAxisJCheckBox.isSelected());
    }

    private void configureButtonActionPerformed(java.awt.event.ActionEvent evt) {
        viewGraphConfig.actionPerformed(evt);
    }

    /**
     * Stores the mode this spectrum graph is docked in.
     */
    @Override
    protected void componentOpened() {
        // uiController must be set before the window opens.
        uiController.storeSpectrumGraphDockingMode(this);
    }

    @Override
    public int getPersistenceType() {
        // The window system does not save this window between sessions.
        return TopComponent.PERSISTENCE_NEVER;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx("Acquisition_Display");
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Chooses the spacing of the slider labels from the number of stored
     * spectra.
     * @return tick spaceing amount
     */
    public int getTickSpaceing() {
        // Label spacing grows tenfold with each decade of stored spectra: 99 entries give 10, 100
        // give 100, 5000 give 1000 and 20000 give 10000. The count is of entries still in the map,
        // not of spectra received since reset.
        if (spectraMap == null || spectraMap.keySet() == null) {
            return 10;
        } else {
            int numbSequences = spectraMap.keySet().size();
            if (numbSequences < 100) {
                return 10;
            } else if (numbSequences < 1000) {
                return 100;
            } else if (numbSequences < 10000) {
                return 1000;
            } else {
                return 10000;
            }
        }
    }

    /**
     * Walks through the keys and labels of a slider label table.
     */
    private void checkSliderLabels(Dictionary<Integer, JComponent> labels) {
        Enumeration<Integer> keys = labels.keys();
        while (keys.hasMoreElements()) {
            keys.nextElement();
        }
        Enumeration<JComponent> values = labels.elements();
        while (values.hasMoreElements()) {
            values.nextElement();
        }
    }

    private void updateSlider(Integer index) {
        // This runs on the event thread. invokeLater keeps submission order, so updates for
        // consecutive indices are applied in order.
        EventQueue.invokeLater(() -> {
            // Updates via UI Event Queue.
            slider.setMaximum(index);
            slider.getModel().setMaximum(index);
            slider.getModel().setValue(index);

            // Unlimited history keeps every position from 0, with label spacing taken from the
            // number of stored spectra.
            if (historyUnlimited) {
                Dictionary<Integer, JComponent> sliderLabels = slider.createStandardLabels(getTickSpaceing());
                slider.setLabelTable(sliderLabels);
            } else {
                // Bounded history keeps a window of historyLimit positions that ends at index.
                // With historyLimit 50 and index 60, the slider minimum becomes 11 and the spectra
                // at key 10 are dropped. Only one key is removed per call, so the map stays
                // bounded only because index grows by one for each stored spectrum.
                if (index >= historyLimit) {
                    int minimumIndex = index - historyLimit + 1;
                    slider.setMinimum(minimumIndex);
                    slider.getModel().setMinimum(minimumIndex);
                    spectraMap.remove(minimumIndex - 1);
                }
                int tickSpacing;
                // Limits of 10 positions or fewer label every position; larger limits use the
                // count-based spacing.
                if (historyLimit <= MINOR_TICK_SPACING * 10) {
                    tickSpacing = MINOR_TICK_SPACING;
                } else {
                    tickSpacing = getTickSpaceing();
                }
                Dictionary<Integer, JComponent> sliderLabels = slider.createStandardLabels(tickSpacing);
                slider.setLabelTable(sliderLabels);
            }
        });
    }

    /**
     * Each single dark or light arrival gets its own slider position, paired with the most recent
     * spectrum of the other kind. Light, dark, light produces position 0 (light 1 only), 1 (light
     * 1 with dark 1) and 2 (light 2 with dark 1).
     */
    @Override
    public void plotDarkSpectrumPoints(SortedMap<Double, Long> darkData) {
        this.darkData = darkData;
        spectraContainer = new SpectraContainer(sliderIndex, lightPlotTotal);
        spectraContainer.addDarkSpectrum(darkData, DARK_LABEL);
        if (lightData != null) {
            spectraContainer.addLightSpectrum(lightData, LIGHT_LABEL, 0);
        }
        // Store before updateSlider and updateGraph, because updateGraph looks the index up in
        // spectraMap and shows nothing if it is missing. sliderIndex is incremented last so both
        // calls see this position.
        spectraMap.put(sliderIndex, spectraContainer);
        updateSlider(sliderIndex);
        updateGraph(sliderIndex);
        sliderIndex++;
    }

    public int getLightPlotTotal() {
        return lightPlotTotal;
    }

    /**
     * The single light spectrum always goes in as plot 0, whatever lightPlotTotal is.
     */
    @Override
    public void plotLightSpectrumPoints(SortedMap<Double, Long> lightData) {
        this.lightData = lightData;
        spectraContainer = new SpectraContainer(sliderIndex, lightPlotTotal);
        spectraContainer.addLightSpectrum(lightData, LIGHT_LABEL, 0);
        if (darkData != null) {
            spectraContainer.addDarkSpectrum(darkData, DARK_LABEL);
        }
        spectraMap.put(sliderIndex, spectraContainer);
        updateSlider(sliderIndex);
        updateGraph(sliderIndex);
        sliderIndex++;
    }

    @Override
    public void plotLightSpectrumPoints(SortedMap<Double, Long> lightData, String lightLabel, Integer plotIndex) {
        // Parts of one multi-plot spectrum must arrive with plotIndex 0 first and lightPlotTotal -
        // 1 last. Index 0 starts a fresh container and every other index adds to whichever
        // container is current. With lightPlotTotal 3, calls 0, 1 and 2 fill one container, and
        // only the call with index 2 stores it and advances the slider.
        if (plotIndex == 0) {
            spectraContainer = new SpectraContainer(sliderIndex, lightPlotTotal);
        } 
        spectraContainer.addLightSpectrum(lightData, lightLabel, plotIndex);
        // Until the last expected part arrives, nothing is stored or shown and sliderIndex stays
        // where it is.
        if ((plotIndex + 1) == lightPlotTotal) {
            spectraMap.put(sliderIndex, spectraContainer);
            updateSlider(sliderIndex);
            updateGraph(sliderIndex);
            sliderIndex++;
        } 
    }
}
