/*
 * Computes nitrate concentration for a timestamped light spectrum after taking out an absorbance
 * share modeled from temperature and salinity. calculateNitrate looks up salinity and temperature
 * for the sample time and records both in the history maps. It turns the light into absorbance
 * with the inherited processLightData and subtracts the temperature/salinity absorbance. It then
 * multiplies the remainder by a CalibrationContributionMatrix built from the nitrate calibration,
 * giving concentrations, fitted absorbance and RMSe. Wavelengths flagged in thresholdViolators
 * make it build a reduced matrix for that sample only, and the flags are cleared at the end of
 * every call.
 */
package com.lorremex.isus.processing;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.data.MeasurementLookupService;
import com.lorremex.shared.settings.BaseLineOrder;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.RealMatrix;

public class TempSalinityNitrateProcessor extends TempNitrateProcessor {
    /**
     * Built once from the full nitrate calibration range and reused for every sample that has no
     * flagged wavelengths, so those samples avoid rebuilding the matrix.
     */
    private final CalibrationContributionMatrix fullResult;
    /** Salinity Lookup Service to the last known salinity value **/
    private final MeasurementLookupService salinityService;

    /** The  Temp./Salinity calculated absorbances at the wavelength values specified in the calibration file **/
    private SortedMap<Double, Double> tempSalAbsorbance;

    /**
     * The constructor always overwrites this default with its argument, and the dispatcher
     * switches on it for every sample.
     */
    private AbsorbanceCalcMethod calcMethod = AbsorbanceCalcMethod.KEN_JOHNSON;

    /**
     * Keyed by sample time, with one entry added per calculateNitrate call where both lookups
     * return a value; the getter hands out this same map rather than a copy.
     */
    private final SortedMap<Date, Double> salinityData;
    private final SortedMap<Date, Double> temperatureData;

    /**
     * The reference temperature the KEN_JOHNSON method divides by, so the correction is 1 when the
     * sample temperature equals it.
     */
    private Double calTemp = 0.0d;
    
    /**
     * Creates an instance of {@link TempSalinityNitrateProcessor}
     * @param temperatureService The temperature service for getting temperature lookups
     * @param salinityService The salinity service for getting salinity lookups
     * @param darkService The dark service for getting the corresponding dark measurement
     * @param calBean The calibration file {@link CalibrateBean}
     * @param processingParams The nitrate processing parameters
     * @param calcMethod The method used to calculate the temp/salinity absorbance
     */
    public TempSalinityNitrateProcessor(final MeasurementLookupService temperatureService,
            final MeasurementLookupService salinityService, final MeasurementLookupService darkService,
            final CalibrateBean calBean, final NitrateProcessingParams processingParams,
            final AbsorbanceCalcMethod calcMethod) {
        super(temperatureService, darkService, calBean, processingParams);
        this.salinityService = salinityService;

        this.calcMethod = calcMethod;
        
        // Read once here, so every sample uses the calibration temperature that was current when
        // the processor was built.
        calTemp = calBean.getCalTemp();
        
        final SortedMap<Double, Double> salinitySpecies = getSalinitySpecies(calBean);
        if (salinitySpecies != null) {
            // subMap keeps keys from minWL inclusive up to maxWL exclusive; with minWL 217 and
            // maxWL 240, a key of 240 is dropped. calFileSW is only assigned here when the
            // calibration has salinity species.
            calFileSW = salinitySpecies.subMap(processingParams.getMinWL(), processingParams.getMaxWL());
        }

        // calibration file data
        calFileNitrate = calBean.getSpeciesValueMap("NO3").subMap(processingParams.getMinWL(), processingParams.getMaxWL());

        // Create the full result matrix
        fullResult = new CalibrationContributionMatrix(calFileNitrate, processingParams.getBaseLineOrder());

        temperatureData = new TreeMap<>();
        salinityData = new TreeMap<>();
    }

    public SortedMap<Date, Double> getSalinityData() {
        return salinityData;
    }

    public SortedMap<Date, Double> getTemperatureData()  {
        return temperatureData;
    }

