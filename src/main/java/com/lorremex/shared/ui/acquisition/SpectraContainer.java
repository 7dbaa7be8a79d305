/*
 * Holds one dark spectrum and a fixed number of light spectrum slots as JFreeChart XY series, each
 * built from a wavelength-to-count map. Each getter wraps them in a new dataset for charting.
 */
package com.lorremex.shared.ui.acquisition;

import java.util.SortedMap;

import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class SpectraContainer {
	
	private final XYSeries[] lightSeries;
	private XYSeries darkSeries;
	private final Integer index;
	
	public SpectraContainer(Integer index, Integer totalLight) {
		this.index = index;
		// The slot count is fixed here, so addLightSpectrum needs an index from 0 to totalLight -
		// 1.
		lightSeries = new XYSeries[totalLight];
	}
	
	public Integer getIndex() {
		return index;
	}

	public XYSeries getLightSeries(int index) {
		return lightSeries[index];
	}

	public XYDataset getLightDataSet() {
		XYSeriesCollection collection = new XYSeriesCollection();
		// Empty slots are skipped, so the dataset holds only the spectra added so far.
		for(XYSeries series : lightSeries){
			if (series != null) {
				collection.addSeries(series);
			}
		}
		return collection;
	}
	
	public XYSeries getDarkSeries() {
		return darkSeries;
	}
	
	public XYSeriesCollection getDarkDataSet() {
		XYSeriesCollection collection = new XYSeriesCollection();
		if (darkSeries != null) {
			collection.addSeries(darkSeries);
		}
		return collection;
	}
	
	public void addLightSpectrum(SortedMap<Double, Long> lightMap,
			String lightLabel, int index) {
		// Each call replaces the slot with a new series, and points go in ascending wavelength
		// order because the map is sorted.
		lightSeries[index] = new XYSeries(lightLabel);
		for (Double wl : lightMap.keySet()) {
			lightSeries[index].add(wl, lightMap.get(wl));
		}
	}
	
	public void addDarkSpectrum(SortedMap<Double, Long> darkMap,
			String darkLabel) {
		darkSeries = new XYSeries(darkLabel);
		for (Double wl : darkMap.keySet()) {
			darkSeries.add(wl, darkMap.get(wl));
		}
	}

}
