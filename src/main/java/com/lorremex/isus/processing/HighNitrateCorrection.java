/*
 * Defines f(x) = x/proNO3 - 1 - cFactor*log10(x/calNO3) for a root finder; for example, x equal to
 * both proNO3 and calNO3 gives 0.
 */
package com.lorremex.isus.processing;

import org.apache.commons.math3.analysis.UnivariateFunction;

public class HighNitrateCorrection implements UnivariateFunction
{

	
	private double proNO3;
	private double calNO3;
	private double cFactor;
	
	public HighNitrateCorrection(double proNitrate, double calNitrate, double correctFactor)
	{
		proNO3 = proNitrate;
		calNO3 = calNitrate;
		cFactor = correctFactor;
	}
	
	@Override
	public double value(double x)
	{
		return x / proNO3 - 1.0 - cFactor * Math.log10(x / calNO3);
	}

}