    /**
     * Indices 0, 1 and 2 are the column labels offered for this processor's absorbance components.
     */
    @Override
    public Map<Integer, String> getMatrixHeaders() {
        final Map<Integer, String> absSpecies = new HashMap<>();
        int index = 0;
        absSpecies.put(index++, "Baseline");
        absSpecies.put(index++, "Temp/Salinity");
        absSpecies.put(index++, "Nitrate");
        return absSpecies;
    }

    /**
     * Stores the value in the same service that calculateNitrate queries by timestamp, so it is
     * available for samples at or after this time as that service allows.
     */
    public void addSalinityMeasurement(final Date timeStamp, final Double salinity) {
        salinityService.addMeasurement(timeStamp, salinity);
    }

    /**
     * Returns {nitrate matrix, fitted absorbance, RMSe}. If either lookup is null the result is
     * {null, null, NaN} and the sample is still counted. If too few unflagged wavelengths remain
     * it is {null, null, null} and the sample is not counted.
     */
    @Override
    public Object[] calculateNitrate(final Date dateTime, final SortedMap<Double, Long> lightData, final double intFactor) throws SharedCoreException {
        Object[] result = new Object[] { null, null, null};

        RealMatrix nitrateMatrix = null;
        RealMatrix fittedAbsorbance = null;
        Double absRMSe = Double.NaN;

        SortedMap<Double, Double> allTotalMeasuredAbsorbances;
        SortedMap<Double, Double> totalMeasuredAbsorbance;

        final Double salinity = salinityService.getMeasurement(dateTime, false);
        final Double temperature = temperatureService.getMeasurement(dateTime, false);
        if (salinity != null && temperature != null) {
            salinityData.put(dateTime, salinity);
            temperatureData.put(dateTime, temperature);
            allTotalMeasuredAbsorbances = processLightData(dateTime, lightData, intFactor);
            // This is a view of the full map, so removing flagged wavelengths from it later also
            // deletes them from allTotalMeasuredAbsorbances.
            totalMeasuredAbsorbance = allTotalMeasuredAbsorbances.subMap(getParams().getMinWL(), getParams().getMaxWL());

            // Populate abs254 and abs350
            final Double abs254Key = ISUSUtils.getClosestWavelength(254d, (NavigableMap) allTotalMeasuredAbsorbances);
            abs254 = (Double) ((NavigableMap) allTotalMeasuredAbsorbances).ceilingEntry(abs254Key).getValue();
            final Double abs350Key = ISUSUtils.getClosestWavelength(350d, (NavigableMap) allTotalMeasuredAbsorbances);
            abs350 = (Double) ((NavigableMap) allTotalMeasuredAbsorbances).ceilingEntry(abs350Key).getValue();

            // The chosen calculation also assigns the tempSalAbsorbance field, so the field and
            // this return value are the same map.
            tempSalAbsorbance = calcualteTempSalinityAbsorbance(calTemp, temperature, salinity, calFileSW);

            // remaining - subtract the temp/salinity
            final SortedMap<Double, Double> remainingMeasuredAbsorbance = SharedUtils.subtractMap(totalMeasuredAbsorbance, tempSalAbsorbance);

            // When no wavelength is flagged, the precomputed fullResult covers exactly the
            // wavelengths in remainingMeasuredAbsorbance.
            if (thresholdViolators.isEmpty()) {
                final RealMatrix measuredAbsorbance = createMatrix(remainingMeasuredAbsorbance);
                // Each row of nitrateMatrix is the fitted coefficient for one column of the
                // calibration matrix. createAbsorbanceMatrix relies on that when it pairs column i
                // with row i.
                nitrateMatrix = fullResult.multiply(measuredAbsorbance);
                fittedAbsorbance = calculateFittedAbsorbance(fullResult, nitrateMatrix);
                absRMSe = calculateRMSe(fittedAbsorbance, measuredAbsorbance);

                if (speciesAbsorbanceListener != null) {
                    final RealMatrix matrix = createAbsorbanceMatrix(totalMeasuredAbsorbance, tempSalAbsorbance, fullResult, nitrateMatrix, getParams().getBaseLineOrder());
                    speciesAbsorbanceListener.pushAbsorptionComponents(dateTime, matrix);
                }

                printMatrix("Result ", nitrateMatrix);
            } else {
                // trim the known list of bad wavelengths from operations
                // done for the resulting calculation but allow it to be done
                // for other computations

                final SortedMap<Double, Double> calFileNitrateCopy = new TreeMap<>(calFileNitrate);
                // Copies keep calFileNitrate and the per-sample maps intact for the next sample,
                // while the same wavelengths are removed from all four maps so their sizes stay
                // equal.
                final SortedMap<Double, Double> tempSalAbsorbanceCopy = new TreeMap<>(tempSalAbsorbance);
                final SortedMap<Double, Double> remainingMeasuredAbsorbanceCopy = new TreeMap<>(remainingMeasuredAbsorbance);
                for (final Double wl : thresholdViolators) {
                    calFileNitrateCopy.remove(wl);
                    remainingMeasuredAbsorbanceCopy.remove(wl);
                    totalMeasuredAbsorbance.remove(wl);
                    tempSalAbsorbanceCopy.remove(wl);
                }

                // check to ensure reduced wavelength range is large enough to
                // subtract out baseline
                int minSize = 1 + 2 + getParams().getBaseLineOrder().getIntValue() + 1;
                // With a baseline order value of 1, minSize is 1+2+1+1 = 5 plus 5 = 10. The fit
                // then needs at least 11 remaining wavelengths, and 11 is the required count
                // reported in the warning.
                minSize += 1 + 4; // extra buffer of 5 over the minimum
                if (calFileNitrateCopy.keySet().size() <= minSize) {
                    final Object[] evtParams = new Object[3];
                    evtParams[0] = dateFormat.format(dateTime);
                    evtParams[1] = minSize + 1;
                    evtParams[2] = calFileNitrateCopy.keySet().size();
                    EventLog.instance().warn(ISUSLogMessage.M2005, "NitrateModule", evtParams);

                    if (speciesAbsorbanceListener != null) {
                        RealMatrix matrix = null;
                        // A null matrix is still pushed, so the listener receives an entry for
                        // this timestamp even when no fit was made.
                        speciesAbsorbanceListener.pushAbsorptionComponents(dateTime, matrix);
                    }

                    // Flags must be cleared before this early return, or they would carry over and
                    // trim the next sample's wavelengths.
                    thresholdViolators.clear();
                    return result;
                }
                // compute the partial matrix
                // note we want to save the full matrix too
                final CalibrationContributionMatrix partialResult = new CalibrationContributionMatrix(calFileNitrateCopy, getParams().getBaseLineOrder());

                final RealMatrix measuredAbsorbance = createMatrix(remainingMeasuredAbsorbanceCopy);
                // A fresh matrix is built from the reduced calibration, so its rows match the
                // wavelengths left in remainingMeasuredAbsorbanceCopy.
                nitrateMatrix = partialResult.multiply(measuredAbsorbance);

                fittedAbsorbance = calculateFittedAbsorbance(partialResult, nitrateMatrix);
                absRMSe = calculateRMSe(fittedAbsorbance, measuredAbsorbance);

                if (speciesAbsorbanceListener != null) {
                    final RealMatrix matrix = createAbsorbanceMatrix(totalMeasuredAbsorbance, tempSalAbsorbanceCopy, partialResult, nitrateMatrix, getParams().getBaseLineOrder());
                    speciesAbsorbanceListener.pushAbsorptionComponents(dateTime, matrix);
                }

                printMatrix("Result ", nitrateMatrix);
            }
        }
        
        // Flags apply to one sample only. Clearing them here lets the next call use fullResult
        // again unless new flags are set.
        thresholdViolators.clear();
        totalProcessed++;
        
        result[0] = nitrateMatrix;
        result[1] = fittedAbsorbance;
        result[2] = absRMSe;
        
        return result;
    }

