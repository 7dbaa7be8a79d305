package com.lorremex.dacnet.dataProc;

/**
 * A fit that tells whether a sensor's value marks the frame's data as valid.
 */
public interface ValidDataFitType extends FitType {

    /**
     * @param value the converted, not calibrated, value of the sensor.
     * @return true if the value marks valid data.
     * @throws Exception if the value is of a type the fit cannot use.
     */
    Boolean isValid(Object value) throws Exception;
}
