/*
 * Receives dark spectrum points to plot, ordered by their Double keys.
 */
package com.lorremex.shared.listener;

import java.util.SortedMap;

public interface DarkSpectrumListener {

    void plotDarkSpectrumPoints(SortedMap<Double, Long> points);

}
