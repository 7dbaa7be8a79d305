/*
 * Holds a fixed number of series slots for one sample, found by its slider index and timestamp:
 * addAbsorbance fills a slot from a wavelength-to-value map, and getSeriesCollection gathers the
 * filled slots for a chart.
 */
package com.lorremex.isus.common.ui.acquisition;

import java.util.Date;
import java.util.Map;
import java.util.SortedMap;

import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Container holding absorbance series, the timestamp 
 * associated with them and the index number in the data collection.
 */
public class AbsorbanceContainer {
    
    private final XYSeries[] xySeries;
    private final Integer index;
    private final Date timeStamp;

    public AbsorbanceContainer(final Date timeStamp, final Integer sliderIndex, final Integer totalSeries) {
        // The date is cloned here and in the getter, so later changes by a caller never alter the
        // stored time.
        this.timeStamp = (Date)timeStamp.clone();
        this.index = sliderIndex;
        // Slots start empty; addAbsorbance needs an index from 0 to totalSeries - 1.
        this.xySeries = new XYSeries[totalSeries];
    }

    public Date getTimeStamp() {
        return (Date)timeStamp.clone();
    }

    public Integer getIndex() {
        return index;
    }

    public XYSeries getSeries(int index) {
        return xySeries[index];
    }

    public XYSeriesCollection getSeriesCollection() {
        final XYSeriesCollection collection = new XYSeriesCollection();
        for (XYSeries xySerie : xySeries) {
            // Unfilled slots are skipped, so the collection keeps slot order without gaps.
            if (xySerie != null) {    
                collection.addSeries(xySerie);
            }
        }
        return collection;
    }

    public void addAbsorbance(final SortedMap<Double, Double> valueMap, double minWL, double maxWL, String label, int index) {
        // Replaces any series already held in this slot.
        xySeries[index] = new XYSeries(label);
        for (Map.Entry<Double, Double> entry : valueMap.entrySet()) {
            Double wl = entry.getKey();
            // Both bounds are inclusive: with minWL 217 and maxWL 240, points at 217 and 240 are
            // kept.
            if (wl >= minWL && wl <= maxWL) {
                xySeries[index].add(wl, entry.getValue());
            }
        }
    }

}
