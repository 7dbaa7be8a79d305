package com.lorremex.isus.processing;

import com.lorremex.isus.util.ISUSException;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements a helper class to assist in calculation
 * of total absorbance
 *
 */
public class TotalAbsorbanceProcessor {
    private static final int SATURATION_THRESHOLD = 0xFF80; // 0xFFFF - 127

    private final SortedMap<Double, Double> referenceMap;
    /**
     * The dark value defaults to 0, so no correction is applied until it is set. A null dark value
     * makes calculateTotalAbsorbance throw NullPointerException on unboxing.
     */
    private Long darkValue = 0l;

    public TotalAbsorbanceProcessor(final SortedMap<Double, Double> referenceMap) {
        this.referenceMap = referenceMap;
    }

    public Long getDarkValue() {
        return darkValue;
    }

    public void setDarkValue(final Long darkValue) {
        this.darkValue = darkValue;
    }

    /**
     * Calculate total absorbance for a sample; find the closest reference point
     * to the measured wavelength
     *
     * @param lightMap
     *            light values from the sample
     * @param intFactor
     *            the integration factor
     * @return absorbance values
     * @throws ISUSException
     */
    public SortedMap<Double, Double> calculateTotalAbsorbance(final SortedMap<Double, Long> lightMap, final double intFactor) throws ISUSException {
        final SortedMap<Double, Double> totalAbsorbance = new TreeMap<>();

        for (final Map.Entry<Double, Long> entry : lightMap.entrySet()) {
            final Double wavelength = entry.getKey();
            final Long lightValue = entry.getValue();

            // find the closest reference to the measurement; allow for
            // some error of up-to 0.01 nm
            Double referenceValue = referenceMap.get(wavelength);
            // Keys are matched exactly, first wavelength - 0.01 and then wavelength + 0.01. A
            // wavelength with no reference at any of the three keys is left out of the result.
            if (referenceValue == null) {
                referenceValue = referenceMap.get(wavelength - 0.01d);
            }
            if (referenceValue == null) {
                referenceValue = referenceMap.get(wavelength + 0.01d);
            }

            if (referenceValue != null) {
                final Double correctedValue = (double) (lightValue - getDarkValue());

                Double calculatedAbsorbance = 0d;
                // saturated or non-positive values give NaN
                if (lightValue > SATURATION_THRESHOLD || correctedValue <= 0 || referenceValue <= 0) {
                    calculatedAbsorbance = Double.NaN;
                } else {
                    // log10(ref / corrected) plus log10 of the integration factor
                    calculatedAbsorbance = Math.log10(referenceValue / correctedValue) + Math.log10(intFactor);
                }

                totalAbsorbance.put(wavelength, calculatedAbsorbance);
            }
        }

        return totalAbsorbance;
    }

    /**
     * <p>
     * Static helper method to calculate total absorbance data for a sample
     * given reference, light and dark values. The formula for total absorbance
     * is -LOG([SPECTRUM]INT 1/[SPECTRUM]INT 2) where INT1 is the sample levels
     * and INT2 is the reference levels. The dark is subtracted from the sample.
     * </p>
     *
     * @param referenceValues
     *            the reference values to use for the calculation
     * @param lightValues
     *            the sample values to use for the calculation
     * @param darkValues
     *            the sample dark or baseline values
     * @return map of absorbance values at wavelengths for which both reference
     *         and sample values existed
     * @throws ISUSException
     */
    public static SortedMap<Double, Double> calculateTotalAbsorbance(final SortedMap<Double, Long> referenceValues, final SortedMap<Double, Long> lightValues,
            final SortedMap<Double, Long> darkValues) throws ISUSException {
        final SortedMap<Double, Double> totalAbsorbance = new TreeMap<>();

        // iterate through the light values/reference values
        // and calculate absorbance for each wavelength
        for (final Map.Entry<Double, Long> entry : lightValues.entrySet()) {
            final Double wavelength = entry.getKey();
            final Long referenceValue = referenceValues.get(wavelength);

            if (referenceValue != null) {
                final Long lightValue = entry.getValue();
                // darkValues must have an entry for every wavelength present in both maps.
                // Otherwise unboxing null throws NullPointerException.
                final Long darkValue = darkValues.get(wavelength);

                final Double counts = lightValue - Double.valueOf(darkValue);
                // There is no saturation or sign check and no integration factor here. Zero counts
                // give +Infinity and negative counts give NaN.
                final Double calculatedAbsorbance = Math.log10(referenceValue / counts);

                totalAbsorbance.put(wavelength, calculatedAbsorbance);
            }
        }

        return totalAbsorbance;
    }

}
