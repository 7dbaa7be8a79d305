package com.lorremex.dacnet.instPkg.jaxbConfig;

import com.lorremex.dacnet.config.xmlBind.instrument.AsciiTimeStampField;
import com.lorremex.dacnet.config.xmlBind.instrument.BaseFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryTimeStampField;
import com.lorremex.dacnet.config.xmlBind.instrument.BinaryTimeType;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.FixedSensorGroupCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiFrame;
import com.lorremex.dacnet.config.xmlBind.instrument.VarAsciiSensorGroupCfg;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.DataType;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.instPkg.frame.timestamp.AsciiTimeStamp;
import com.lorremex.dacnet.instPkg.frame.timestamp.BinaryTimeStamp;
import com.lorremex.dacnet.util.DacnetException;

import java.util.List;

/**
 * Static helpers that build the Lorremex file-header frames and time stamp fields and check fit
 * types.
 */
public final class FrameHandler
{	
	// constant values used only in create Lorremex Header utility methods
	private static final String NOT_APPLICABLE = "N/A";
	public static final String SAT_HEADER_V1_FRAME_ID = "SATHDR";	
	public static final String SAT_HEADER_V1_HEADER = "SATHDR";
	private static final String SAT_HEADER_V1_GROUP_NAME = "RECORD-DATA";
	private static final String SAT_HEADER_V1_SENSOR_ID  = "RECORD-DATA";
	private static final DataType SAT_HEADER_V1_DATA_TYPE = DataType.AS;
	/**
	 * The V1 header is read as one fixed 122-byte ASCII field.
	 */
	private static final int SAT_HEADER_V1_NUM_BYTES = 122;
	
	public static final String SAT_HEADER_V2_FRAME_ID = "SATFHR";
	public static final String SAT_HEADER_V2_HEADER = "SATFHR";
	private static final String SAT_HEADER_V2_GROUP_NAME = "RECORD-DATA";
	private static final String SAT_HEADER_V2_SENSOR_KEY_ID  = "RECORD-KEY";
	private static final String SAT_HEADER_V2_SENSOR_VALUE_ID  = "RECORD-VALUE";
	/**
	 * V2 header records are comma-separated key/value lines ending in CRLF.
	 */
	private static final String SAT_HEADER_V2_TERMINATOR = "\r\n";
	private static final DataType SAT_HEADER_V2_DATA_TYPE = DataType.AS;
	private static final byte SAT_HEADER_V2_FIELD_DELIM = ',';
	
	private FrameHandler()
	{
		// non-instantiable class
	}
	

	/**
	 * Create a FixedFrameDefn that represents the lorremex V1 header
	 * file header.
	 * 
	 * @return
	 */
	public static FixedFrameDefn createLorremexHeaderV1FrameDefn()
	{
		// create the Lorremex V1 header frame defn
		FixedFrameDefn frameDefn = new FixedFrameDefn();
		frameDefn.setIdentifier(SAT_HEADER_V1_FRAME_ID);
		frameDefn.setFrameType("FILE-HEADER");
		frameDefn.setHeaderBase(SAT_HEADER_V1_HEADER);
		
		// create the Lorremex V1 header Group
		FixedSensorGroup sensorGroup = new FixedSensorGroup();
		sensorGroup.setName(SAT_HEADER_V1_GROUP_NAME);
		sensorGroup.setUnits(NOT_APPLICABLE);
		sensorGroup.setGroupType(NOT_APPLICABLE);
		sensorGroup.setDataType(SAT_HEADER_V1_DATA_TYPE);
		// The group and its single sensor both declare 122 bytes; keep them equal.
		sensorGroup.setDataLength(SAT_HEADER_V1_NUM_BYTES);
		
		// create the Lorremex V1 header Sensor
		FixedSensor sensor = new FixedSensor();
		sensor.setSensorId(SAT_HEADER_V1_SENSOR_ID);
		sensor.setSequence(1);	
		sensor.setDataType(SAT_HEADER_V1_DATA_TYPE);
		sensor.setNumBytes(SAT_HEADER_V1_NUM_BYTES);	
		
		// link the sensor to sensor group
		sensorGroup.addSensor(sensor);
		
		// link the sensor group to the frame
		frameDefn.addGroupMap(sensorGroup);
		
		return frameDefn;
	}
	
	
	/**
	 * Create a VarAsicciiFrameDefn that represents the Lorremex V2 header
	 * file header.
	 * 
	 * @return
	 * @throws DacnetException 
	 */
	public static VarAsciiFrameDefn createLorremexHeaderV2FrameDefn() throws DacnetException
	{
		// create the Lorremex V2 header frame defn
		VarAsciiFrameDefn frameDefn = new VarAsciiFrameDefn();
		frameDefn.setIdentifier(SAT_HEADER_V2_FRAME_ID);
		frameDefn.setFrameType("FILE-HEADER");
		frameDefn.setHeaderBase(SAT_HEADER_V2_HEADER);
		
		// The same comma is set on the frame and on both sensors so fields split consistently.
		frameDefn.setFieldDelimiter(SAT_HEADER_V2_FIELD_DELIM);
		frameDefn.setTerminator(SAT_HEADER_V2_TERMINATOR);
		
		// create the Lorremex V2 header Group
		VarAsciiSensorGroup sensorGroup = new VarAsciiSensorGroup();
		sensorGroup.setName(SAT_HEADER_V2_GROUP_NAME);
		sensorGroup.setUnits(NOT_APPLICABLE);
		sensorGroup.setGroupType(NOT_APPLICABLE);
		sensorGroup.setDataType(SAT_HEADER_V2_DATA_TYPE);
		
		// create the Lorremex V2 header Key Sensor
		VarAsciiSensor sensor1 = new VarAsciiSensor();
		sensor1.setSensorId(SAT_HEADER_V2_SENSOR_KEY_ID);
		sensor1.setDelimiter(SAT_HEADER_V2_FIELD_DELIM);
		sensor1.setDataType(SAT_HEADER_V2_DATA_TYPE);
		// The key sensor takes sequence 1 and the value sensor sequence 2, so key comes before
		// value in each record.
		sensor1.setSequence(1);
		
		// create the Lorremex V2 header Value Sensor
		VarAsciiSensor sensor2 = new VarAsciiSensor();
		sensor2.setSensorId(SAT_HEADER_V2_SENSOR_VALUE_ID);
		sensor2.setDelimiter(SAT_HEADER_V2_FIELD_DELIM);
		sensor2.setDataType(SAT_HEADER_V2_DATA_TYPE);
		sensor2.setSequence(2);	
		
		// link the sensor to sensor group
		sensorGroup.addSensor(sensor1);
		sensorGroup.addSensor(sensor2);
		
		// link the sensor group to the frame
		frameDefn.addGroupMap(sensorGroup);
		
		return frameDefn;
	}
	
