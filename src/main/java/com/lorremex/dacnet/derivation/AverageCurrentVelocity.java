/*
 * Computes the mean current speed over up to twenty paired east and north sensor readings.
 * setBaseDerivation collects the EAST n / NORTH n pairs by case-insensitive name and rejects a
 * configuration with none. calculateValue takes the magnitude of each pair and returns their plain
 * arithmetic mean. It must only be called after setBaseDerivation has succeeded.
 */
package com.lorremex.dacnet.derivation;

import com.lorremex.dacnet.instPkg.frame.sensor.SensorVariable;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.LogMessage;

import java.util.ArrayList;
import java.util.Map;

public class AverageCurrentVelocity implements Derivation
	{
	private static final String EAST_VAR_NAME = "EAST";
	private static final String NORTH_VAR_NAME = "NORTH";
	/**
	 * Only suffixes 1 through 20 are probed when collecting pairs.
	 */
	private static final int MAX_VAR_PAIRS = 20;
	
	private BaseDerivation baseDerivation;
	/**
	 * Kept in step with northVarList; index i of both lists is the same pair.
	 */
	private final ArrayList<SensorVariable> eastVarList = new ArrayList<SensorVariable>();
	private final ArrayList<SensorVariable> northVarList = new ArrayList<SensorVariable>();

	@Override
	public void setBaseDerivation(BaseDerivation baseDerivation) throws DacnetException
		{
		this.baseDerivation = baseDerivation;
		Map<String, SensorVariable> sensorVarList = baseDerivation.sensorVarList;
        for (int i = 0; i < MAX_VAR_PAIRS; i++)
        	{
        	int ndx = i+1;
        	SensorVariable eastVar = getSensorVar(sensorVarList, EAST_VAR_NAME +ndx);
        	SensorVariable northVar = getSensorVar(sensorVarList, NORTH_VAR_NAME +ndx);
        	if (eastVar != null && northVar != null)
        		{
        		eastVarList.add(eastVar);
        		northVarList.add(northVar);
        		}
        	}
		// Rejecting an empty pair list keeps count at one or more, so the mean below never divides
		// by zero.
		if (eastVarList.isEmpty() || northVarList.isEmpty())
			{
        	String errorMsg = "AverageCurrentVelocity - East or North Variables not found.";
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
		Double totalVel = 0.0;
		SensorVariable eastVar, northVar;
		int count = eastVarList.size();
		for (int i=0; i<count; i++)
			{
			eastVar = eastVarList.get(i);
			Double east = sensorValues.get(eastVar.getSensorID());
			northVar = northVarList.get(i);
			Double north = sensorValues.get(northVar.getSensorID());
			// Each pair's magnitude is the length of its (east, north) vector: east 3, north 4
			// gives 5; a second pair of 0, 0 would bring the mean to 2.5.
			Double velocity = Math.sqrt( Math.pow(east, 2.0) + Math.pow(north, 2.0));
			totalVel += velocity;
			}
		totalVel = totalVel / count;
		return totalVel;
		}

	/**
	 * Returns the first variable whose name matches case-insensitively, or null; the map keys are
	 * not consulted.
	 */
	private SensorVariable getSensorVar(Map<String, SensorVariable> sensorVarList, String sensorName)
		{
		for (SensorVariable sensorVar : sensorVarList.values())
			{
			if (sensorVar.getName().equalsIgnoreCase(sensorName))
				{
				return sensorVar;
				}
			}
		return null;
		}
	}
