package com.lorremex.isus.util;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.shared.settings.BaseLineOrder;

import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**************************************************************************************************
 * Definition of DACNet frame for ISUS processed data.
 *************************************************************************************************/

public class ProcessedFrameDefinition extends NitrateFrameDefinition {

	// Constants
	public static final String PROCESSED_NO3_NAME = "Reprocessed Nitrate";
	public static final String ORIGINAL_NO3_NAME = "Original Nitrate";
	public static final String PROCESSED_NO3_UM_ID = "Processed NO3(uMol)";
	public static final String PROCESSED_NO3_MG_ID = "Processed NO3(mg N/L)";
	public static final String ORIGINAL_NO3_UM_ID = "Original NO3(uMol)";
	public static final String ORIGINAL_NO3_MG_ID = "Original NO3(mg N/L)";

	public static final String ABSORBANCE_GROUP_NAME = "Absorbance";

	public static final String FRAME_TYPE_PROCESSED = "Processed Data";
	public static final String FRAME_IDENTIFIER = "NO3PRO";
	public static final String FRAME_HEADER_BASE = "SATNPRO";

	public static final String ABS_PREFIX = "Absorbance ";
	public static final String ABS_RMSE_ID = "Absorbance RMSe";

	//default MGL format
	private static final String MGL_PRECISION_PATTERN = "#0.0000";

	// Methods
	/**
	 * Create an absorbance sensor group for the SATNPRO frame
	 * @param groupName name of the sensor group
	 * @param sequence sequence number preceding the first sensor of the group
	 * @param absorbancesMap map of wavelengths to absorbances
	 * @return an absorbance sensor group for the SATNPRO frame
	 */
	private static VarAsciiSensorGroup createAbsorbanceSensorGroup(String groupName, int sequence, SortedMap<Double, Double> absorbancesMap) {
		VarAsciiSensorGroup sensorGroup = new VarAsciiSensorGroup();
		sensorGroup.setName(groupName);
		// Numbering continues after the last nitrate sensor; for example, a last sequence of 9
		// gives RMSe 10 and the two wavelength sensors 11 and 12.
		sequence++;
		sensorGroup.addSensor(createVarAsciiSensor(ABS_RMSE_ID, sequence++, "AS"));
		// The cast requires the caller to pass a NavigableMap such as a TreeMap, or this throws
		// ClassCastException.
		Double wl = ISUSUtils.getClosestWavelength(254d, (NavigableMap<Double, Double>) absorbancesMap);
		// The sensor name carries the wavelength found for 254, so it depends on the spectrum's
		// own wavelength values.
		sensorGroup.addSensor(createVarAsciiSensor(ABS_PREFIX + wl, sequence++, "AS"));
		wl = ISUSUtils.getClosestWavelength(350d, (NavigableMap<Double, Double>) absorbancesMap);
		sensorGroup.addSensor(createVarAsciiSensor(ABS_PREFIX + wl, sequence++, "AS"));
		return sensorGroup;
	}

	/**
	 * Create an ISUS processed data dacnet frame definition
	 * @param serialNumbber header serial number of the frame
	 * @param spectrumMap absorbance spectrum data map
	 * @param sensorMap map of sequence numbers to the nitrate sensors
	 * @return an ISUS processed data dacnet frame definition
	 */
	public static TelemetryFrameDefn createFrameDefinition( String serialNumbber, SortedMap<Double, Double> spectrumMap, SortedMap<Integer, Sensor> sensorMap) {
		VarAsciiFrameDefn frame = new VarAsciiFrameDefn();
		frame.setIdentifier(FRAME_IDENTIFIER);
		frame.setHeaderBase(FRAME_HEADER_BASE);
		frame.setFrameType(FRAME_TYPE_PROCESSED);
		frame.setHeaderSerial(serialNumbber);
		frame.setFieldDelimiter((byte) ',');
		try {
			frame.setTerminator("\r\n");
		} catch (DacnetException dex) {}

		//create NO3 sensor groups
		SortedMap<String, Group> groupMap = new TreeMap<String, Group>();
		VarAsciiSensorGroup sensorGroup = createVarAsciiSensorGroup(PROCESSED_NO3_NAME, sensorMap);
		groupMap.put(sensorGroup.getName(), sensorGroup);
		frame.addGroupMap(sensorGroup);

		//create abs sensor group
		int num = sensorMap.lastKey();
		Sensor sensor = sensorMap.get(num);
		sensorGroup = createAbsorbanceSensorGroup(ABSORBANCE_GROUP_NAME, sensor.getSequence(), spectrumMap);
		groupMap.put(sensorGroup.getName(), sensorGroup);
		frame.addGroupMap(sensorGroup);
		return frame;
	}

