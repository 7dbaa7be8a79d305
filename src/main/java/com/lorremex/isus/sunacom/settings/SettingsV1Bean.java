/*
 * Adds the water medium and the spectra averaging count to the shared settings and builds two
 * parallel TreeMaps for a settings report. getReportFields supplies the names and getReportValues
 * supplies the matching values under the same keys, 1 to 14. Both maps are filled by a counter
 * starting at 1, so the two methods must add entries in the same order; inserting a field in one
 * without the other shifts every later pairing. equals and hashCode extend the base versions with
 * the two added fields.
 */
package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.isus.util.ISUSUtils;

import java.util.TreeMap;

import org.apache.commons.lang3.Range;

public class SettingsV1Bean extends SettingsBean {
    
    private static final String KEY_WATER_MEDIUM = "WaterMedium";
    private static final String KEY_SPECTRA_IN_AVG = "SpectraInAvg";
    
    /**
     * Frame cycle counts allowed for this firmware generation, returned through
     * getFrameCycleAllowedRange.
     */
    private static final Range<Integer> FRAME_CYCLE_RANGE = Range.between(1, 10000);
    private static final Range<Double> AVERAGE_SPECTRA_RANGE = Range.between(0D, 255D);
    /**
     * The base class defaults of -5 and 100 fall inside these DAC bounds of -20 to 20 and 0 to
     * 2000.
     */
    public static final Range<Integer> NO3_DAC_MIN_RANGE = Range.between(-20, 20);
    public static final int DEF_AVERAGED_SPECTRA = 1;
    
    public static final Range<Integer> NO3_DAC_MAX_RANGE = Range.between(0, 2000);
    public static final int NO3_DAC_RANGE_MIN = 10;
    
    // Instrument Settings Stored
    private WaterMedium deployWaterMedium = WaterMedium.SALT;
    private int numberofAveragedSpectra = DEF_AVERAGED_SPECTRA;
    
    public WaterMedium getDeployWaterMedium() {
        return deployWaterMedium;
    }

    public void setDeployWaterMedium(WaterMedium val) {
        deployWaterMedium = val;
    }
    
    public int getNumberofAveragedSpectra() {
        return numberofAveragedSpectra;
    }

    public void setNumberofAveragedSpectra(int val) throws InvalidParamException {
        // The check runs before the assignment, so if checkRange throws, the previous count is
        // kept.
        ISUSUtils.checkRange("NumberofAveragedSpectra", val, AVERAGE_SPECTRA_RANGE.getMinimum(), AVERAGE_SPECTRA_RANGE.getMaximum());
        numberofAveragedSpectra = val;
    }
    
    @Override
    public TreeMap<Integer, String> getReportFields(String typeNitrateDacRange) {
        // Log
        EventLog.instance().trace("Entering method getReportFields", "SUNACore");
        
        TreeMap<Integer, String> fieldMap = new TreeMap<Integer, String>();
        int i = 1;
        fieldMap.put(i++, KEY_SERIAL_BAUD_RATE);
        fieldMap.put(i++, KEY_OPERATION_MODE);
        fieldMap.put(i++, KEY_FIXED_OPER_TIME);
        fieldMap.put(i++, KEY_WATER_MEDIUM);
        fieldMap.put(i++, KEY_FRAME_TRANSFER);
        fieldMap.put(i++, KEY_CYCLE_LFRAMES);
        fieldMap.put(i++, KEY_CYCLE_DFRAMES);
        fieldMap.put(i++, KEY_BASE_LINE_ORDER);
        fieldMap.put(i++, KEY_INTEG_PERIOD + UNITS_MSEC);
        fieldMap.put(i++, KEY_FITTING_WL_MIN + UNITS_NM);
        fieldMap.put(i++, KEY_FITTING_WL_MAX + UNITS_NM);
        // The caller's unit label is wrapped in parentheses, so an argument of "V" gives
        // "NO3DacMin (V)".
        fieldMap.put(i++, KEY_NO3_DAC_MIN + " (" + typeNitrateDacRange + ")");
        fieldMap.put(i++, KEY_NO3_DAC_MAX + " (" + typeNitrateDacRange + ")");
        fieldMap.put(i++, KEY_SPECTRA_IN_AVG);
        
        return fieldMap;
    }

    @Override
    public TreeMap<Integer, String> getReportValues() {
        TreeMap<Integer, String> valueList = new TreeMap<Integer, String>();
        int i = 1;
        
        valueList.put(i++, getSerialBaudRate() + EMPTY_STRING);
        OperationalMode mode = getDeployOperationalMode();
        // SDI_12 prints its label "SDI 12"; any other mode prints as "RS-232 - " plus its label,
        // for example "RS-232 - Continuous".
        if (mode == OperationalMode.SDI_12) {
            valueList.put(i++, mode + EMPTY_STRING);
        } else {
            valueList.put(i++, OperationalMode.RS_232 + EMPTY_STRING + " - " + mode);
        }
        valueList.put(i++, getDeployFixedOperationalTime() + EMPTY_STRING);
        valueList.put(i++, deployWaterMedium + EMPTY_STRING);
        valueList.put(i++, getOutputTransferFrameMode() + EMPTY_STRING);
        valueList.put(i++, getOutputCycleLightFrames() + EMPTY_STRING);
        valueList.put(i++, getOutputCycleDarkFrames() + EMPTY_STRING);
        valueList.put(i++, getSpectBaselineOrder() + EMPTY_STRING);
        valueList.put(i++, getSpectIntegrationPeriod() + EMPTY_STRING);
        // Double bounds print with a decimal point, so the default fitting window reports as
        // "217.0" and "240.0".
        valueList.put(i++, getSpectFittingRange().getMinimum() + EMPTY_STRING);
        valueList.put(i++, getSpectFittingRange().getMaximum() + EMPTY_STRING);
        valueList.put(i++, getOutputNitrateDACRange().getMinimum() + EMPTY_STRING);
        valueList.put(i++, getOutputNitrateDACRange().getMaximum() + EMPTY_STRING);
        valueList.put(i++, numberofAveragedSpectra + EMPTY_STRING);
        
        return valueList;
    }

    @Override
    protected Range<Integer> getFrameCycleAllowedRange() {
        return FRAME_CYCLE_RANGE;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        if (obj == null) {
            return false;
        }
        // This runs only after super.equals has passed its instanceof test; the exact class check
        // then rejects other SettingsBean subclasses whose base fields are equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SettingsV1Bean other = (SettingsV1Bean) obj;
        // The water medium is compared by reference identity.
        if (this.deployWaterMedium != other.deployWaterMedium) {
            return false;
        }
        if (this.numberofAveragedSpectra != other.numberofAveragedSpectra) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 29 * hash + (this.deployWaterMedium != null ? this.deployWaterMedium.hashCode() : 0);
        hash = 29 * hash + this.numberofAveragedSpectra;
        // Adding the base hash keeps equal beans hashing alike, because equals requires both the
        // base fields and these two fields to match. For example, a count of 1 with a null medium
        // gives 29 * 7 + 0 = 203, then 29 * 203 + 1 = 5888, which is added to super.hashCode().
        return super.hashCode() + hash;
    }
}
