/*
 * Holds the instrument settings shared by every firmware generation, with defaults already set,
 * and leaves the report layout to subclasses through getReportFields, getReportValues and
 * getFrameCycleAllowedRange. Callers fill the bean through setters, which store values as given
 * without checking them against the range constants declared here. A subclass's report methods
 * read these fields back through the getters. equals and hashCode combine all ten stored settings,
 * so two beans holding the same values compare equal.
 */
package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.shared.settings.BaseLineOrder;
import com.lorremex.shared.settings.TransferMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import org.apache.commons.lang3.Range;

public abstract class SettingsBean {
    
    // Instrument Firmware Revision Constants
    public static final String POLLED_FW_REV = "1.7.0";
    /**
     * Firmware revisions are kept as dotted version strings and are listed in ascending order.
     */
    public static final String REDUCED_FW_REV = "1.8.0";
    public static final String VAR_FRAME_FW_REV = "1.9.0";
    public static final String AVR32_SUNA_FW_REV = "2.0.0";
    public static final String V2_USBCOM_FW_REV = "2.2.9";
    public static final String V2_SWIPE_FW_REV = "2.5.0";
    
    /**
     * Subclasses append these unit suffixes to report field names; for example, KEY_INTEG_PERIOD
     * plus UNITS_MSEC gives "IntegPeriod (ms)".
     */
    protected static final String UNITS_MSEC = " (ms)";
    protected static final String UNITS_NM = " (nm)";
    protected static final String EMPTY_STRING = "";
    
    /**
     * Report field names; subclasses place them into numbered maps so that each name lines up with
     * the value stored under the same key.
     */
    protected static final String KEY_SERIAL_BAUD_RATE = "SerialBaudRate";
    protected static final String KEY_OPERATION_MODE = "OperationMode";
    protected static final String KEY_CYCLE_LFRAMES = "CycleLightFrames";
    protected static final String KEY_CYCLE_DFRAMES = "CycleDarkFrames";
    protected static final String KEY_FRAME_TRANSFER =  "FrameTransfer";
    protected static final String KEY_FIXED_OPER_TIME = "FixedDuration";
    protected static final String KEY_INTEG_PERIOD = "IntegPeriod";
    protected static final String KEY_BASE_LINE_ORDER = "Baseline";
    protected static final String KEY_FITTING_WL_MIN = "WavelenMin";
    protected static final String KEY_FITTING_WL_MAX = "WavelenMax";
    protected static final String KEY_NO3_DAC_MIN = "NO3DacMin";
    protected static final String KEY_NO3_DAC_MAX = "NO3DacMax";
    
    /**
     * Allowed bounds published for callers; the default integration period of 750 and the default
     * fitting window of 217 to 240 both lie inside them.
     */
    public static final Range<Double> FIXED_OPERATIONAL_TIME_RNG = Range.between(5D, 8640000D);
    public static final Range<Integer> INTEGRATION_PERIOD_RANGE = Range.between(10, 6400);
    public static final Range<Double> SPEC_FITTING_RANGE = Range.between(210D, 290D);
    
    public static final double DEF_SPEC_FITTING_MIN = 217D;
    public static final double DEF_SPEC_FITTING_MAX = 240D;
    public static final double DEF_NITRATE_DAC_MIN = -5D;
    public static final double DEF_NITRATE_DAC_MAX = 100D;
    public static final int DEF_FIXED_OPERATIONAL_TIME = 60;
    /**
     * Default duty cycle of 1790 light frames to 10 dark frames, applied to the fields below.
     */
    public static final int DEF_LIGHT_FRAME_RATIO = 1790;
    public static final int DEF_DARK_FRAME_RATIO = 10;
    
    // Instrument Settings Stored
    private BaudRate serialBaudRate = BaudRate.B38400;
    private OperationalMode deployOperationalMode = OperationalMode.CONTINUOUS;
    protected int deployFixedOperationalTime = DEF_FIXED_OPERATIONAL_TIME;
    /**
     * Range.between accepts its bounds in either order and reports the smaller one as the minimum,
     * so the defaults here yield -5 to 100.
     */
    private Range<Double> outputNitrateDACRange = Range.between(DEF_NITRATE_DAC_MIN, DEF_NITRATE_DAC_MAX);
    private TransferMode outputTransferFrameMode = TransferMode.FULL_ASCII;
    private int outputCycleLightFrames = DEF_LIGHT_FRAME_RATIO;
    private int outputCycleDarkFrames = DEF_DARK_FRAME_RATIO;
    private BaseLineOrder spectBaselineOrder = BaseLineOrder.LINEAR;
    private Range<Double> spectFittingRange = Range.between(DEF_SPEC_FITTING_MIN, DEF_SPEC_FITTING_MAX);
    // Integration Period is stored in milliseconds.
    private int spectIntegrationPeriod = 750;
    
    public OperationalMode getDeployOperationalMode() {
        return deployOperationalMode;
    }

    /**
     * Sets the operation mode that subclasses report; SettingsV1Bean shows SDI_12 by its label and
     * shows every other mode prefixed with RS-232.
     */
    public void setDeployOperationalMode(OperationalMode val) {
        deployOperationalMode = val;
    }

    public int getOutputCycleLightFrames() {
        return outputCycleLightFrames;
    }

    public void setOutputCycleLightFrames(int val) {
        outputCycleLightFrames = val;
    }

    public int getOutputCycleDarkFrames() {
        return outputCycleDarkFrames;
    }

    public void setOutputCycleDarkFrames(int val) {
        outputCycleDarkFrames = val;
    }
    
    /**
     * Retrieves the Frame Cycle Allowed Range
     * 
     * @return The Frame Cycle Allowed Range
     */
    protected abstract Range<Integer> getFrameCycleAllowedRange();

