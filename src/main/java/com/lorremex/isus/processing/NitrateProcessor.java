package com.lorremex.isus.processing;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.data.MeasurementLookupService;
import com.lorremex.shared.settings.BaseLineOrder;
import com.lorremex.shared.util.SharedCoreException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.analysis.solvers.BisectionSolver;
import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.log4j.Level;

/**
 * NitrateProcessor.
 *
 * This class calculates Nitrate from light data by fitting the measured
 * absorbance against the calibration spectra.
 * 
 */


public class NitrateProcessor {
	
	

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static final double FW_MAX_WLEN_LOWER_LIMIT = 235; //Fresh water, the maximum wave length lower limit
	
	private static final double INTERVAL_OFFSET = 50.0d;
	
	private static final int MAX_EVALS = 100; //maximum function calls in the bisection solver

	
	protected MeasurementLookupService darkService;
	
	private final NitrateProcessingParams params; //Processing params

	private boolean isFreshWater = false; //Whether it is fresh water

	protected ProcessedNitrateResultsListener speciesAbsorbanceListener; //Listener that gets the result of the processing, species and absorbance

	private CalibrationContributionMatrix fullResult;

	private final SortedMap<Double, Double> referenceSpectrum; // base reference spectrum

	private final SortedMap<Double, Double> no3ExtCoeff; //nitrate extinction coeffient

	protected SortedMap<Double, Double> calFileNitrate; //calibration file nitrate
	protected SortedMap<Double, Double> calFileSW;      //calibration file salinity spectrum product
	private SortedMap<Double, Double> calFileSWT;       //calibration file salinity temperature spectrum product
	
	protected Collection<Double> thresholdViolators = new ArrayList<Double>();  //wavelengths whose absorbance exceeds the threshold