    /**
     * Builds one row per wavelength: column 0 the wavelength, then species contributions, the
     * supplied temp/salinity column, and a last column summing all baseline terms. With 4 columns
     * in M and a baseline order value of 2, the result has 4 columns: M column 0 times coefficient
     * 0 goes to column 1, column 2 gets the temp/salinity values, and M columns 2 and 3 are summed
     * into column 3.
     */
    private RealMatrix createAbsorbanceMatrix(final SortedMap<Double, Double> totalMeasuredAbsorbance, final SortedMap<Double, Double> tempSalAbsorbance, final CalibrationContributionMatrix conc, final RealMatrix result, final BaseLineOrder order) {
        final RealMatrix matrix = conc.getM();
        final int numberOfSpecies = matrix.getColumnDimension() - order.getIntValue() + 1;
        // Every column set below must have exactly totalMeasuredAbsorbance.size() entries, so the
        // temp/salinity map and the rows of M must cover the same wavelengths.
        final RealMatrix results = new Array2DRowRealMatrix(totalMeasuredAbsorbance.size(), numberOfSpecies + 1);

        int index = 0;

        final Double[] wavelengths = totalMeasuredAbsorbance.keySet().toArray(new Double[0]);
        results.setColumn(index++, ArrayUtils.toPrimitive(wavelengths));

        printMatrix("Conc Matrix :", matrix);

        for (int i = 0; i < matrix.getColumnDimension(); i++) {
            final RealMatrix columnMatrix = matrix.getColumnMatrix(i);
            final RealMatrix newMatrix = columnMatrix.multiply(result.getRowMatrix(i));
            // The last baseline-order columns are accumulated into the final column, which starts
            // at zero in a new Array2DRowRealMatrix.
            if (i > matrix.getColumnDimension() - order.getIntValue() - 1) {
                final RealMatrix baseLineColumn = newMatrix.add(results.getColumnMatrix(results.getColumnDimension() - 1));
                results.setColumn(results.getColumnDimension() - 1, baseLineColumn.getColumn(0));
            } else if (i == matrix.getColumnDimension() - order.getIntValue() - 1) {
                final Double[] tempSalAbs = tempSalAbsorbance.values().toArray(new Double[0]);
                results.setColumn(index++, ArrayUtils.toPrimitive(tempSalAbs));
            } else {
                results.setColumn(index++, newMatrix.getColumn(0));
            }
        }

        printMatrix("Results :", results);
        return results;
    }

