package com.lorremex.isus.util;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.util.DacnetException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Creates frame definition used for writing absorbance frames.
 *  
 */
public class AbsorbanceFrameDefinition extends NitrateFrameDefinition
{
		private final static String PROCESSED_NO3_NAME = "Post-Processed Nitrate";
		
		private final static String TOTAL_ABSORBANCE_NAME = "Total Absorbance";



		public final static String FRAME_IDENTIFIER = "NO3ABS";
		public final static String FRAME_HEADER_BASE = "SATNABS";
		
		/**
		 * Creates the Frame Definition for the absorbance frame
		 * @param serialNumbber
		 * @param sensorMap
		 * @return the absorbance frame definition
		 */
		public static TelemetryFrameDefn createFrameDefinition(String serialNumbber, SortedMap<Integer, Sensor> sensorMap)
		{
			VarAsciiFrameDefn frameDefn = new VarAsciiFrameDefn();
			frameDefn.setIdentifier(FRAME_IDENTIFIER);
			frameDefn.setHeaderBase(FRAME_HEADER_BASE);
			frameDefn.setHeaderSerial(serialNumbber);
			frameDefn.setFieldDelimiter((byte)',');
			try
			{
					frameDefn.setTerminator("\r\n");
			}
			catch (DacnetException dEx)
			{
					// Should never get here;
			}
			
			SortedMap<String, Group>groupMap = new TreeMap<String, Group>();
			VarAsciiSensorGroup sensorGroup = createVarAsciiSensorGroup(TOTAL_ABSORBANCE_NAME,  sensorMap);
			groupMap.put(sensorGroup.getName(), sensorGroup);
			frameDefn.addGroupMap(sensorGroup);	
			return frameDefn;
		}
		
		/**
		 * Creates the sensors: date, time, processed nitrate, then one per wavelength.
		 * @param waveLenSet
		 * @return sensors keyed by sequence
		 */
		public static SortedMap<Integer, Sensor> createSensorMap(Set<Double> waveLenSet)
		{
	     SortedMap<Integer, Sensor> sensors = new TreeMap<Integer, Sensor>();
	     Integer sequence = 1;      
	     sensors.put(sequence, createVarAsciiSensor("Date", sequence, "AS"));
	     // Java evaluates arguments left to right, so the incremented sequence is both the map key
	     // and the sensor's own sequence.
	     sensors.put(++sequence, createVarAsciiSensor("Time", sequence, "AS"));
	     sensors.put(++sequence, createVarAsciiSensor(PROCESSED_NO3_NAME, sequence, "AS"));
	     
	     ++sequence;
	     // Wavelength sensors start at sequence 4 in the set's iteration order, so a sorted set
	     // gives ascending columns. For {217.0, 218.5}, sequence 4 is named "217.0" and sequence 5
	     // is named "218.5".
	     Iterator it = waveLenSet.iterator();
	     while(it.hasNext())
	     {
	    	Double waveLen = (Double) it.next(); 
	 		sensors.put(sequence, createVarAsciiSensor(Double.toString(waveLen), sequence, "AS"));
	  	  ++sequence;
	     }
			return sensors;
		}

		/**
		 * Creates the number formats keyed by sensor sequence.
		 * @param waveLenSet
		 * @return format map
		 */
		public static HashMap<Integer, String> createFormatMap(Set<Double> waveLenSet)
		{
	 			HashMap<Integer, String> formatMap = new HashMap<Integer, String>();
	 			// Sequence 3 is the processed nitrate; absorbance values follow
	 			int sequence = 3;
	 			formatMap.put(sequence, "#0.00");
	 			sequence++;
	 			for(int i=0;i<waveLenSet.size(); i++)
	 			{
	 				formatMap.put(sequence, "0.00000E0");
	 				sequence++;
	 			}
	 			return formatMap;
		}
}
