/*
 * Multiplies one sensor reading by a configured scale constant. setBaseDerivation looks up the
 * variables by the exact map keys ScaleFactor and SensorValue, unlike the name scans used
 * elsewhere. It fails if either is absent, and calculateValue must only be called after it has
 * succeeded.
 */
package com.lorremex.dacnet.derivation;

import com.lorremex.dacnet.instPkg.frame.sensor.ConstantVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorVariable;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.LogMessage;

import java.util.Map;

public class ScaleSensorValue implements Derivation
	{
	private static final String SCALE_VAR_NAME = "ScaleFactor";
	private static final String SENSOR_VAR_NAME = "SensorValue";
	private BaseDerivation baseDerivation;
	private ConstantVariable scaleVar;
	private SensorVariable sensorVar;

	@Override
	public void setBaseDerivation(BaseDerivation baseDerivation) throws DacnetException
		{
		this.baseDerivation = baseDerivation;
		// Map lookup by key, so the match is case-sensitive.
		scaleVar = baseDerivation.constantVarList.get(SCALE_VAR_NAME);
		sensorVar = baseDerivation.sensorVarList.get(SENSOR_VAR_NAME);
        if (scaleVar == null || sensorVar == null)
        	{
        	String errorMsg = "ScaleSensorValue - A required variable not found.";
    		throw new DacnetException(LogMessage.M6409, new Object[] { errorMsg });
        	}
		}

	@Override
	public BaseDerivation getBaseDerivation()
		{
		return baseDerivation;
		}
	
	@Override
	public Double calculateValue(Map<String, Double> sensorValues)
		{
		Double sensorValue = sensorValues.get(sensorVar.getSensorID());
		// A scale factor of 2.5 and a reading of 4 give 10.
		Double value = scaleVar.getConstantValue() * sensorValue;
		return value;
		}

	}