    /**
     * Set the duty cycle of the light vs dark frames
     *
     * @param darkVal Number of dark frames
     * @param lightVals Number of light frames
     */
    public void setOutputCycleFrameRatio(int darkVal, int lightVals) {
        // The argument order is dark count first and light count second; both values are stored
        // without checking them against getFrameCycleAllowedRange.
        outputCycleDarkFrames = darkVal;
        outputCycleLightFrames = lightVals;
    }

    public TransferMode getOutputTransferFrameMode() {
        return outputTransferFrameMode;
    }

    public void setOutputTransferFrameMode(TransferMode val) {
        outputTransferFrameMode = val;
    }

    public int getDeployFixedOperationalTime() {
        return deployFixedOperationalTime;
    }

    public void setDeployFixedOperationalTime(int deployFixedOperationalTime) {
        this.deployFixedOperationalTime = deployFixedOperationalTime;
    }

    public BaseLineOrder getSpectBaselineOrder() {
        return spectBaselineOrder;
    }

    public void setSpectBaselineOrder(BaseLineOrder spectBaselineOrder) {
        this.spectBaselineOrder = spectBaselineOrder;
    }

    public Range<Double> getSpectFittingRange() {
        return spectFittingRange;
    }

    /**
     * Ranges from commons-lang3 are immutable, so sharing the stored reference with the caller
     * lets no later change leak in.
     */
    public void setSpectFittingRange(Range<Double> spectFittingRange) {
        this.spectFittingRange = spectFittingRange;
    }

    public Range<Double> getOutputNitrateDACRange() {
        return outputNitrateDACRange;
    }

    public void setOutputNitrateDACRange(Range<Double> outputNitrateDACRange) {
        this.outputNitrateDACRange = outputNitrateDACRange;
    }

    public int getSpectIntegrationPeriod() {
        return spectIntegrationPeriod;
    }

    public void setSpectIntegrationPeriod(int spectIntegrationPeriod) {
        this.spectIntegrationPeriod = spectIntegrationPeriod;
    }

    public BaudRate getSerialBaudRate() {
        return serialBaudRate;
    }

    public void setSerialBaudRate(BaudRate serialBaudRate) {
        this.serialBaudRate = serialBaudRate;
    }
    
    /**
     * Returns a mapped list of Field Report Names
     * 
     * @param typeNitrateDacRange The units of the Nitrate DAC range
     * @return A mapped list of Field Report Names
     */
    public abstract TreeMap<Integer, String> getReportFields(String typeNitrateDacRange);
    
    /**
     * Returns a mapped list of Field Report Values
     * 
     * @return A mapped list of Field Report Values
     */
    public abstract TreeMap<Integer, String> getReportValues();
    
    /**
     * Builds a new array on each call, listing the five supported rates from 9600 to 115200 in
     * ascending order; the default B38400 is among them.
     */
    public static BaudRate[] getBaudRates() {
        Collection<BaudRate> baudRates = new ArrayList<BaudRate>();
        baudRates.add(BaudRate.B9600);
        baudRates.add(BaudRate.B19200);
        baudRates.add(BaudRate.B38400);
        baudRates.add(BaudRate.B57600);
        baudRates.add(BaudRate.B115200);
        
        return baudRates.toArray(new BaudRate[0]);
    }
    
    @Override
    public boolean equals(Object obj) {
        // Any SettingsBean subclass passes this instanceof test, so subclass fields are not
        // compared here; subclasses that add fields must override equals, as SettingsV1Bean does.
        if (obj instanceof SettingsBean) {
            SettingsBean sb = (SettingsBean) obj;
            // Each comparison calls equals on this bean's own field, so every object field must be
            // non-null when equals runs.
            return (serialBaudRate.equals(sb.getSerialBaudRate()) &&
                    deployOperationalMode.equals(sb.getDeployOperationalMode()) &&
                    deployFixedOperationalTime == sb.getDeployFixedOperationalTime() &&
                    outputTransferFrameMode.equals(sb.getOutputTransferFrameMode()) &&
                    outputNitrateDACRange.equals(sb.getOutputNitrateDACRange()) &&
                    outputCycleLightFrames == sb.getOutputCycleLightFrames() &&
                    outputCycleDarkFrames == sb.getOutputCycleDarkFrames() &&
                    spectIntegrationPeriod == sb.getSpectIntegrationPeriod() &&
                    spectBaselineOrder.equals(sb.getSpectBaselineOrder()) &&
                    spectFittingRange.equals(sb.getSpectFittingRange()));
        }
        
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the same ten fields that equals compares, so equal beans hash alike, and null
        // object fields add zero. The first step gives 53 * 5 = 265 plus the mode's hash, and each
        // later field multiplies the running total by 53 before adding its own value.
        int hash = 5;
        hash = 53 * hash + (this.deployOperationalMode != null ? this.deployOperationalMode.hashCode() : 0);
        hash = 53 * hash + (this.outputTransferFrameMode != null ? this.outputTransferFrameMode.hashCode() : 0);
        hash = 53 * hash + (this.serialBaudRate != null ? this.serialBaudRate.hashCode() : 0);
        hash = 53 * hash + this.outputCycleDarkFrames;
        hash = 53 * hash + this.outputCycleLightFrames;
        hash = 53 * hash + this.deployFixedOperationalTime;
        hash = 53 * hash + (this.spectBaselineOrder != null ? this.spectBaselineOrder.hashCode() : 0);
        hash = 53 * hash + (this.spectFittingRange != null ? this.spectFittingRange.hashCode() : 0);
        hash = 53 * hash + (this.outputNitrateDACRange != null ? this.outputNitrateDACRange.hashCode() : 0);
        hash = 53 * hash + this.spectIntegrationPeriod;
        return hash;
    }    
}
