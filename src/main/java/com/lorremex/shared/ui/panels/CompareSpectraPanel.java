/*
 * Builds a panel that plots a sorted map of wavelength to percent change as a one-series
 * JFreeChart scatter plot. The constructor sets a BorderLayout first, copies each map entry into
 * an XYSeries, wraps that series in a collection, styles the chart through createChart and places
 * the resulting ChartPanel in the center. The chart is kept in a field so callers can reach it
 * through getCompareChart.
 */
package com.lorremex.shared.ui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.SortedMap;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class CompareSpectraPanel extends JPanel
{
    private static final long serialVersionUID = 2774407283287420910L;

    /* ---------------------------------------------------------------------- *
     * Constants
     * ---------------------------------------------------------------------- */
    private static final String CHART_TITLE = "Percent Change in Reference Spectra";
    private static final String X_AXIS_LABEL = "wavelength (nm)";
    private static final String Y_AXIS_LABEL = "difference (%)";
    private static final String DEF_CHART_LEGEND = "% difference";

    /* ---------------------------------------------------------------------- *
     * Private vars
     * ---------------------------------------------------------------------- */
    private ChartPanel chartPanel;
    private JFreeChart compareChart;
    private XYSeries percentSeries;

    /**
     * Constructor that sets the default legend label.
     * 
     * @param percentChange
     *            The map of wavelengths and their respective percent change
     *            values
     */
    public CompareSpectraPanel(final SortedMap<Double, Double> percentChange)
    {
        this(percentChange, DEF_CHART_LEGEND);
    }

    /**
     * Constructor that accepts a legend label.
     * 
     * @param percentChange
     *            The map of wavelengths and their respective percent change
     *            values
     * @param percentLabel
     *            The name displayed in the chart's legend
     */
    public CompareSpectraPanel(final SortedMap<Double, Double> percentChange,
        final String percentLabel)
    {
        // This must run before the add below, because the CENTER constraint only places the chart
        // under BorderLayout, not under a JPanel's default FlowLayout.
        initComponents();

        percentSeries = new XYSeries(percentLabel);
        // A SortedMap's key set iterates in ascending order, so points are added from the shortest
        // wavelength up; an empty map leaves the series empty and the plot shows its no-data
        // message.
        for (Double wl : percentChange.keySet())
            percentSeries.add(wl, percentChange.get(wl));

        final XYSeriesCollection collection = new XYSeriesCollection();
        collection.addSeries(percentSeries);

        compareChart = createChart(collection);

        chartPanel = new ChartPanel(compareChart);
        // Setting both the preferred and the current size gives the chart a starting size of 200
        // by 100 before any layout pass resizes it.
        final Dimension dim = new Dimension(200, 100);
        chartPanel.setPreferredSize(dim);
        chartPanel.setSize(dim);

        this.add(chartPanel, BorderLayout.CENTER);
    }

    /* ---------------------------------------------------------------------- *
     * Private methods
     * ---------------------------------------------------------------------- */
    private JFreeChart createChart(final XYDataset dataset)
    {
        final JFreeChart chart = ChartFactory.createScatterPlot(CHART_TITLE,
            X_AXIS_LABEL, Y_AXIS_LABEL, dataset, PlotOrientation.VERTICAL,
            true, // legend
            false, // tooltips
            false); // urls

        // These casts hold because createScatterPlot builds an XYPlot whose renderer is an
        // XYLineAndShapeRenderer with shapes shown and lines hidden.
        final XYPlot plot = (XYPlot) chart.getPlot();
        plot.setNoDataMessage("NO DATA");

        final XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot
            .getRenderer();
        // Series index 0 is the only series, the one the constructor adds.
        renderer.setSeriesOutlinePaint(0, Color.black);
        renderer.setUseOutlinePaint(true);

        NumberAxis domainAxis = (NumberAxis) plot.getDomainAxis();
        // Wavelengths lie far from zero, so excluding zero keeps, say, points from 400 to 700 nm
        // spread over the axis instead of squeezed into a 0 to 700 range; the range axis keeps its
        // default of including zero.
        domainAxis.setAutoRangeIncludesZero(false);
        // Ticks are drawn only inside the plot area, with no part outside the axis line.
        domainAxis.setTickMarkInsideLength(2.0f);
        domainAxis.setTickMarkOutsideLength(0.0f);

        NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setTickMarkInsideLength(2.0f);
        rangeAxis.setTickMarkOutsideLength(0.0f);

        return chart;
    }

    /* ---------------------------------------------------------------------- *
     * Public methods
     * ---------------------------------------------------------------------- */
    public JFreeChart getCompareChart()
    {
        return compareChart;
    }

    /**
     * This method is called from within the constructor to initialize the
     * dialog.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents()
    {
        this.setLayout(new BorderLayout());
    }// </editor-fold>
}
