/*
 * Builds a variable-length ASCII telemetry frame definition identified as APF, and an instrument
 * package to hold a frame definition. createFrameDefinition sets the frame's header base, type,
 * field delimiter and terminator. It then asks createSensorMap for twenty-five sensors numbered 1
 * to 25 in field order, and createVarAsciiSensorGroup wraps them in one group attached to the
 * frame. createPackage places a given frame definition in a new Instrument inside a new
 * InstrumentPackage. The public constants name sensor IDs and sequence positions that
 * createSensorMap assigns.
 */
package com.lorremex.isus.sunacom.util;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.util.DacnetException;

import java.util.SortedMap;
import java.util.TreeMap;

public class APFFrameDefinition {
	/**
	 * TIMESTAMP_ID, NITRATE_UM_ID and RMSE_SENSOR_ID equal the IDs given to sensors 2, 20 and 21
	 * in createSensorMap. The last two are written there as string literals, so a rename must
	 * change both places.
	 */
	public static final String TIMESTAMP_ID = "TIMESTAMP";
	public static final String NITRATE_UM_ID = "NITRATE_UM";
	public static final String RMSE_SENSOR_ID = "RMSe";
	public static final String APF_TIMESTAMP_FORMAT 	= "MM/dd/yyyy HH:mm:ss";
	private static final String APF_INSTRUMANT_ID 		= "SUNA0000";
	private static final String AFP_SENSORS				= "APF_SENSORS";
	
	private static final String FRAME_TYPE_PROCESSED	= "APF Data";
	private static final String FRAME_TERMINATOR		= "\n";
	private static final String FRAME_IDENTIFIER 		= "APF";
	private static final String APF_FRAME_HEADER_BASE	= "0x";
	private static final byte FRAME_FIELD_DELIM			= 0x2C;
	 
	/**
	 * These positions match createSensorMap: 22 is PIX_START, 23 is PIX_END and 24 is SPECTRUM.
	 * Inserting or removing a sensor before them shifts those fields, and these values must move
	 * with them.
	 */
	public static final int SEQUENCE_HEX_START				= 22;
	public static final int SEQUENCE_HEX_END				= 23;

	public static final int SEQUENCE_HEX_DATA				= 24;
	public static final int HEX_SPECTRUM_LENGTH				= 4;

	/**
	 * The instrument and the package get the same identifier. The frame definition is added as
	 * given, so it must be built first, for example with createFrameDefinition.
	 */
	public static InstrumentPackage createPackage(TelemetryFrameDefn frameDefn) {
		InstrumentPackage instrPkg = new InstrumentPackage();
		Instrument instrument = new Instrument();
		instrument.setIdentifier(APF_INSTRUMANT_ID);
		instrument.addFrameDefn(frameDefn);
		instrPkg.setIdentifier(APF_INSTRUMANT_ID);
		instrPkg.addInstrument(instrument);
		return instrPkg;
	}
	
	public static TelemetryFrameDefn createFrameDefinition() {
		VarAsciiFrameDefn frame = new VarAsciiFrameDefn();
		frame.setIdentifier(FRAME_IDENTIFIER);
		frame.setHeaderBase(APF_FRAME_HEADER_BASE);
		frame.setFrameType(FRAME_TYPE_PROCESSED);
		frame.setHeaderSerial("");
		frame.setFieldDelimiter(FRAME_FIELD_DELIM);
		// setTerminator declares DacnetException; one thrown here is ignored and the frame is
		// still built and returned.
		try {
		frame.setTerminator(FRAME_TERMINATOR);
		}catch(DacnetException ex) { }
		
		SortedMap<String, Group> groupMap = new TreeMap<String, Group>();
		// The group named AFP_SENSORS holds every sensor from createSensorMap and is attached to
		// the frame through addGroupMap.
		VarAsciiSensorGroup sensorGroup = createVarAsciiSensorGroup(AFP_SENSORS, createSensorMap());
		groupMap.put(sensorGroup.getName(), sensorGroup);
		frame.addGroupMap(sensorGroup);
		
		return frame;
	}
	
