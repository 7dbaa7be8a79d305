package com.lorremex.isus.processing;

import java.util.SortedMap;

/**
 * A container for holding spectrum data together with its integration time factor.
 * 
 */
public class SpectrumContainer {
	
	/** The spectrum data */
	SortedMap<Double, Long> spectrum;
	
	/** The integration time factor */
	double intFactor;
	
	/**
	 * Constructor
	 * @param spectrum The spectrum to hold
	 */
	public SpectrumContainer(final SortedMap<Double, Long> spectrum) {
		// The factor defaults to 1 until setIntFactor is called.
		this.intFactor = 1;
		this.spectrum = spectrum;
	}

	/**
	 * @return the spectrum
	 */
	public SortedMap<Double, Long> getSpectrum() {
		return this.spectrum;
	}

	/**
	 * @return the intFactor
	 */
	public double getIntFactor() {
		return this.intFactor;
	}

	/**
	 * @param intFactor the intFactor to set
	 */
	public void setIntFactor(double intFactor) {
		this.intFactor = intFactor;
	}

}