    /**
     * Uses only the keys of values. The absorbance is S times a Gaussian in wavelength times the
     * temperature-contribution ratio between T and 0. With TEST at 0 the first factor reduces to
     * S*28.2334*exp(-(wl-158.117)^2/383.016), so at wl 158.117 it is S*28.2334.
     */
    private SortedMap<Double, Double> calcualteTempSalinityAbsorbance(final Double T, final Double S, final SortedMap<Double, Double> values) {
        tempSalAbsorbance = new TreeMap<>();

        for (final Double wavelength : values.keySet()) {
            final Double TEST = 0.0d;
            final Double firstTerm = S * 28.2334 * Math.exp(-0.164962*TEST) * Math.exp(-Math.pow(wavelength - 158.117 - 1.13159*TEST, 2) / (383.016 - 6.42729*TEST));
            final Double secondTerm = tempAbsorbanceContribution(T, wavelength) / tempAbsorbanceContribution(TEST, wavelength);
            final Double result = firstTerm * secondTerm;
            tempSalAbsorbance.put(wavelength, result);
        }
        
        return tempSalAbsorbance;
    }

    /**
     * Absorbance is salinity times the calibration coefficient times the ratio of the temperature
     * contribution at the sample temperature to that at calTemp. With salinity 35, a coefficient
     * of 0.002 and sampleTemp equal to calTemp, the result is 35*0.002*1 = 0.07.
     */
    private SortedMap<Double, Double> calcualteTempSalinityAbsorbanceKJ(final Double calTemp, final Double sampleTemp, final Double salinity, final SortedMap<Double, Double> values) {
        EventLog.instance().trace("CalTemp:" + calTemp + " SampleTemp:" + sampleTemp + " Salinity:" + salinity, "NitrateLib");

        tempSalAbsorbance = new TreeMap<>();

        for (final Map.Entry<Double, Double> entry : values.entrySet()) {
            final Double wavelength = entry.getKey();
            final Double coeff = entry.getValue();
            final Double firstTerm = salinity * coeff;
            final Double secondTerm = tempAbsorbanceContribution(sampleTemp, wavelength) / tempAbsorbanceContribution(calTemp, wavelength);
            final Double result = firstTerm * secondTerm;
            tempSalAbsorbance.put(wavelength, result);
        }
        
        return tempSalAbsorbance;
    }

