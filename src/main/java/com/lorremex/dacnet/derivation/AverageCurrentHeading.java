/*
 * Computes one averaged current heading in degrees from up to twenty paired east and north sensor
 * readings plus a declination constant. setBaseDerivation must run first: it resolves the
 * declination constant and the EAST n / NORTH n sensor pairs from the base derivation and fails if
 * either is missing. calculateValue then turns each pair into a compass heading, adds the
 * declination, and averages the headings as unit vectors. The result is brought into the range 0
 * to 360.
 */
package com.lorremex.dacnet.derivation;

import com.lorremex.dacnet.instPkg.frame.sensor.ConstantVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorVariable;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.LogMessage;

import java.util.ArrayList;
import java.util.Map;

public class AverageCurrentHeading implements Derivation
	{
	private static final String DECLIN_VAR_NAME = "DECLINATION";
	private static final String EAST_VAR_NAME = "EAST";
	private static final String NORTH_VAR_NAME = "NORTH";
	/**
	 * Suffixes 1 through 20 are probed, so EAST21/NORTH21 and above are never looked up.
	 */
	private static final int MAX_VAR_PAIRS = 20;
	
	private BaseDerivation baseDerivation;
	/**
	 * Parallel to northVarList: index i of each list holds the same pair number, because both
	 * lists are only ever appended together.
	 */
	private final ArrayList<SensorVariable> eastVarList = new ArrayList<SensorVariable>();
	private final ArrayList<SensorVariable> northVarList = new ArrayList<SensorVariable>();
	private ConstantVariable declinVar;

	@Override
	public void setBaseDerivation(BaseDerivation baseDerivation) throws DacnetException
		{
		this.baseDerivation = baseDerivation;
		Map<String, ConstantVariable> constVarList = baseDerivation.constantVarList;
		declinVar = getConstVar(constVarList, DECLIN_VAR_NAME);
		Map<String, SensorVariable> sensorVarList = baseDerivation.sensorVarList;
        // A pair is kept only when both halves exist, so gaps are allowed; with EAST1, NORTH1 and
        // EAST3 present, only pair 1 is used.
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
		// The declination is checked only after the sensor pairs are collected, so a missing
		// constant is reported even when the pairs are fine.
		if (declinVar == null)
        	{
        	String errorMsg = "AverageCurrentHeading - Declination Variable not found.";
    		throw new DacnetException(LogMessage.M6409, new Object[] { errorMsg });
        	}
		// Failing here means calculateValue always has at least one pair to average.
		if (eastVarList.isEmpty() || northVarList.isEmpty())
			{
        	String errorMsg = "AverageCurrentHeading - East or North Variables not found.";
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
		Double totalHeading = 0.0;
		double sumSin = 0.0;
		double sumCos = 0.0;
		// The sensor map is keyed by sensor ID, not by variable name, so each reading is fetched
		// through the variable's getSensorID.
		double declination = declinVar.getConstantValue();
		SensorVariable eastVar, northVar;
		int count = eastVarList.size();
		for (int i=0; i<count; i++)
			{
			eastVar = eastVarList.get(i);
			Double east = sensorValues.get(eastVar.getSensorID());
			northVar = northVarList.get(i);
			Double north = sensorValues.get(northVar.getSensorID());
			Double heading = 0.0;
			// atan alone only covers -90 to 90, so a rotation moves the result into the right
			// quadrant: east 1, north -1 gives -45 + 180 = 135; east -1, north 1 gives -45 + 360 =
			// 315; east 1, north 1 stays 45.
			if (east.doubleValue() != 0.0 && north.doubleValue() != 0.0)
				{
				double rotation = 0.0;
				if (north < 0.0)
					{
					rotation = 180.0;
					}
				else if (east < 0.0)
					{
					rotation = 360.0;
					}
				heading = Math.toDegrees(Math.atan(east/north)) + rotation;
				}
			else if (north.doubleValue() == 0.0)
				{
				if (east > 0.0)
					{
					heading = 90.0;
					}
				if (east < 0.0)
					{
					heading = 270.0;
					}
				}
			else
				{
				// Here east is zero and north is not, so the heading is due north or due south.
				if (north > 0.0)
					{
					heading = 0.0;
					}
				if (north < 0.0)
					{
					heading = 180.0;
					}
				}
			// Headings are averaged as unit vectors, so 350 plus a declination of 15 counts as 5.
			heading += declination;
			sumSin += Math.sin(Math.toRadians(heading));
			sumCos += Math.cos(Math.toRadians(heading));
			}
		// atan2 returns -180 to 180, so negatives get 360 added: one heading of 350 and one of 20
		// give a mean near 5, not 185.
		totalHeading = Math.toDegrees(Math.atan2(sumSin, sumCos));
		if (totalHeading < 0.0)
			{
			totalHeading += 360.0;
			}
		return totalHeading;
		}

	/**
	 * Case-insensitive linear scan over the map's values, so the map keys are ignored and the
	 * first variable whose name matches wins.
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
	
	/**
	 * Same first-match, case-insensitive scan as getSensorVar, applied to the constants.
	 */
	private ConstantVariable getConstVar(Map<String, ConstantVariable> constVarList, String constName)
		{
		for (ConstantVariable constVar : constVarList.values())
			{
			if (constVar.getName().equalsIgnoreCase(constName))
				{
				return constVar;
				}
			}
		return null;
		}
	}