	/**
	 * Check that the fit types for all the sensor groups in a frame
	 * are valid. If they are not valid then an exception is thrown
	 * @param baseFrame
	 * @throws DacnetException 
	 */
	public static void validateSensorFitTypes(BaseFrame baseFrame) throws DacnetException
	{
		// Frames that are neither fixed nor variable ASCII are not checked and pass without error.
		if (baseFrame instanceof FixedFrame)
		{
			FixedFrame fixedFrame = (FixedFrame)baseFrame;
			List<FixedSensorGroupCfg> groupList = fixedFrame.getSensorList();
			for (FixedSensorGroupCfg groupCfg : groupList)
			{
				SensorHandler.validateFitTypes(groupCfg);
			}
		}
		
		else if (baseFrame instanceof VarAsciiFrame)
		{
			VarAsciiFrame asciiFrame = (VarAsciiFrame)baseFrame;
			List<VarAsciiSensorGroupCfg> groupList = asciiFrame.getSensorList();
			for (VarAsciiSensorGroupCfg groupCfg : groupList)
			{
				SensorHandler.validateFitTypes(groupCfg);
			}
		}
	}
	
	/**
	 * Create a Lorremex Time Stamp Field
	 */
	protected static BinaryTimeStampField createLorremexTimeStamp()
	{
		BinaryTimeStampField binTimeField = new BinaryTimeStampField();
		binTimeField.setName(BinaryTimeStamp.DEF_STAMP_NAME);
		// The name and type make a 7-byte Lorremex stamp.
		binTimeField.setData(BinaryTimeType.LORREMEX);
		
		return binTimeField;
	}
	
	/**
	 * Create an ASCII Time Stamp Field
	 */
	protected static AsciiTimeStampField createAsciiTimeStamp()
	{
		AsciiTimeStampField ascTimeField = new AsciiTimeStampField();
		ascTimeField.setName(AsciiTimeStamp.DEF_STAMP_NAME);
		ascTimeField.setFormat(AsciiTimeStamp.DEF_STAMP_FORMAT);
		ascTimeField.setDelimiter(String.valueOf((char) AsciiTimeStamp.DEF_DELIMITER.byteValue()));
		
		return ascTimeField;
	}
	
	/**
	 * Add the default ASCII time stamp to a variable ASCII frame
	 * @param frameDefn
	 */
	public static void addDefaultTimeStamp(TelemetryFrameDefn frameDefn)
	{
		// add the default ASCII based timestamp
		if (frameDefn instanceof VarAsciiFrameDefn)
		{
			VarAsciiFrameDefn asciiFrame = (VarAsciiFrameDefn) frameDefn;
			AsciiTimeStampField timeStampField = createAsciiTimeStamp();				
			// Uses the frame's field delimiter, not the one set on the field, so the stamp splits
			// like the frame's other fields.
			AsciiTimeStamp timeStamp = new AsciiTimeStamp(timeStampField.getName(), 
					timeStampField.getFormat(), asciiFrame.getFieldDelimiter());
			
			asciiFrame.setTimeStampDefn(timeStamp);			
		}
	}
}
