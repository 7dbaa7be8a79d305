/*
 * Builds a JFreeChart line chart of a spectrum from a sorted wavelength-to-value map. The
 * constructor copies each map entry into a single series, wraps it in a dataset and styles the
 * chart once; getChart then returns that same chart.
 */
package com.lorremex.isus.common.util;

import java.awt.Color;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class SpectrumChart {

    /**
     * Built once in the constructor; later changes to the source map do not reach it, because its
     * values were copied into the series.
     */
    private final JFreeChart chart;

    public SpectrumChart(SortedMap<Double, Double> spectrumData,
            String yLabel) {

        // The series key "counts" is what the legend shows for the single line.
        XYSeries series1 = new XYSeries("counts");

        // Entries arrive in ascending wavelength order from the sorted map; an empty map yields an
        // empty series, and the plot then shows its no-data message.
        Iterator itr = spectrumData.entrySet().iterator();
        Map.Entry pairs;
        while (itr.hasNext()) {
            pairs = (Map.Entry) itr.next();
            series1.add((Double) pairs.getKey(), (Double) pairs.getValue());
        }

        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series1);
        chart = createChart(dataset, yLabel);
    }

    private JFreeChart createChart(XYDataset xyDataSet,
            String yLabel) {

        // The yLabel argument becomes the chart title, while the axes get fixed labels; the flags
        // turn the legend on and leave tooltips and URLs off.
        JFreeChart jfreechart = ChartFactory.createXYLineChart(yLabel,
                "wavelength(nm)",
                "counts",
                xyDataSet,
                PlotOrientation.VERTICAL,
                true,
                false,
                false);

        XYPlot xyPlot = (XYPlot) jfreechart.getPlot();
        xyPlot.setNoDataMessage("NO DATA");

        // The cast relies on the line-chart factory installing an XYLineAndShapeRenderer.
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) xyPlot.getRenderer();
        renderer.setSeriesOutlinePaint(0, Color.black);
        renderer.setUseOutlinePaint(true);

        NumberAxis domainAxis = (NumberAxis) xyPlot.getDomainAxis();
        // Keeps zero out of the wavelength range, so data spanning 200 to 400 nm fills the axis
        // instead of sharing it with 0 to 200.
        domainAxis.setAutoRangeIncludesZero(false);
        // Tick marks on both axes are drawn 2 units inward with no outward part.
        domainAxis.setTickMarkInsideLength(2.0F);
        domainAxis.setTickMarkOutsideLength(0.0F);

        NumberAxis rangeAxis = (NumberAxis) xyPlot.getRangeAxis();
        rangeAxis.setTickMarkInsideLength(2.0F);
        rangeAxis.setTickMarkOutsideLength(0.0F);

        return jfreechart;
    }

    public JFreeChart getChart() {
        return chart;
    }

}