    /**
     * Ignores calTemp and the map values. Each key gives salinity times calcLorremexExtCoeff
     * evaluated directly at the sample temperature.
     */
    private SortedMap<Double, Double> calcualteTempSalinityAbsorbance_A_SWA_1(final Double calTemp, final Double sampleTemp, final Double salinity, final SortedMap<Double, Double> values) {
        tempSalAbsorbance = new TreeMap<>();

        for (final Double wavelength : values.keySet()) {
            final Double result = salinity * calcLorremexExtCoeff(wavelength, sampleTemp);
            tempSalAbsorbance.put(wavelength, result);
        }
        
        return tempSalAbsorbance;
    }

    /**
     * Evaluates the coefficient at T_TEST and then scales it by the temperature-contribution ratio
     * between sampleTemp and T_TEST. When sampleTemp equals T_TEST this matches the _1 variant at
     * that temperature.
     */
    private SortedMap<Double, Double> calcualteTempSalinityAbsorbance_A_SWA_2(final Double T_TEST, final Double calTemp, final Double sampleTemp, final Double salinity, final SortedMap<Double, Double> values) {
        tempSalAbsorbance = new TreeMap<>();

        for (final Double wavelength : values.keySet()) {
            final Double firstTerm = salinity * calcLorremexExtCoeff(wavelength, T_TEST);
            final Double secondTerm = tempAbsorbanceContribution(sampleTemp, wavelength) / tempAbsorbanceContribution(T_TEST, wavelength);
            final Double result = firstTerm * secondTerm;
            tempSalAbsorbance.put(wavelength, result);
        }
        
        return tempSalAbsorbance;
    }

    private SortedMap<Double, Double> calcualteTempSalinityAbsorbance(final Double calTemp, final Double sampleTemp, final Double salinity, final SortedMap<Double, Double> values) {
        // Only KEN_JOHNSON and LORREMEX produce a map; any other method yields null. LORREMEX
        // does not use calTemp.
        switch (calcMethod) {
            case KEN_JOHNSON:
                return calcualteTempSalinityAbsorbanceKJ(calTemp, sampleTemp, salinity, values);
            case LORREMEX:
                return calcualteTempSalinityAbsorbance(sampleTemp, salinity, values);
        }
        return null;
    }

    /**
     * Computes exp(C0+C1*temp - ((wavelength-(L0+L1*temp))/(S0+S1*temp))^2), a Gaussian whose
     * height, center and width shift linearly with temperature. At temp 0 and wavelength 172.88
     * the squared term is 0, so the result is exp(1.14728).
     */
    private Double calcLorremexExtCoeff(final Double wavelength, final Double temp) {
        final Double C0 =  1.14728d;
        final Double C1 = -0.0563405d;
        final Double L0 = 172.88d;
        final Double L1 = 0.391586d;
        final Double S0 = 16.8451d;
        final Double S1 = -0.0417979d;

        final Double firstTerm = C0 + C1*temp;
        final Double topTerm = wavelength - (L0 + L1*temp);
        final Double bottomTerm = S0 + S1*temp;
        final Double result = Math.exp(firstTerm - Math.pow(topTerm / bottomTerm, 2));

        return result;
    }

}