	/**
	 * This returns a map of sequence numbers to sensor mapping
	 * @param speciesMap map of species sequence numbers to species names
	 * @param isSaltWater boolean for salt water
	 * @param baseLineOrder the order of the reference baseline
	 * @param includeTS whether temperature and salinity are included
	 * @return a map of sequence numbers to sensors
	 */
	public static SortedMap<Integer, Sensor> createSensorMap(SortedMap<Integer, String> speciesMap, boolean isSaltWater, BaseLineOrder baseLineOrder, boolean includeTS) {
		SortedMap<Integer, Sensor> sensors = new TreeMap<Integer, Sensor>();
		// Each put reads the key before the sequence++ in its argument, so every map key equals
		// that sensor's sequence and the numbering has no gaps.
		Integer sequence = 1;
		sensors.put(sequence, createVarAsciiSensor("Date", sequence++, "AS"));
		sensors.put(sequence, createVarAsciiSensor("Time", sequence++, "AS"));
		if(includeTS) {
			sensors.put(sequence, createVarAsciiSensor("Temp", sequence++, "AS"));
			sensors.put(sequence, createVarAsciiSensor("Salinity", sequence++, "AS"));
		}
		sensors.put(sequence, createVarAsciiSensor(ORIGINAL_NO3_UM_ID, sequence++, "AS"));
		sensors.put(sequence, createVarAsciiSensor(ORIGINAL_NO3_MG_ID, sequence++, "AS"));
		//include species for salt water when temperature and salinity are not included
		if(isSaltWater && !includeTS)  {
			// the species with the highest sequence number is skipped
			for(Map.Entry<Integer, String> entry: speciesMap.entrySet()) {
				Integer intVal = entry.getKey();
				// Keys are expected to run from 1 upwards without gaps. For example, with keys 1
				// to 4 the size is 4, so only keys 1 to 3 are added.
				if(intVal < speciesMap.size()) {
					String value = entry.getValue();
					// The "NO3" species expands into the two processed nitrate sensors rather than
					// one named sensor.
					if(value.equals("NO3")) {
						sensors.put(sequence, createVarAsciiSensor(PROCESSED_NO3_UM_ID, sequence++, "AS"));
						sensors.put(sequence, createVarAsciiSensor(PROCESSED_NO3_MG_ID, sequence++, "AS"));
					} else {
						sensors.put(sequence, createVarAsciiSensor(value, sequence++, "AS"));
					}
				}
			}
		} else {
			sensors.put(sequence, createVarAsciiSensor(PROCESSED_NO3_UM_ID, sequence++, "AS"));
			sensors.put(sequence, createVarAsciiSensor(PROCESSED_NO3_MG_ID, sequence++, "AS"));
		}
		//append the baseline sensors, starting with the highest order
		for(int i=baseLineOrder.getIntValue();i>=0;i--) {
			try {
				String sensorName = BaseLineOrder.getValue(i).toString();
				sensors.put(sequence, createVarAsciiSensor(sensorName, sequence++, "AS"));
			} catch (InvalidParamException e) {
				EventLog.instance().error(ISUSLogMessage.M6900, "NitrateLib", e);
			}
		}
		return sensors;
	}

	/**
	 * Creates a new format map which maps the precisions of the known float values
	 * @param includeTS whether temperature and salinity are included, which affects the formatting
	 * @return A new format map
	 */
	public static HashMap<Integer, String> createFormatMap(boolean includeTS) {
		HashMap<Integer, String> formatMap = new HashMap<Integer, String>();
		//add formats for temperature and salinity
		int sensorIndex = 3;
		if(includeTS) {
			formatMap.put(sensorIndex++, "#0.00");
			formatMap.put(sensorIndex++, "#0.00");
		}
		//add default formats for shared sensors
		//original no3
		formatMap.put(sensorIndex++, "#0.00");
		formatMap.put(sensorIndex++, MGL_PRECISION_PATTERN);
		//processed no3
		formatMap.put(sensorIndex++, "#0.00");
		formatMap.put(sensorIndex++, MGL_PRECISION_PATTERN);
		//add default format for remaining sensors
		String remainingSensorFormat = "0.00000E0";
		//baseline ids
		formatMap.put(sensorIndex++, remainingSensorFormat);
		formatMap.put(sensorIndex++, remainingSensorFormat);
		formatMap.put(sensorIndex++, remainingSensorFormat);
		formatMap.put(sensorIndex++, remainingSensorFormat);
		formatMap.put(sensorIndex++, remainingSensorFormat);
		formatMap.put(sensorIndex++, remainingSensorFormat);
		formatMap.put(sensorIndex++, remainingSensorFormat);
		return formatMap;
	}

}
