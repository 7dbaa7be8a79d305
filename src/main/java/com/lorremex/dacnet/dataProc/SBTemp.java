/*
 * Converts a measured value into degrees Celsius with a cubic in the natural log of f0 divided by
 * that value, giving Kelvin that is then offset by 273.15. validateParams runs when the base fit
 * type is set and loads the five named coefficients into fields that calibrate then reads.
 */
package com.lorremex.dacnet.dataProc;

import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;

import java.io.Serializable;
import java.util.List;

/**
 * Thermistor temperature in degrees Celsius from a measured value, using the
 * g, h, i, j and f0 coefficients
 *
 */
public class SBTemp extends AbstractFit implements Serializable {

	private static final long serialVersionUID = -5316711391027664431L;
	/**
	 * Zero until validateParams runs. A name missing from the coefficient list leaves the field
	 * null.
	 */
	Double g = new Double(0.0);
	Double h = new Double(0.0);
	Double i = new Double(0.0);
	Double j = new Double(0.0);
	Double f0 = new Double(0.0);

	@Override
	public Object calibrate(Object data) throws Exception {
		Double value = null;
		double temp = 0.0;
		// Convert the data to a numeric value
		if (data instanceof Double) {
			value = (Double) data;
                }
                else if (data instanceof Long) {
			value = ((Long) data).doubleValue();
                }
                else if (data instanceof String) {
			value = Double.parseDouble((String) data);
                }
                else {
			throw new Exception(getClass().getName()
					+ " unable to cast data object: "
					+ data.getClass().getName());
		}
		// Computes 1/(g + h·L + i·L² + j·L³) with L = ln(f0/value), which is Kelvin before 273.15
		// is subtracted.
		Double scaledF = f0 / value;
		Double logF = Math.log(scaledF);
		Double denom = g + h * logF + i * logF * logF + j
				* logF * logF * logF;
		temp = (1 / denom) - 273.15;
		return temp;
	}

	@Override
	public int getMaxCoefficients() {
		// Five, one for each of g, h, i, j and f0.
		return 5;
	}

	@Override
	public void validateParams() throws Exception {

		List<Coefficient> coeffs = getBaseFitType().getCoefficients();

		g = getVariable("g", coeffs);
		h = getVariable("h", coeffs);
		i = getVariable("i", coeffs);
		j = getVariable("j", coeffs);
		f0 = getVariable("f0", coeffs);

	}

}
