/*
 * Calibrates an optical sensor's raw value with an offset, a gain, an integration-time ratio and
 * an optional immersion factor. validateParams must run first: it reads a0, a1, Im and CInt from
 * the base fit's coefficients, and the ID of the INTTIME sensor coefficient, which calibrate later
 * uses to fetch the frame's integration time from the base fit.
 */
package com.lorremex.dacnet.dataProc;

import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorCoefficient;

import java.io.Serializable;
import java.util.List;

/**
 * Optical fit with integration time: value = Im * a1 * (raw - a0) * (CInt / AInt). a0, a1, Im
 * (immersion coefficient) and CInt (integration time at calibration) are coefficients; AInt, the
 * integration time of the frame, is the sensor coefficient named INTTIME, which the frame parser
 * sets from the sensor it names before the frame is calibrated.
 */
public class OPTIC3 extends AbstractFit implements OpticFitType, Serializable {

    private static final long serialVersionUID = 3374502431287734460L;
    private static final String INTTIME_COEFF_NAME = "INTTIME";
    private Double a0;
    private Double a1;
    private Double im;
    private Double cInt;
    private String aIntSensorId;

    /**
     * @return the ID of the sensor holding the frame's integration time (AInt), or null if the
     * fit has no INTTIME sensor coefficient.
     */
    public String getAIntSensorId() {
        return aIntSensorId;
    }

    @Override
    public Object calibrate(Object data) throws Exception {
        return calibrate(data, true);
    }

    @Override
    public Object calibrate(Object data, boolean applyImmersion) throws Exception {
        double value;
        if (data instanceof Number) {
            value = ((Number) data).doubleValue();
        } else if (data instanceof String) {
            // parseDouble throws NumberFormatException for text that is not a number, and the
            // declared Exception passes it on to the caller.
            value = Double.parseDouble((String) data);
        } else {
            throw new Exception(getClass().getName() + " unable to cast data object: "
                    + data.getClass().getName());
        }
        // Without the INTTIME sensor coefficient the integration time is taken as 1.
        SensorCoefficient aInt = aIntSensorId == null ? null
                : getBaseFitType().getSensorCoefficient(aIntSensorId);
        // A zero integration time is not rejected: the double division below then yields Infinity,
        // or NaN when CInt is also 0.
        double aIntValue = aInt == null ? 1.0 : aInt.getCoefficientValue();
        // Unboxing a0, a1 or cInt throws NullPointerException if validateParams has not run.
        // Example: a0=100, a1=0.5, CInt=2, AInt=4 and raw 300 give 0.5*(300-100)*(2/4) = 50; with
        // Im=1.3 and immersion on, the result is 65.
        double result = a1 * (value - a0) * (cInt / aIntValue);
        return applyImmersion ? im * result : result;
    }

    /**
     * Counts only the plain coefficients; INTTIME is a sensor coefficient and is not included.
     */
    @Override
    public int getMaxCoefficients() {
        // a0, a1, Im and CInt.
        return 4;
    }

    @Override
    public void validateParams() throws Exception {
        List<Coefficient> coeffs = getBaseFitType().getCoefficients();
        a0 = getVariable("a0", coeffs);
        a1 = getVariable("a1", coeffs);
        im = getVariable("Im", coeffs);
        cInt = getVariable("CInt", coeffs);
        aIntSensorId = getSensorVariable(INTTIME_COEFF_NAME, getBaseFitType().getSensorCoefficients());
    }
}
