/*
 * Computes nitrate from a timestamped light spectrum by first removing a temperature-driven
 * absorbance from the measured absorbance, then applying a calibration contribution matrix to what
 * remains. The constructor narrows the nitrate and salinity calibration maps to the configured
 * wavelength range. Temperatures are stored through addTemperatureMeasurement and read back by
 * timestamp in calculateNitrate, so a temperature must be available for a sample's time before
 * that sample is processed. Darks, thresholds and the absorbance computation come from the base
 * class.
 */
package com.lorremex.isus.processing;

import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.data.MeasurementLookupService;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedUtils;

import java.util.Date;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.math3.linear.RealMatrix;

public class TempNitrateProcessor extends NitrateProcessor {

	/** The ISW equation constant A */
	private static final double A = 1.15;
	
	/** The ISW equation constant B */
	private static final double B = 0.0284;

	/** The ISW equation constant C */
	private static final double C = -0.31;

	/** The ISW equation constant D */
	private static final double D = 0.001222;

	private static final boolean IS_FRESH_WATER = false;
	
	protected MeasurementLookupService temperatureService;
	
	public TempNitrateProcessor(
			final MeasurementLookupService mlTemp,
			final MeasurementLookupService mlDark, final CalibrateBean calBean,
			final NitrateProcessingParams processingParams) {
		super(mlDark, calBean, processingParams, IS_FRESH_WATER);
		this.temperatureService = mlTemp;  
		// subMap keeps keys from getMinWL up to but not including getMaxWL.
		calFileNitrate = calBean.getSpeciesValueMap("NO3").subMap(processingParams.getMinWL(), processingParams.getMaxWL());
		SortedMap<Double, Double> salinitySpecies = getSalinitySpecies(calBean);
		if (salinitySpecies != null) {
			calFileSW = salinitySpecies.subMap(processingParams.getMinWL(), processingParams.getMaxWL());
		}
	}

	/**
	 * Adds a temperature measurement to the temperature lookup service.
	 */
	public void addTemperatureMeasurement(Date timeStamp, Double temperature) {
		temperatureService.addMeasurement(timeStamp, temperature);
	}
	
	@Override
	public Object[] calculateNitrate(Date dateTime,
			SortedMap<Double, Long> lightData, double intFactor) throws SharedCoreException {
		Object[] result = new Object[] { null, null, null };
		RealMatrix totalAbsorbance = null;
		// special case to calculate abs254 and abs350 values - these are not
		// thresholded, so we will always do this
		SortedMap<Double, Double> allTotalMeasuredAbsorbances = processLightData(dateTime, lightData, intFactor);
		SortedMap<Double, Double> totalMeasuredAbsorbance = allTotalMeasuredAbsorbances.subMap(getParams().getMinWL(), getParams().getMaxWL());
		// abs254 and abs350 are read from the unclipped absorbance map, so they are set even when
		// 254 or 350 lies outside the processing range; the closest wavelength is found first and
		// ceilingEntry then returns that key's entry.
		Double abs254Key = ISUSUtils.getClosestWavelength(254.0, (NavigableMap<Double, Double>) allTotalMeasuredAbsorbances);
		this.abs254 = ((NavigableMap<Double, Double>) allTotalMeasuredAbsorbances).ceilingEntry(abs254Key).getValue();
		Double abs350Key = ISUSUtils.getClosestWavelength(350.0, (NavigableMap<Double, Double>) allTotalMeasuredAbsorbances);
		this.abs350 = ((NavigableMap<Double, Double>) allTotalMeasuredAbsorbances).ceilingEntry(abs350Key).getValue();
		// The temperature absorbance at each calibration wavelength, for the temperature at this time.
		SortedMap<Double, Double> tempAbsorbance = new TreeMap<Double, Double>();
		// The temperature is matched to this sample's timestamp.
		Double temperature = temperatureService.getMeasurement(dateTime, false);
		// Keys come from calFileNitrate, so the temperature term exists only at calibration
		// wavelengths.
		for (Double wl : calFileNitrate.keySet()) {
			tempAbsorbance.put(wl, tempAbsorbanceContribution(temperature, wl));
		}
		SortedMap<Double, Double> remainingMeasuredAbsorbance = SharedUtils.subtractMap(totalMeasuredAbsorbance, tempAbsorbance);
		CalibrationContributionMatrix coefficientMatrix;
		RealMatrix absorbance;
		if (thresholdViolators.isEmpty()) {
			coefficientMatrix = new CalibrationContributionMatrix(calFileNitrate, tempAbsorbance, getParams().getBaseLineOrder());
			absorbance = createMatrix(remainingMeasuredAbsorbance);
		}
		else {
			// Each flagged wavelength is dropped from the calibration, temperature and absorbance
			// maps alike, so the coefficient matrix and the absorbance column are built over the
			// same wavelengths.
			for (Double wl : thresholdViolators) {
				calFileNitrate.remove(wl);
				calFileSW.remove(wl);
				tempAbsorbance.remove(wl);
				remainingMeasuredAbsorbance.remove(wl); 
			}
			coefficientMatrix = new CalibrationContributionMatrix(calFileNitrate, tempAbsorbance,
					getParams().getBaseLineOrder());
			absorbance = createMatrix(remainingMeasuredAbsorbance);
		}
		// The listener receives absorbance with the temperature term already removed and flagged
		// wavelengths dropped.
		if (this.speciesAbsorbanceListener != null) {
			this.speciesAbsorbanceListener.pushAbsorptionComponents(
					dateTime, absorbance);
		}
		RealMatrix nitrateMatrix = coefficientMatrix.multiply(absorbance);
		printMatrix("Result ", nitrateMatrix);
		totalProcessed++;
		result[0] = nitrateMatrix;
		result[1] = totalAbsorbance;
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	protected double tempAbsorbanceContribution(final Double T,
			final Double wavelength) {
		// At T = 20 and wavelength 220: (1.15 + 0.0284*20) = 1.718, (-0.31 + 0.001222*20)*10 =
		// -2.8556, and 1.718*exp(-2.8556) ≈ 0.0988; at 210 the exponent is 0 and the result is
		// 1.718.
		double wlDifference = wavelength-210d;
		return (A + (B * T)) * Math.exp((C + (D*T))*wlDifference);
	}

}
