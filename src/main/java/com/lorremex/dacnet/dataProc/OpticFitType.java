package com.lorremex.dacnet.dataProc;

/**
 * A fit of an optical sensor, whose immersion correction can be switched off.
 */
public interface OpticFitType extends FitType {

    /**
     * @param data the raw value.
     * @param applyImmersion true to apply the immersion coefficient.
     * @return the calibrated value.
     * @throws Exception if the value is of a type the fit cannot use.
     */
    Object calibrate(Object data, boolean applyImmersion) throws Exception;
}
