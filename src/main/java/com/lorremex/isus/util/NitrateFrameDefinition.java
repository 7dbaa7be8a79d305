package com.lorremex.isus.util;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SortedMap;
import java.util.TimeZone;

/**
 * Class <code>NitrateFrameDefinition</code> provides constants and utility 
 * functions for use by the Nitrate instrument frame definition creator
 * classes.
 *
 */
public class NitrateFrameDefinition {

	/**
	 * The UTC time zone
	 */
	private static final TimeZone UTC_TZONE = TimeZone.getTimeZone("UTC");

	/**
	 * Date string format pattern.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	
	/**
	 * Time string format pattern
	 */
	private static final String TIME_PATTERN = "HH:mm:ss.SSS";

	/**
	 * Low precision floating point string format pattern.
	 */
	protected static final String LOW_PRECISION_PATTERN = "#0.00";

	/**
	 * High precision floating point string format pattern.
	 */
	protected static final String HIGH_PRECISION_PATTERN = "0.00000E0";

	/**
	 * The processed frame's terminator.
	 */
	protected static final String FRAME_TERMINATOR = "\r\n";
	
	/**
	 * The processed frame's field terminator.
	 */
	protected static final byte FRAME_FIELD_DELIM = ',';
	
	/**
	 * Absolute 254 nm wavelength.
	 */
	public static final double ABS_254 = 254.D;

	/**
	 * Absolute 350 nm wavelength.
	 */
	public static final double ABS_350 = 350.D;

	/**
	 * Constructor.
	 */
	protected NitrateFrameDefinition() {
	}

	/**
	 * Get the date string for the date from an input time stamp.
	 * @param timeStamp the time stamp from which to extract the date,
	 * UTC is assumed
	 * @return the date string for the date sensor value
	 */
	public static String getDateValue(Date timeStamp) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// zone is forced to UTC whatever the default. Example: 90 000 000 ms gives 1970-01-02.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
		dateFormat.setTimeZone(UTC_TZONE);
		return dateFormat.format(timeStamp);
	}

	/**
	 * Get the time string for the time from an input time stamp.
	 * @param timeStamp the time stamp from which to extract the time,
	 * UTC is assumed
	 * @return the time string for the time stamp date time
	 */
	public static String getTimeValue(Date timeStamp) {
		// Milliseconds are kept. Example: 90 000 123 ms gives 01:00:00.123.
		SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_PATTERN); 
		timeFormat.setTimeZone(UTC_TZONE);
		return timeFormat.format(timeStamp);
	}

	/**
	 * Get the start date to set in the processed frame when a frame
	 * has no timestamp. The start date is always the beginning of 1970
	 * in the default time zone.
	 * @return the start date
	 */
	public static Date getStartDate() {
		// Calendar.getInstance uses the default time zone, so this is local midnight on 1 January
		// 1970 and equals epoch 0 only in UTC. Example: under UTC+2 the result is -7 200 000 ms.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, 1970);
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Create a dummy instrument package to hold the instrument to which
	 * the processed frame belongs.
	 * @param instrument the instrument to hold in the package
	 * @return a dummy instrument package to hold the instrument to which
	 * the processed frame belongs
	 */
	public static InstrumentPackage createPackage(Instrument instrument) {
		InstrumentPackage pkg = new InstrumentPackage();
		pkg.setIdentifier("PACKAGE");
		pkg.addInstrument(instrument);
		return pkg;
	}

	/**
	 * Create a dummy instrument to which to add the processed frame
	 * @param processedFrame the processed frame
	 * @return the instrument to which to add the processed frame
	 */
	public static Instrument createInstrument(TelemetryFrameDefn processedFrame) {
		Instrument instrument = new Instrument();
		// The fixed ID INSTRUMENT does not start with ISUS, SUNA or SATN0, so
		// ISUSUtils.getNitrateInstrument will not select this instrument.
		instrument.setIdentifier("INSTRUMENT");
		instrument.addFrameDefn(processedFrame);
		return instrument;
	}

	/**
	 * Create a variable ASCII sensor group holding the given sensors.
	 * @param groupName the group name
	 * @param sensorMap the sensor map with the sequence number as the Integer
	 * key and the Sensor value as value
	 * @return the VarAsciiSensorGroup that contains the specified group name
	 * and all the sensors of the sensor map in sequence
	 */
	protected static VarAsciiSensorGroup createVarAsciiSensorGroup(
				String groupName, SortedMap<Integer, Sensor> sensorMap) {
		VarAsciiSensorGroup sensorGroup = new VarAsciiSensorGroup();
		sensorGroup.setName(groupName);
		// Sensors are added in ascending sequence-number order, as the sorted map iterates.
		for (Sensor sensor : sensorMap.values()) {
			sensorGroup.addSensor(sensor);
		}
		return sensorGroup;
	}
	
	/**
	 * Create a VarAsciiSensor field based upon the fields used for the
	 * processed frame.
	 * @param id the ID of the field
	 * @param sequence the sequence number within the frame group
	 * @param type the data type of the field
	 * @return the VarAsciiSensor field based upon the fields used for the
	 * processed frame
	 */
	protected static VarAsciiSensor createVarAsciiSensor(String id,
			int sequence, String type) {
		VarAsciiSensor sensor = new VarAsciiSensor();
		sensor.setSensorId(id);
		sensor.setSequence(sequence);
		sensor.setDataType(type);
		// Each field is comma-delimited and marked usable, so usability checks such as
		// getAncillarySensors accept it.
		sensor.setDelimiter(FRAME_FIELD_DELIM);
		sensor.setIsUseable(true);
		return sensor;
	}
}