	/**
	 * Sequence numbers come from one counter incremented before each put, so each map key equals
	 * its sensor's own sequence and they run 1 to 25 with no gaps. The order of the put calls is
	 * the field order in the frame, and each sensor gets a type code of AS, AI or AF.
	 */
	public static SortedMap<Integer, Sensor> createSensorMap() {
		SortedMap<Integer, Sensor> sensors = new TreeMap<Integer, Sensor>();
		
		Integer sequence = 1;
		sensors.put(sequence, createVarAsciiSensor("DATA_TYPE", sequence, "AS"));
		Integer dataTypeSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor(TIMESTAMP_ID, sequence, "AS"));
		Integer timestampSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("CTD_TIME", sequence, "AI"));
		Integer ctdTimeSeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("CTD_DEPTH", sequence, "AF"));
		Integer ctdDepthSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("CTD_TEMP", sequence, "AF"));
		Integer ctdTempSeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("CTD_SAL", sequence, "AF"));
		Integer ctdSalSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("COUNTER", sequence, "AI"));
		Integer counterSeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("PWR_COUNTER", sequence, "AI"));
		Integer pwrCounterSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("ERR_COUNTER", sequence, "AI"));
		Integer errCounterSeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("T_INT", sequence, "AF"));
		Integer tIntSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("T_SPEC", sequence, "AF"));
		Integer tSpecSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("HUMIDITY", sequence, "AF"));
		Integer humiditySeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("VOLT_MAIN", sequence, "AF"));
		Integer voltMainSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("CURRENT", sequence, "AF"));
		Integer currentSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("REF_MEAN", sequence, "AF"));
		Integer refMeanSeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("REF_STD", sequence, "AF"));
		Integer refStdSeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("DARK_AVG", sequence, "AF"));
		Integer darkAvgSeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("DARK_STD", sequence, "AS"));
		Integer darkStdSeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("SENSOR_SALINITY", sequence, "AF"));
		Integer sensorSalinitySeq = sequence;

		++sequence;
		sensors.put(sequence, createVarAsciiSensor("NITRATE_UM", sequence, "AF"));
		Integer nitrateUmSeq = sequence;
		
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("RMSe", sequence, "AF"));
		Integer rmseSeq = sequence;
		
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("PIX_START", sequence, "AI"));
		Integer pixStartSeq = sequence;
		
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("PIX_END", sequence, "AI"));
		Integer pixEndSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("SPECTRUM", sequence, "AS"));
		Integer spectrumSeq = sequence;
	
		++sequence;
		sensors.put(sequence, createVarAsciiSensor("SEAWATER", sequence, "AF"));
		Integer seawaterSeq = sequence;

		++sequence;
		
		return sensors;
	}
	
	protected static VarAsciiSensorGroup createVarAsciiSensorGroup(String groupName, SortedMap<Integer, Sensor> sensorMap) {
		VarAsciiSensorGroup sensorGroup = new VarAsciiSensorGroup();
		sensorGroup.setName(groupName);
		
		// A sorted map returns its values in ascending key order, so sensors are added by sequence
		// number. An empty map yields a group with no sensors.
		for(Sensor sensor: sensorMap.values()) {
			sensorGroup.addSensor(sensor);
		}
		return sensorGroup;
	}
	
	/**
	 * Every sensor shares the frame's field delimiter and is marked useable. sequence is the
	 * 1-based field position supplied by createSensorMap.
	 */
	protected static VarAsciiSensor createVarAsciiSensor(String id, int sequence, String type) {
		VarAsciiSensor sensor = new VarAsciiSensor();
		sensor.setSensorId(id);
		sensor.setSequence(sequence);
		sensor.setDataType(type);
		sensor.setDelimiter((byte)FRAME_FIELD_DELIM);
		sensor.setIsUseable(true);
		return sensor;
	}
}
