/*
 * Callback contract for plotting sorted light spectrum points and reporting the plot count.
 */
package com.lorremex.shared.listener;

import java.util.SortedMap;

public interface LightSpectrumListener {

    void plotLightSpectrumPoints(SortedMap<Double, Long> points);

    void plotLightSpectrumPoints(SortedMap<Double, Long> points, String chartPrefix, Integer index);

    int getLightPlotTotal();

}