	protected SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_PATTERN); //date format
	
	private Set<Double> absorbanceSpectrum;  //absorbance spectrum, wavelengths within the threshold
	
	private final BaseLineOrder order; //base line order

	/**
	 * Passed to the high-nitrate correction together with correctFactor.
	 */
	private Double concNitrate = 0D; //Cal Nitrate, used in high nitrate correction 

	private Double correctFactor = 0D; //Correct factor for high nitrate correction
	
	

	//  Absorbance values retrieved during initial nitrate processing (used
	//  to populate extra fields in output message)
	protected Double abs350;
	protected Double abs254;
	
	

	private boolean salinityTempSpeciesContainsData;
	
	

	protected long totalProcessed; //total processed

	/**
	 * Constructs a new <code>NitrateProcessor</code> for a specific
	 * MeasurementLookupService.
	 * 
	 * @param darkService
	 *            The MeasurementLookupService to use to determine dark value.
	 * @param calBean
	 *            A {@link CalibrateBean} containing calibration file values.
	 * @param params
	 *            The processing parameters for this processor.
	 * @param isFreshWater
	 *            Whether it is fresh water			
	 */
	
	public NitrateProcessor(MeasurementLookupService darkService, CalibrateBean calBean, NitrateProcessingParams params, boolean isFreshWater) {
		// Calibration maps are taken as subMap views covering minWL inclusive to maxWL exclusive.
		this.darkService = darkService;		
		this.params = params;
		this.isFreshWater = isFreshWater;
		
		this.order = params.getBaseLineOrder(); //gets base line order
		
		this.concNitrate = calBean.getNO3Conc();//variable needed for high nitrate correction methods
		this.correctFactor = calBean.getHighNO3Correct();
		this.referenceSpectrum = calBean.getBaseReferenceSpectrum();
		this.no3ExtCoeff = calBean.getSpeciesValueMap("NO3");
		this.calFileNitrate = no3ExtCoeff.subMap(params.getMinWL(), params.getMaxWL());
		
		if (!isFreshWater) {
			// Looks up the "SWA" name first and falls back to "ASW".
			SortedMap<Double, Double> salinitySpecies = getSalinitySpecies(calBean);
			
			SortedMap<Double, Double> salinityTempSpecies = calBean.getSpeciesValueMap("T*ASW");
			if (salinityTempSpecies == null) {
				// Fall back to the TSWA species
				salinityTempSpecies = calBean.getSpeciesValueMap("TSWA");
			}
			
			// The decision rests on whether the species holds data, not just on whether the map
			// exists. The three-species matrix is built only when the salinity species is also
			// present.
			salinityTempSpeciesContainsData = calBean.containsData(salinityTempSpecies);
			if (salinityTempSpeciesContainsData) {
				calFileSWT = salinityTempSpecies.subMap(params.getMinWL(), params.getMaxWL());
				if (salinitySpecies != null) {
					this.calFileSW = salinitySpecies.subMap(params.getMinWL(), params.getMaxWL());
					fullResult = new CalibrationContributionMatrix(calFileNitrate, calFileSW, calFileSWT, order);
				}
			} else if (salinitySpecies != null){
				this.calFileSW = salinitySpecies.subMap(params.getMinWL(), params.getMaxWL());
				fullResult = new CalibrationContributionMatrix(calFileNitrate, calFileSW, order);
			} else {
				fullResult = new CalibrationContributionMatrix(calFileNitrate, order);
			}
		} else {
			fullResult = new CalibrationContributionMatrix(calFileNitrate, order); // for fresh water
		}
		totalProcessed = 0;
	}
	

	


	/**
	 * Constructs a new <code>NitrateProcessor</code> for a specific
	 * MeasurementLookupService.
	 * 
	 * This is the fresh water constructor
	 * 
	 * @param darkService
	 *            The MeasurementLookupService to use to determine dark value.
	 * @param processParams
	 *            The processing parameters for this processor.
	 * @param refSpectrum
	 *            The base reference spectrum
	 * @param no3ExtCoeff
	 *            The nitrate extinction coeffient
	 */
	public NitrateProcessor(final MeasurementLookupService darkService,
			final NitrateProcessingParams processParams,
			final SortedMap<Double, Double> refSpectrum,
			final SortedMap<Double, Double> no3ExtCoeff) {
		this.darkService = darkService;		
		this.params = processParams;
		this.referenceSpectrum = refSpectrum;
		this.no3ExtCoeff = no3ExtCoeff;

		this.order = params.getBaseLineOrder(); //gets the base line order

		this.isFreshWater = true;
		
		this.calFileNitrate = no3ExtCoeff.subMap(params.getMinWL(), params.getMaxWL());
		fullResult = new CalibrationContributionMatrix(calFileNitrate, order);
	}

	/**
	 * Returns the full parameters for this processing.
	 * 
	 * @return The {@link NitrateProcessingParams}.
	 */
	public NitrateProcessingParams getParams() {
		return params;
	}

	/**
	 * Gets the absorbance spectrum for this processing.
	 * 
	 * @return A Set<Double> of wavelengths.
	 */
	public Set<Double> getAbsorbanceSpectrum() {
		return absorbanceSpectrum;
	}

	/**
	 * Gets the nitrate extinction coeffient for the min and max wavelengths
	 * 
	 * @return A Sorted Map<Double, Double> of wavelengths.
	 */
	public SortedMap<Double, Double> getCalFileNitrate() {
		return calFileNitrate;
	}

	/**
	 * Gets whether this is a fresh water processing.
	 * 
	 * @return whether it is fresh water
	 */
	public boolean isFreshWater() {
		return isFreshWater;
	}
	
	/**
	 * Resets total processed measurements
	 */
	public void resetTotalProcessed() {
		totalProcessed = 0;
	}

	/**
	 * Returns total processed measurements
	 * 
	 * @return the total number of measurements processed
	 */
	public long getTotalProcessed() {
		return totalProcessed;
	}

	/**
	 * Sets the species absorbance listener
	 * 
	 * @param speciesAbsorbanceListener the species absorbance listener
	 */
	public void setSpeciesAbsorbanceListener(ProcessedNitrateResultsListener speciesAbsorbanceListener) {
		this.speciesAbsorbanceListener = speciesAbsorbanceListener;
	}

	/**
	 * Get the matrix header map of absorption components
	 * 
	 * @return the absorption headers, baseline first followed by the species
	 */
	public Map<Integer, String> getMatrixHeaders() {
		Map<Integer, String> absSpecies = new HashMap<Integer, String>();

		int index = 0;
		absSpecies.put(index++, "BaseLine");
		Map<Integer, String> headers = fullResult.getHeader();
		// Headers are read in descending index order down to 0. For example, 5 headers with a
		// baseline order of 1 give indices 2, 1, 0 after "BaseLine", and higher indices are left
		// out.
		int numberHeaders = headers.size() - this.order.getIntValue() - 2;
		for (int i = numberHeaders; i >= 0; i--) {
			absSpecies.put(index, headers.get(i));
			index++;
		}
		return absSpecies;
	}

	/**
	 * Returns the salinity species
	 * 
	 * @param calibrateBean
	 * @return salinity species
	 */
	protected final SortedMap<Double, Double> getSalinitySpecies(CalibrateBean calibrateBean) {
		SortedMap<Double, Double> salinitySpecies = calibrateBean.getSpeciesValueMap("SWA");
		// Some cal files use SWA, others ASW
		if (salinitySpecies == null) {
			salinitySpecies = calibrateBean.getSpeciesValueMap("ASW");
		} 
		return salinitySpecies;
	}

	/**
	 * Makes the processor object reusable
	 */
	public void reset() {
		thresholdViolators.clear();
	}


	/**
	 * Calculates the root mean square error
	 * 
	 * @Return RMSe value
	 */
	protected Double calculateRMSe(RealMatrix fittedAbsorbance, RealMatrix measuredAbsorbance) {
		Double absRMSe = 0D;
		double[] absFitted = fittedAbsorbance.getColumn(0);
		double[] absMeasured = measuredAbsorbance.getColumn(0);
		for (int i = 0; i < absFitted.length; i++) {
			absRMSe += Math.pow(absFitted[i] - absMeasured[i], 2);
		}
		// An empty column gives 0/0, which is NaN.
		absRMSe = Math.sqrt(absRMSe / absFitted.length);
		return absRMSe;
	}

	/**
	 * Get the minimum wave length
	 * 
	 * @param no3Absorbance is the nitrate absorbance map
	 * @return minimum wavelength 
	 * 
	 */
	private double getMinimumWaveLength(SortedMap<Double, Double> no3Absorbance) {
		// Scans wavelengths in ascending order and returns the first one below the limit whose
		// absorbance is within MAX_ABS_THRESHOLD. It returns the limit itself if none qualifies,
		// or if the first key is already at or above it.
		double w = FW_MAX_WLEN_LOWER_LIMIT;
		for (Entry<Double, Double> entry : no3Absorbance.entrySet()) {
			double wlen = entry.getKey();
			if ( wlen < FW_MAX_WLEN_LOWER_LIMIT) {
				if (entry.getValue() <= NitrateProcessingParams.MAX_ABS_THRESHOLD) {
					w = wlen;
					break;
				}
			} else {
				break;
			}
		}
		return w;
	}
	

	protected static Double recalculateNitrate(double proNitrate, double calNitrate, double correctFactor) {
		HighNitrateCorrection function = new HighNitrateCorrection(proNitrate, calNitrate, correctFactor);
		// Brackets the corrected value around the uncorrected one. For example, proNitrate 20
		// gives the interval -40 to 90. Callers pass only positive values, so the lower bound
		// stays below the upper.
		double lowerBound = (proNitrate/2) - INTERVAL_OFFSET;
		double upperBound = (proNitrate*2) + INTERVAL_OFFSET;
		BisectionSolver solver = new BisectionSolver();
		// The solver gives up after MAX_EVALS function evaluations.
		proNitrate = solver.solve(MAX_EVALS, function, lowerBound, upperBound);
		return proNitrate;
	}

	/**
	 * Calculates nitrate for any range in fresh water
	 * 
	 * @param dateTime
	 * @param lightData
	 * @param measuredAbsorbance
	 * @return nitrate value
	 */
	private Object[] calculateExpandedRangeNitrate(Date dateTime, SortedMap<Double, Long> lightData, SortedMap<Double, Double> measuredAbsorbance, double intFactor) throws SharedCoreException {
		final double minWLen = getMinimumWaveLength(measuredAbsorbance);
		// Keeps the width of the configured window but shifts its start. For example, with minWL
		// 217, maxWL 240 and a found minimum of 220, the window becomes 220 to 243.
		final double maxWLen = minWLen + params.getMaxWL() - params.getMinWL();

		// These assignments replace the nominal window in calFileNitrate and fullResult, and the
		// new values persist after this call. The public calculateNitrate rebuilds them before
		// each fresh-water high-nitrate run.
		this.calFileNitrate = no3ExtCoeff.subMap(minWLen, maxWLen);
		this.absorbanceSpectrum = getCalFileNitrate().keySet();

		this.fullResult = new CalibrationContributionMatrix(calFileNitrate, order);

		// Passing false here prevents this call from re-entering the expanded-range path. Light
		// data and the dark value are processed again for the new window.
		Object[] result = calculateNitrate(dateTime, lightData, minWLen, maxWLen, intFactor, false);
		// A zero factor disables the correction. The fresh-water constructor never sets it, so its
		// processors never correct.
		if (this.correctFactor != 0D) {
			RealMatrix nitrateMatrix = (RealMatrix) result[0];
			if (nitrateMatrix != null) {
				Double proNitrate = nitrateMatrix.getColumn(0)[0];

				if (proNitrate > 0) {
					nitrateMatrix.setEntry(0, 0, recalculateNitrate(proNitrate, this.concNitrate, this.correctFactor));
				}
			}
		}

		return result;
	}

	/**
	 * Calculates nitrate, supporting high nitrate processing.
	 * 
	 * Method will parse light data, create necessary matrices, check for
	 * results, then return nitrate, absorbance, and rmse values in an object
	 * array.
	 * 
	 * @param dateTime
	 *            the date and time the light data was collected
	 * @param lightData
	 *            the light data collected by the DAC
	 * 
	 * @param doHighNitrate
	 *            boolean noting whether high nitrate processing is required
	 * 
	 * @param minWL
	 *            the minimum wavelength for the profile to process
	 * 
	 * @param maxWL
	 *            the maximum wavelength for the profile to process
	 * 
	 */
	private Object[] calculateNitrate(final Date dateTime, final SortedMap<Double, Long> lightData, final double minWL,
			final double maxWL, double intFactor,final boolean doHighNitrate) throws SharedCoreException {
		// Returned with all three entries null when too few wavelengths remain.
		Object[] result = { null, null, null }; // results containing Nitrate, Fitted absorbance, RMSe

        //Create the total measured absorbance for evaluating the expanded
        //range without compromising the expanded xrange absorbances
        SortedMap<Double, Double> allTotalMeasuredAbsorbances = processLightData(dateTime, lightData, intFactor);
        //Get the min-max wavelength range for processing
        SortedMap<Double, Double> totalMeasuredAbsorbance = allTotalMeasuredAbsorbances.subMap(minWL, maxWL);
		
		try {
			// retrieve absorbance values at 254 and 350 nm to populate
			// those fields for the IsusEvent record
			Double abs254Key = ISUSUtils.getClosestWavelength(254.00d, (NavigableMap<Double, Double>) allTotalMeasuredAbsorbances);
			abs254 = ((NavigableMap<Double, Double>) allTotalMeasuredAbsorbances).ceilingEntry(abs254Key).getValue();
			Double abs350Key = ISUSUtils.getClosestWavelength(350.00d, (NavigableMap<Double, Double>) allTotalMeasuredAbsorbances);
			abs350 = ((NavigableMap<Double, Double>) allTotalMeasuredAbsorbances).ceilingEntry(abs350Key).getValue();
		} catch (Exception genEx) {
			// If these values are unavailable, make a note of it in the
			// event log but allow the rest of the processing record
			// to proceed
			EventLog.instance().warn(ISUSLogMessage.M1001, "SharedLib", genEx);
		}
		
		RealMatrix nitrateMatrix, fittedAbsorbance;
		Double absRMSe;
		// The list is filled only when high-nitrate processing is off, so high-nitrate runs always
		// take the first branch.
		if (thresholdViolators.isEmpty()) {
			// set result to calculateExpandedRangeNitrate if isHighNitrate is
			// true, otherwise create full nitrate matrix
			if (isFreshWater && doHighNitrate) {
				result = calculateExpandedRangeNitrate(dateTime, lightData, totalMeasuredAbsorbance, intFactor);
				return result;
			} else {
				RealMatrix measuredAbsorbance = createMatrix(totalMeasuredAbsorbance);
				try {
					nitrateMatrix = fullResult.multiply(measuredAbsorbance);
					fittedAbsorbance = calculateFittedAbsorbance(fullResult, nitrateMatrix);
					
					// Calculate RMSe
					absRMSe = calculateRMSe(fittedAbsorbance, measuredAbsorbance);
					
					if (speciesAbsorbanceListener != null) {
						RealMatrix matrix = createAbsorbanceMatrix(totalMeasuredAbsorbance, fullResult, nitrateMatrix, this.order);
						speciesAbsorbanceListener.pushAbsorptionComponents(dateTime, matrix);
					}
				} catch (final DimensionMismatchException dmEx) {
	 				// Raised when the absorbance rows do not match the calibration matrix.
	 				throw new ISUSException(ISUSLogMessage.M2010, dmEx);
	 			} 
			}
			
		} else {
			// if thresholdViolators not empty, a new calculation matrix is
			// prepared removing the wavelengths being ignored
			final SortedMap<Double, Double> calFileNitrateCopy = new TreeMap<>(calFileNitrate);

			SortedMap<Double, Double> calFileSWCopy = new TreeMap<>();
			SortedMap<Double, Double> calFileSWTCopy = new TreeMap<>();
			if (calFileSW != null) {
				calFileSWCopy = new TreeMap<>(calFileSW);
			}
			if (calFileSWT != null) {
				calFileSWTCopy = new TreeMap<>(calFileSWT);
			}

			for (final Double wl : thresholdViolators) {
				totalMeasuredAbsorbance.remove(wl);
				calFileNitrateCopy.remove(wl);
				calFileSWCopy.remove(wl);
				calFileSWTCopy.remove(wl);
			}

			CalibrationContributionMatrix partialResult = null;
			if (!isFreshWater && salinityTempSpeciesContainsData) {
				// The minimum is the number of fitted columns plus a margin of 5. For example,
				// order 2 gives 11, so at least 12 wavelengths must remain. The log reports
				// minSize + 1 as the required count.
				int minSize = 3 + this.params.getBaseLineOrder().getIntValue() + 1; // minimum number of wavelengths needed for the fit
				minSize += 5; // add buffer
				if (calFileNitrateCopy.keySet().size() <= minSize) {
					// Not enough valid wavelengths to process nitrate!
					EventLog.instance().warn(ISUSLogMessage.M2005, "NitrateModule",
							new Object[] { dateFormat.format(dateTime), minSize + 1,calFileNitrateCopy.keySet().size() });

					if (speciesAbsorbanceListener != null) {
						RealMatrix matrix = null;
						// A null matrix is pushed so the listener still receives a record for this
						// timestamp.
						speciesAbsorbanceListener.pushAbsorptionComponents(dateTime, matrix);
					}
					// Cleared before the early return so the next measurement starts with no
					// carried-over violators.
					thresholdViolators.clear();
	
					return result;
				} 
				partialResult = new CalibrationContributionMatrix(calFileNitrateCopy, calFileSWCopy, calFileSWTCopy,
						params.getBaseLineOrder());
			} else {
				int minSize = 3 + this.params.getBaseLineOrder().getIntValue() + 1; // minimum number of wavelengths needed for the fit
				minSize += 5; // add buffer
				if (calFileNitrateCopy.keySet().size() <= minSize) {
					EventLog.instance().warn(ISUSLogMessage.M2005, "NitrateModule",
							new Object[] { dateFormat.format(dateTime), minSize + 1,calFileNitrateCopy.keySet().size() });

					if (speciesAbsorbanceListener != null) {
						RealMatrix matrix = null;
						speciesAbsorbanceListener.pushAbsorptionComponents(dateTime, matrix);
					}
					thresholdViolators.clear();

					return result;
				} 
				// Builds a nitrate-and-baseline matrix only.
				partialResult = new CalibrationContributionMatrix(calFileNitrateCopy, params.getBaseLineOrder());
			}
			RealMatrix measuredAbsorbance = createMatrix(totalMeasuredAbsorbance);
			
			// calculates nitrate first
			nitrateMatrix = partialResult.multiply(measuredAbsorbance);
			// calculates fitted absorbance
			fittedAbsorbance = calculateFittedAbsorbance(partialResult, nitrateMatrix);
			// calculates root-mean-square error
			absRMSe = calculateRMSe(fittedAbsorbance, measuredAbsorbance);
	
			// now send the species absorbance calculations to the newly formed
			// components
			if (speciesAbsorbanceListener != null) {
				RealMatrix matrix = createAbsorbanceMatrix(totalMeasuredAbsorbance, partialResult, nitrateMatrix, this.params.getBaseLineOrder());
				speciesAbsorbanceListener.pushAbsorptionComponents(dateTime, matrix);
			}
		}
		result[0] = nitrateMatrix;
		result[1] = fittedAbsorbance;
		result[2] = absRMSe;
		return result;
	}

	/**
	 * Performs the nitrate calculation and returns the results.
	 * 
	 * @param dateTime
	 *            The dateTime of the data.
	 * @param lightData
	 *            The SortedMap of light data as collected by the DAC.
	 * @return An Object array result containing Nitrate, Fitted absorbance,
	 *         RMSe respectively.
	 * @throws SharedCoreException
	 *             If something goes wrong.
	 */
	public Object[] calculateNitrate(final Date dateTime, final SortedMap<Double, Long> lightData, double intFactor)
			throws SharedCoreException {
		// Restores the configured window, because an earlier expanded-range run may have replaced
		// calFileNitrate and fullResult.
		if (isFreshWater && params.getIsHighNitrate()) {
			this.calFileNitrate = no3ExtCoeff.subMap(params.getMinWL(), params.getMaxWL());
			fullResult = new CalibrationContributionMatrix(calFileNitrate, order);
		}
		Object[] result = calculateNitrate(dateTime, lightData, params.getMinWL(), params.getMaxWL(), intFactor, params.getIsHighNitrate());
		// Counted even when the result holds only nulls.
		this.totalProcessed++;
		thresholdViolators.clear();
		return result;
	}

	public Double getAbs254() {
		return abs254;
	}
	
	public Double getAbs350() {
		return abs350;
	}
	
	
	private void setThresholdViolators(SortedMap<Double, Double> totalAbsorbance) {
		
		// A fresh set is built for every measurement.
		this.absorbanceSpectrum = new TreeSet<Double>();
		for (Entry<Double, Double> entry : totalAbsorbance.entrySet()) {
			Double wlen = entry.getKey();
			// only examine wavelengths inside the min/max wavelength range
			if (wlen > params.getMinWL() && wlen < params.getMaxWL()) {
				Double absAmount = entry.getValue();
				// check against the configured maximum absorbance threshold
				if (absAmount > params.getMaxAbsThreshold() || absAmount.isNaN()) {
					thresholdViolators.add(wlen);
					EventLog.instance().debug(
							"Removing " + wlen + " because of Absorbance.  " + absAmount + " > " + params.getMaxAbsThreshold(), "NitrateLib");
				} else {
					absorbanceSpectrum.add(wlen);
				}
			}
		}
	}

	/**
	 * Processes a single measurement.
	 * 
	 * @param dateTime
	 *            The dateTime of the data.
	 * @param lightData
	 *            The SortedMap of light data as collected by the DAC.
	 * @return The total absorbance for all wavelengths, keyed by wavelength.
	 * @throws SharedCoreException
	 *             If something goes wrong.
	 */
	
	
	protected SortedMap<Double, Double> processLightData(Date dateTime, final SortedMap<Double, Long> lightData, double intFactor) throws SharedCoreException { 
		// dark value at the time of the current measurement, else the nearest dark: a light frame
		// without its own dark average takes the dark frames' value
		Long darkvalue = darkService.getMeasurement(dateTime, false).longValue();
		
		SortedMap<Double, Double> totalAbsorbance = calculateMeasuredAbsorbance(lightData, darkvalue, intFactor); 
		
		// In high-nitrate mode no wavelengths are screened, and absorbanceSpectrum is not updated
		// here.
		if (!params.getIsHighNitrate()) {	
			setThresholdViolators(totalAbsorbance);
		} 
		
		return totalAbsorbance;
	}

	private SortedMap<Double, Double> calculateMeasuredAbsorbance(final SortedMap<Double, Long> lightData, Long darkValue, double intFactor)
			throws SharedCoreException {
		// calculate TOTAL absorbance for all wavelengths.
		final TotalAbsorbanceProcessor processor = new TotalAbsorbanceProcessor(referenceSpectrum);
		processor.setDarkValue(darkValue);
		SortedMap<Double, Double> totalAbsorbance = processor.calculateTotalAbsorbance(lightData, intFactor);
		return totalAbsorbance;
	}

	/**
	 * Creates a rows x 1 matrix
	 * 
	 * @param remainingMeasuredAbsorbance the absorbance values
	 * 
	 * @return the absorbance matrix
	 */
	protected RealMatrix createMatrix(final SortedMap<Double, Double> remainingMeasuredAbsorbance) {
		// Values come out in ascending wavelength order. This only lines up with the calibration
		// matrix rows if both cover the same wavelengths.
		final Double[] remainingMeasuredAbsorbanceColumn = remainingMeasuredAbsorbance.values().toArray(new Double[0]);
		final double[] nitrateAbsorbanceArray = ArrayUtils.toPrimitive(remainingMeasuredAbsorbanceColumn);
		RealMatrix absorbance = new Array2DRowRealMatrix(nitrateAbsorbanceArray.length, 1);// rows,cols
		absorbance.setColumn(0, nitrateAbsorbanceArray);
		return absorbance;
	}

	/**
	 * Calculates fitted absorbance
	 * 
	 * @param calibration the calibration contribution matrix  
	 * @param nitrate real matrix of nitrate
	 * 
	 * @return the fitted absorbance as a single column matrix
	 */
	protected RealMatrix calculateFittedAbsorbance(final CalibrationContributionMatrix calibration, final RealMatrix nitrate) {
		final RealMatrix matrix = calibration.getM();  //the calibration matrix
		final RealMatrix reCalc = matrix.multiply(nitrate); //spectrum size rows * col results matrix size

		// The double[] constructor yields an n x 1 column matrix.
		RealMatrix fittedAbsorbance = new Array2DRowRealMatrix(reCalc.getColumn(0));//column 0 of the recalculated absorbance
		return fittedAbsorbance;
	}

	
	private RealMatrix createAbsorbanceMatrix(final SortedMap<Double, Double> totalMeasuredAbsorbance, final CalibrationContributionMatrix conc, RealMatrix result, final BaseLineOrder order) {
		final RealMatrix matrix = conc.getM(); //the conc calibration matrix
		// Columns in the calibration matrix from index (columns - order - 1) onward are baseline
		// terms. The result holds the wavelengths, one column per species, and a final summed
		// baseline column. For example, 5 columns with order 1 give 3 species, baseline columns 3
		// and 4, and 5 result columns.
		int numberOfSpecies = matrix.getColumnDimension() - order.getIntValue(); //number of species not calculated from baseline order, a matrix row x col
		RealMatrix results = new Array2DRowRealMatrix(totalMeasuredAbsorbance.size(), numberOfSpecies + 1);//matrix row x col note: +1 for wavelengths
		int index = 0;
		//Put wavelengths first
		Double[] wavelengths = totalMeasuredAbsorbance.keySet().toArray(new Double[0]);
		results.setColumn(index++, ArrayUtils.toPrimitive(wavelengths)); //column 0 is the wavelengths
		printMatrix("Conc Matrix :", matrix);
		for (int i = 0; i < matrix.getColumnDimension(); i++) {
			final RealMatrix columnMatrix = matrix.getColumnMatrix(i); //row x 1 column matrix from the conc calibration matrix
			// The fit result is a single column, so row i is 1 x 1 and just scales column i.
			RealMatrix newMatrix = columnMatrix.multiply(result.getRowMatrix(i)); //column scaled by the fitted coefficient of this species
			//The baseline columns are summed into the last results column
			if (i >= matrix.getColumnDimension() - order.getIntValue() - 1) {
				// The last column starts at zero, so each baseline term accumulates into it.
				RealMatrix baseLineColumn = newMatrix.add(results.getColumnMatrix(results.getColumnDimension() - 1)); //add for every new spectrum size rows * 1 col 
				results.setColumn(results.getColumnDimension() - 1,	baseLineColumn.getColumn(0)); //update the last column with baseLineColumn matrix
			} else {
				results.setColumn(index++, newMatrix.getColumn(0));	//update the new results column with newMatrix
			}
		}
		printMatrix("Results :", results);
		return results;
	}

	/**
	 * 
	 * Print matrix
	 * @param string
	 * @param m
	 */
	public static void printMatrix(final String string, final RealMatrix m) {
		// Building the dump is skipped unless TRACE is enabled.
		if (EventLog.instance().isEnabledFor(Level.TRACE)) {
			StringBuilder sb = new StringBuilder(string);
			sb.append(" Rows:").append(m.getRowDimension()).append(",");
			sb.append(" Columns:").append(m.getColumnDimension());
			EventLog.instance().trace(sb.toString() + "\r\n" + printMatrix(m), "NitrateLib");
		}
	}

	
	private static String printMatrix(final RealMatrix allData) {
		int nRows = allData.getRowDimension();
		int nCols = allData.getColumnDimension();
		StringBuffer res = new StringBuffer();
		for (int i = 0; i < nRows; i++) {
			for (int j = 0; j < nCols; j++) {
				if (j > 0) {
					res.append(",");
				}
				res.append(allData.getEntry(i, j));
			}
			res.append("\r\n");
		}
		return res.toString();
	}
}
