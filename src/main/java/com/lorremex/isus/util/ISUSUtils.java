package com.lorremex.isus.util;

import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.dataProc.BaseFitType;
import com.lorremex.dacnet.fitType.DateTimeFit;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.shared.settings.NitrateUnits;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class <code>ISUSUtils</code> contains utility functions for common
 * processing of nitrate sensors. 
 *
 */
public class ISUSUtils extends SharedUtils {

	/**
	 * Time Zone constant for UTC.
	 */
	private static final String TZ_UTC = "UTC";

	/**
	 * Nitrate Sensors Identifiers constants
	 */
	public static final String DATE_ID = "DATE";
	public static final String TIME_ID = "TIME";
	public static final String ISUS_NITRATE_ID = "NITRATE";
	public static final String ISUS_SALINITY_ID = "SALINITY";
	public static final String SUNA_NITRATE_UM_ID = "NITRATE_UM";
	public static final String SUNA_NITRATE_MG_ID = "NITRATE_MG";
	public static final String INT_FACTOR_ID = "INT_FACTOR";
	public static final String SPECTRUM_GROUP_ID = "UV";
	public static final String CHECKSUM_ID = "CHECK";
	public static final String SUNA_LIGHT_REDUCED_BIN = "SATSLR";
	public static final String SUNA_DARK_REDUCED_BIN = "SATSDR";
	public static final String SUNA_LIGHT_BIN = "SATSLB";
	public static final String SUNA_DARK_BIN = "SATSDB";
	public static final String ISUS_LIGHT_BIN = "SATNLB";
	public static final String ISUS_DARK_BIN = "SATNDB";
	public static final String SUNA_LIGHT_ASCII = "SATSLF";
	public static final String SUNA_DARK_ASCII = "SATSDF";
	public static final String ISUS_LIGHT_ASCII = "SATNLF";
	public static final String ISUS_DARK_ASCII = "SATNDF";

	public static final String OLD_ISUS_ID = "SATN0";

	public static final String ISUS_ID = "ISUS";
	public static final String SUNA_ID = "SUNA";

	/**
	 * Version 1 constant.
	 */
	public static final String V1_VERSION = "V1";

	/**
	 * Version 2 constant.
	 */
	public static final String V2_VERSION = "V2";

	/**
	 * Time stamp format for CSV output.
	 */
	public static final String TS_CSV_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Time format pattern used to format a time stamp without a time zone.
	 */
	private static final String TIME_FORMAT_PATTERN = "dd MM yyyy HH:mm:ss";

	/**
	 * Time format parse pattern to add the time zone.
	 */
	private static final String TIME_PARSE_PATTERN = "dd MM yyyy HH:mm:ss z";

	/**
	 * The Date sensor sequence number within a time frame.
	 */
	private static final int DATE_SEQNUM = 1;
	
	/**
	 * The Time sensor sequence number within the time frame.
	 */
	private static final int TIME_SEQNUM = 2;

	/**
	 * Calibration filename revision character index.
	 */
	public static final int CAL_REVISION_INDEX = 7;

	/**
	 * UTC time zone.
	 */
	private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone(TZ_UTC);

	/**
	 * Local time zone.
	 */
	private static final TimeZone LOCAL_TIME_ZONE = TimeZone.getDefault();

	/**
	 * Constructor - this is a utils classes, no initialization is required.
	 */
	protected ISUSUtils() {
	}
	
	/**
	 * Check the light nitrate frame against a list of chemical species to
	 * generate a summaryNitrate data product.
	 * @param frameDefn the light nitrate frame definition
	 * @param species the species to check against the frame definition
	 * @throws ISUSException if any of the species is missing from the frame
	 */
	public static void checkLightFrameForChemicalSpecies(
			TelemetryFrameDefn frameDefn,
			SortedMap<String, String> species) throws ISUSException {
		// Every missing ID is collected, comma-separated in the map's sorted key order, so a
		// single exception names them all. Only the keys are checked.
		String missing = "";
		boolean notFound = false;
		for (String sensorID : species.keySet()) {
			Sensor sensor = frameDefn.createSensorIDCache().get(sensorID);
			if (sensor == null) {
				if (notFound) {
					missing += ", " + sensorID;
				} else {
					missing = sensorID;					
				}
				notFound = true;
			}
		}
		if (notFound) {
			throw new ISUSException(LogMessage.M6684, new Object[] {missing});
		}
	}
	
	/**
	 * Change the spectrum group polynomial coefficients from the default
	 * values into values for the calibrated coefficients.
	 * @param instrumentPkg the sensor data for the
	 * nitrate instrument package
	 */
	public static void correctSpectrumCoefficients(
			InstrumentPackage instrumentPkg) {
		Instrument instrument = instrumentPkg.getInstrument(
				instrumentPkg.getIdentifier());
		for (TelemetryFrameDefn frameDefn : instrument.getFrameDefns()) {
			Map<String, Group> groupMap = frameDefn.getGroupMap();
			// Frames without a UV group are skipped. A UV group that is not a SensorGroup throws
			// ClassCastException.
			SensorGroup sensorGroup = (SensorGroup) groupMap.get(
					SPECTRUM_GROUP_ID);
			if (sensorGroup != null) {
				SortedMap<Integer, Sensor> sensorMap =
					sensorGroup.getSensorSequenceMap();
				for (Sensor sensor : sensorMap.values()) {
					BaseFitType baseFit = sensor.getBaseFitType();
					if (baseFit != null) {
						List<Coefficient> coefficients =
							baseFit. getCoefficients();
						for (Coefficient coeff : coefficients) {
							// Names match case-insensitively, and the coefficient objects are
							// changed in place: a0 becomes 0, a1 becomes 1, and a2 is renamed Im
							// with value 1.
							if (coeff.getName().equalsIgnoreCase("a0")) {
								coeff.setCoefficientValue(0.0D);
							}
							if (coeff.getName().equalsIgnoreCase("a1")) {
								coeff.setCoefficientValue(1.0D);
							}
							if (coeff.getName().equalsIgnoreCase("a2")) {
								coeff.setName("Im");
								coeff.setCoefficientValue(1.0D);
							}
						}
						try {
							// The same fit object is set back on the sensor. A failure here is
							// swallowed, and the coefficient edits above still stand.
							sensor.setBaseFitType(baseFit);
						} catch (Exception ignore) {
							// Failure to set the fit type is ignored.
						}
					}
				}
			}
		}
	}

	/**
	 * Check to see if the sensor ID is the older Nitrate ID.
	 * @param sensorID the sensor ID to check for the nitrate ID
	 * @return true if the sensor ID is the older Nitrate ID
	 */
	public static boolean isNitrateISUS(String sensorID) {
		// The match is case-insensitive, and a null sensorID throws NullPointerException.
		return sensorID.equalsIgnoreCase(
				ISUSUtils.ISUS_NITRATE_ID);
	}

	/**
	 * Check to see if the sensor ID is the newer Nitrate ID.
	 * @param sensorID the sensor ID to check for the nitrate ID
	 * @return true if the sensor ID is the newer Nitrate ID
	 */
	public static boolean isNitrateSUNA(String sensorID) {
		return isNitrateUM(sensorID) ||
			isNitrateMG(sensorID);
	}

	/**
	 * Check to see if the sensor ID is the newer micromolar Nitrate ID.
	 * @param sensorID the sensor ID to check for the nitrate micromolar ID
	 * @return true if the sensor ID is the newer micromolar Nitrate ID
	 */
	public static boolean isNitrateUM(String sensorID) {
		return sensorID.equalsIgnoreCase(
				ISUSUtils.SUNA_NITRATE_UM_ID);
	}

	/**
	 * Check to see if the sensor ID is the newer milligram per litre
	 * Nitrate ID.
	 * @param sensorID the sensor ID to check for the nitrate milligram
	 * per litre ID
	 * @return true if the sensor ID is the newer milligram per litre
	 * Nitrate ID
	 */
	public static boolean isNitrateMG(String sensorID) {
		return sensorID.equalsIgnoreCase(
				ISUSUtils.SUNA_NITRATE_MG_ID);
	}

	/**
	 * Check to see if the sensor ID is the Salinity ID.
	 * @param sensorID the sensor ID to check for the Salinity ID
	 * @return true if the sensor ID is the Salinity ID
	 */
	public static boolean isSalinity(String sensorID) {
		return sensorID.equalsIgnoreCase(ISUS_SALINITY_ID);
	}

	/**
	 * Get the spectrum wavelength set.
	 * @param frameDefn the frame definition
	 * @return the valid wavelengths for this nitrate type
	 */
	public static TreeSet<Double> getSpectrumWavelengths(
			TelemetryFrameDefn frameDefn) {
		TreeSet<Double> spectrum = new TreeSet<Double>();
		// A frame without a UV group throws NullPointerException on the next line. Sensor IDs must
		// parse as numbers; others are skipped. The TreeSet sorts ascending and merges equal
		// values, so "254" and "254.0" give one entry.
		Group group = frameDefn.getGroupMap().get(ISUSUtils.SPECTRUM_GROUP_ID);
		Collection<Sensor> sensorList = group.getSensors();
		for (Sensor sensor : sensorList) {
			try {
				Double wavelength = new Double(sensor.getSensorId());
				spectrum.add(wavelength);
			} catch (NumberFormatException ignore) {
				// Ignore any bad sensors.
			}
		}
		return spectrum;
	}

	/**
	 * Get the ancillary sensors map containing the sensor IDs
	 * as keys and the units as values.
	 * @param frameDefn the frame definition from which to extract the
	 * ancillary sensors
	 * @return the ancillary sensors list
	 */
	public static TreeMap<String, String> getAncillarySensors(
			TelemetryFrameDefn frameDefn) {
		TreeMap<String, String> ancillarySensors =
			new TreeMap<String, String>();
		// A null frame yields an empty map. Every group except UV contributes usable sensors, and
		// an ID found in several groups keeps the units from the last group in sequence order.
		if (frameDefn != null) {
			SortedMap<Integer, Group> groupMap =
				frameDefn.getSensorGroupSequenceMap();
			for (Group group : groupMap.values()) {
				if (!group.getName().equalsIgnoreCase(
						ISUSUtils.SPECTRUM_GROUP_ID)) {
					Collection<Sensor> sensorList = group.getSensors();
					for (Sensor sensor : sensorList) {
						if (sensor.getIsUseable()) {
							ancillarySensors.put(sensor.getSensorId(),
									sensor.getUnits());
						}
					}
				}
			}
		}
		return ancillarySensors;
	}

	/**
	 * Check if the units are defined as micromolar (uM).
	 * @param units the units to check for micromolar
	 * @return true if the units are for micromolar
	 * @throws InvalidParamException if the units are not known
	 */
	public static boolean isUMolar(String units)
			throws InvalidParamException {
		NitrateUnits unitsEnum = NitrateUnits.getValue(units);
		return unitsEnum.equals(NitrateUnits.U_MOLAR);
	}

	/**
	 * Check if the units are defined as millegrams per litre (mg/l).
	 * @param units the units to check for millegrams per litre
	 * @return true if the units are for millegrams per litre
	 * @throws InvalidParamException if the units are not known
	 */
	public static boolean isMgLitre(String units)
			throws InvalidParamException {
		NitrateUnits unitsEnum = NitrateUnits.getValue(units);
		return unitsEnum.equals(NitrateUnits.MG_L);
	}

	/**
	 * Get the UV spectrum group identifier constant.
	 * @return the UV spectrum group identifier constant
	 */
	public static String getUvGroup() {
		return ISUSUtils.SPECTRUM_GROUP_ID;
	}

	/**
	 * Get the nitrate instrument in the package.
	 * @param instrumentPkg the sensor data for the
	 * nitrate instrument package
	 * @return the nitrate instrument from the package
	 * @throws ISUSException if the nitrate instrument
	 * was not found
	 */
	public static Instrument getNitrateInstrument(
			InstrumentPackage instrumentPkg) throws ISUSException {
		for (Instrument instrument : instrumentPkg.getInstruments()) {
			String instrumentID = instrument.getIdentifier();
			// The first instrument in package order with any of the three prefixes wins, so a
			// package holding more than one nitrate instrument returns only the first.
			if (instrumentID.startsWith(ISUSUtils.ISUS_ID) ||
					instrumentID.startsWith(ISUSUtils.SUNA_ID) ||
					instrumentID.startsWith(OLD_ISUS_ID)) {
				return instrument;
			}
		}
		throw new ISUSException(LogMessage.M6699);
	}

	/**
	 * Check if this is the older NITRATE instrument.
	 * @param instrument the instrument to check
	 * @return true if the instrument is the older NITRATE instrument
	 * (false means the instrument is the SUNA instrument)
	 */
	public static boolean isISUS(Instrument instrument)
			throws ISUSException {
		// Any ID that does not start with ISUS or SATN0 counts as not ISUS, including IDs that
		// match no nitrate prefix.
		String instrumentID = instrument.getIdentifier();
		return (instrumentID.startsWith(ISUSUtils.ISUS_ID) ||
				instrumentID.startsWith(OLD_ISUS_ID));
	}

	/**
	 * Check if the DateTimeFit field is included in this instrument
	 * @param nitrateInstrument the nitrate instrument
	 * @return true if the DateTimeFit field is included,
	 * in which case the data values will be posted with a time stamp
	 */
	public static boolean hasTimeStamp(Instrument nitrateInstrument) {
		// Only the DATE sensor decides the result; a TIME sensor is not checked.
		Collection<Sensor> sensor = 
			nitrateInstrument.getSensorsBySimpleId(DATE_ID, true);
		return !sensor.isEmpty();
	}

	/**
	 * Get the Dark NITRATE frame ID depending on the transfer mode.
	 * @param instrument the nitrate instrument
	 * @param transferMode the transfer mode: full binary, reduced binary or
	 * ASCII
	 * @return the Dark NITRATE frame ID
	 * @throws ISUSException if the frame ID was not found
	 */
	public static String getDarkNitrateFrameId(Instrument instrument,
			TransferMode transferMode) throws ISUSException {
		// Every mode other than FULL_BINARY and REDUCED_BINARY is treated as ASCII. A null
		// transferMode throws NullPointerException at the switch.
		switch(transferMode) {
			case FULL_BINARY:
				return getDarkBinaryNitrateFrame(instrument).getIdentifier();
			case REDUCED_BINARY:
				return getReducedDarkBinaryNitrateFrame(instrument).getIdentifier();
			default:	// ASCII
				return getDarkASCIINitrateFrame(instrument).getIdentifier();
		}
	}

	/**
	 * Get the Dark NITRATE frame definition depending on the transfer mode.
	 * @param instrument the nitrate instrument
	 * @param transferMode the transfer mode: full binary, reduced binary or
	 * ASCII
	 * @return the Dark NITRATE frame definition
	 * @throws ISUSException if the frame ID was not found
	 */
	public static TelemetryFrameDefn getDarkNitrateFrame(Instrument instrument,
			TransferMode transferMode) throws ISUSException {
		switch(transferMode) {
			case FULL_BINARY:
				return getDarkBinaryNitrateFrame(instrument);
			case REDUCED_BINARY:
				return getReducedDarkBinaryNitrateFrame(instrument);
			default:	// ASCII
				return getDarkASCIINitrateFrame(instrument);
		}
	}

	/**
	 * Get the Light NITRATE frame ID depending on the transfer mode.
	 * @param instrument the nitrate instrument
	 * @param transferMode the transfer mode: full binary, reduced binary or
	 * ASCII
	 * @return the Light NITRATE frame ID
	 * @throws ISUSException if the frame ID was not found
	 */
	public static String getLightNitrateFrameId(Instrument instrument,
			TransferMode transferMode) throws ISUSException {
		switch(transferMode) {
			case FULL_BINARY:
				return getLightBinaryNitrateFrame(instrument).getIdentifier();
			case REDUCED_BINARY:
				return getReducedLightBinaryNitrateFrame(instrument).getIdentifier();
			default:	// ASCII
				return getLightASCIINitrateFrame(instrument).getIdentifier();
		}
	}

	/**
	 * Get the Light NITRATE frame definition depending on the transfer mode.
	 * @param instrument the nitrate instrument
	 * @param transferMode the transfer mode: full binary, reduced binary or
	 * ASCII
	 * @return the Light NITRATE frame definition
	 * @throws ISUSException if the frame ID was not found
	 */
	public static TelemetryFrameDefn getLightNitrateFrame(Instrument instrument,
			TransferMode transferMode) throws ISUSException {
		switch(transferMode) {
			case FULL_BINARY:
				return getLightBinaryNitrateFrame(instrument);
			case REDUCED_BINARY:
				return getReducedLightBinaryNitrateFrame(instrument);
			default:	// ASCII
				return getLightASCIINitrateFrame(instrument);
		}
	}

	/**
	 * Get the Dark Reduced Binary NITRATE frame from the instrument.
	 * @param instrument the nitrate instrument
	 * @return the Dark Reduced Binary NITRATE frame
	 * @throws ISUSException if the frame is not found
	 */
	private static TelemetryFrameDefn getReducedDarkBinaryNitrateFrame(
				Instrument instrument) throws ISUSException {
		// Reduced binary frames have only a SUNA prefix, so there is no ISUS alternative to try.
		Collection<String> ids = new ArrayList<String>();
		ids.add(ISUSUtils.SUNA_DARK_REDUCED_BIN);
		return checkForFrameID(instrument, ids);
	}

	/**
	 * Get the Light Reduced Binary NITRATE frame from the instrument.
	 * @param instrument the nitrate instrument
	 * @return the Light Reduced Binary NITRATE frame
	 * @throws ISUSException if the frame is not found
	 */
	private static TelemetryFrameDefn getReducedLightBinaryNitrateFrame(
				Instrument instrument) throws ISUSException {
		Collection<String> ids = new ArrayList<String>();
		ids.add(ISUSUtils.SUNA_LIGHT_REDUCED_BIN);
		return checkForFrameID(instrument, ids);
	}

    /**
     * Check to see if the frame is a reduced binary frame.
     * @param frameDefn the frame to check for the reduced binary frame ID
     * @return true if the frame's ID identifies a reduced binary frame
     */
	public static boolean isReducedBinary(TelemetryFrameDefn frameDefn) {
		String frameID = frameDefn.getIdentifier();
		return frameID.startsWith(SUNA_LIGHT_REDUCED_BIN) || 
			frameID.startsWith(SUNA_DARK_REDUCED_BIN);
	}

    /**
     * Check to see if the frame ID begins with a Dark Nitrate frame.
     * @param frameID the frame identifier
     * @return true if the frame's ID begins with a Dark Nitrate ID
     */
	public static boolean isDarkFrame(String frameID) {
		// Prefix match: any frame ID beginning with one of these, including longer IDs, counts as
		// dark.
		Collection<String> ids = new ArrayList<String>();
		ids.add(ISUSUtils.SUNA_DARK_BIN);
		ids.add(ISUSUtils.ISUS_DARK_BIN);
		ids.add(ISUSUtils.SUNA_DARK_ASCII);
		ids.add(ISUSUtils.ISUS_DARK_ASCII);
		ids.add(ISUSUtils.SUNA_DARK_REDUCED_BIN);
		for (String framePrefix : ids) {
			if (frameID.startsWith(framePrefix)) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Check to see if the frame ID begins with a Light Nitrate frame.
     * @param frameID the frame identifier
     * @return true if the frame's ID begins with a Light Nitrate ID
     */
	public static boolean isLightFrame(String frameID) {
		Collection<String> ids = new ArrayList<String>();
		ids.add(ISUSUtils.SUNA_LIGHT_BIN);
		ids.add(ISUSUtils.ISUS_LIGHT_BIN);
		ids.add(ISUSUtils.SUNA_LIGHT_ASCII);
		ids.add(ISUSUtils.ISUS_LIGHT_ASCII);
		ids.add(ISUSUtils.SUNA_LIGHT_REDUCED_BIN);
		for (String framePrefix : ids) {
			if (frameID.startsWith(framePrefix)) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Check to see if the frame ID begins with a Light or Dark Nitrate frame.
     * @param frameID the frame identifier
     * @return true if the frame's ID begins with a Light or Dark Nitrate ID
     */
	public static boolean isNitrateFrame(String frameID) {
		Collection<String> ids = new ArrayList<String>();
		ids.add(ISUSUtils.SUNA_LIGHT_BIN);
		ids.add(ISUSUtils.ISUS_LIGHT_BIN);
		ids.add(ISUSUtils.SUNA_LIGHT_ASCII);
		ids.add(ISUSUtils.ISUS_LIGHT_ASCII);
		ids.add(ISUSUtils.SUNA_LIGHT_REDUCED_BIN);
		ids.add(ISUSUtils.SUNA_DARK_BIN);
		ids.add(ISUSUtils.ISUS_DARK_BIN);
		ids.add(ISUSUtils.SUNA_DARK_ASCII);
		ids.add(ISUSUtils.ISUS_DARK_ASCII);
		ids.add(ISUSUtils.SUNA_DARK_REDUCED_BIN);
		for (String framePrefix : ids) {
			if (frameID.startsWith(framePrefix)) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * Check to see if the frame ID is a processed frame.
     * @param frameID the frame identifier
     * @return true if the frame's ID is the processed frame ID
     */
	public static boolean isProcessedFrame(String frameID) {
		// The match is exact and case-sensitive, and a null frameID gives false rather than an
		// exception.
		return "NO3PRO".equals(frameID);
	}
	
	/**
	 * Get the Dark Binary NITRATE frame from the instrument.
	 * @param instrument the nitrate instrument
	 * @return the Dark Binary NITRATE frame
	 * @throws ISUSException if the frame is not found
	 */
	public static TelemetryFrameDefn getDarkBinaryNitrateFrame(
				Instrument instrument) throws ISUSException {
		Collection<String> ids = new ArrayList<String>();
		// Both prefixes are tried, but the instrument's frame order, not this list, decides which
		// frame is returned.
		ids.add(ISUSUtils.SUNA_DARK_BIN);
		ids.add(ISUSUtils.ISUS_DARK_BIN);
		return checkForFrameID(instrument, ids);
	}

	/**
	 * Get the Light Binary NITRATE frame from the instrument.
	 * @param instrument the nitrate instrument
	 * @return the Light Binary NITRATE frame
	 * @throws ISUSException if the frame is not found
	 */
	public static TelemetryFrameDefn getLightBinaryNitrateFrame(
				Instrument instrument) throws ISUSException {
		Collection<String> ids = new ArrayList<String>();
		ids.add(ISUSUtils.SUNA_LIGHT_BIN);
		ids.add(ISUSUtils.ISUS_LIGHT_BIN);
		return checkForFrameID(instrument, ids);
	}

	/**
	 * Get the Dark ASCII NITRATE frame from the instrument.
	 * @param instrument the nitrate instrument
	 * @return the Dark ASCII NITRATE frame
	 * @throws ISUSException if the frame is not found
	 */
	public static TelemetryFrameDefn getDarkASCIINitrateFrame(
				Instrument instrument) throws ISUSException {
		Collection<String> ids = new ArrayList<String>();
		ids.add(ISUSUtils.SUNA_DARK_ASCII);
		ids.add(ISUSUtils.ISUS_DARK_ASCII);
		return checkForFrameID(instrument, ids);
	}

	/**
	 * Get the Light ASCII NITRATE frame from the instrument.
	 * @param instrument the nitrate instrument
	 * @return the Light ASCII NITRATE frame
	 * @throws ISUSException if the frame is not found
	 */
	public static TelemetryFrameDefn getLightASCIINitrateFrame(
				Instrument instrument) throws ISUSException {
		Collection<String> ids = new ArrayList<String>();
		ids.add(ISUSUtils.SUNA_LIGHT_ASCII);
		ids.add(ISUSUtils.ISUS_LIGHT_ASCII);
		return checkForFrameID(instrument, ids);
	}

	/**
	 * Check for a frame ID prefix in the frames within the instrument.
	 * @param instrument the nitrate instrument to check for a frame ID prefix
	 * @param prefixIDs the frame ID prefixes to check for in the instrument
	 * @return the first frame whose ID begins with one of the prefixes
	 * @throws ISUSException if the frame was not found
	 */
	private static TelemetryFrameDefn checkForFrameID(Instrument instrument,
				Collection<String> prefixIDs) throws ISUSException {
		for (TelemetryFrameDefn frame : instrument.getFrameDefns()) {
			String frameID = frame.getIdentifier();
			for (String ids : prefixIDs) {
				// The outer loop decides precedence: the first frame, in the instrument's frame
				// order, whose ID starts with any of the prefixes is returned, whatever order the
				// prefixes were added in.
				if (frameID.startsWith(ids) || frameID.startsWith(ids)) {
					return frame;
				}
			}
		}
		// No matching frame, or an empty prefix list, ends here with the same message used when no
		// nitrate instrument is found.
		throw new ISUSException(LogMessage.M6699);
	}

	/**
	 * Get the UTC time stamp for the nitrate data.
	 * @param valueMap the nitrate value map
	 * @return the UTC time stamp for the nitrate value map
	 */
	public static Date getNitrateTime(SortedMap<Integer, SensorValue> valueMap) {
		// Sequence numbers 1 and 2 must hold the DATE and TIME values. A missing entry gives a
		// NullPointerException below, and a fit that is not a DateTimeFit gives a
		// ClassCastException.
		SensorValue dateValue = valueMap.get(DATE_SEQNUM);
		SensorValue timeValue = valueMap.get(TIME_SEQNUM);
		DateTimeFit dateFitType = (DateTimeFit) dateValue.getSensor().
			getFitType();
		DateTimeFit timeFitType = (DateTimeFit) timeValue.getSensor().
			getFitType();
		// The instant is the sum of the two fit values in milliseconds. Example: 86 400 000 + 3
		// 600 000 = 90 000 000.
		long timeMS = dateFitType.getTimeInMillis() +
			timeFitType.getTimeInMillis();
		// A Date carries no zone, so the UTC calendar leaves the summed instant unchanged.
		GregorianCalendar calendar = new GregorianCalendar(UTC_TIME_ZONE);
		calendar.setTimeInMillis(timeMS);
		return calendar.getTime();
	}

	/**
	 * Get the UTC time stamp for a SUNA data frame.
	 * @param timeValueMS the time value in milliseconds
	 * @param startDate the date and time for the start of the data stream
	 * @return the UTC time stamp for a SUNA data frame
	 */
	public static Date getSUNATime(Double timeValueMS, Date startDate) {
		// longValue truncates toward zero, so fractional milliseconds are dropped: 12 500.9 ms
		// adds 12 500.
		long timeMS = timeValueMS.longValue() + Long.valueOf(startDate.getTime());
		return new Date(timeMS);
	}

	/**
	 * Get the UTC time stamp for a SUNA data frame.
	 * @param valueMap the SUNA value map, the first value holding the time
	 * in seconds
	 * @param startDate the date and time for the start of the data stream
	 * @return the UTC time stamp for a SUNA data frame
	 */
	public static Date getSUNATime(SortedMap<Integer, SensorValue> valueMap,
					Date startDate) {
		SensorValue time = valueMap.get(1);
		// Sequence 1 must hold elapsed seconds as a Double. 12.5 s becomes 12 500 ms here, before
		// getSUNATime adds startDate.
		Double timeValueMS = (Double) time.getValue() * 1000.D;
		return getSUNATime(timeValueMS, startDate);
	}

	/**
	 * Get the Date object from either the date and time sensors or a sensor
	 * value with just a time field added to the beginning of the data stream
	 * date and time.
	 * @param valueMap the sensor value map from which to extract the time
	 * sensor value
	 * @param dateSensor the sensor with the date value; if present its date is
	 * combined with the time of the time sensor
	 * @param timeSensor the sensor that contains the time value
	 * @param startDate the date and time stamp for the beginning of the data
	 * stream
	 * @return the time stamp, or null if there is no time sensor
	 */
	public static Date getSensorValueTimeStamp(
			SortedMap<Integer, SensorValue> valueMap,
			Sensor dateSensor, Sensor timeSensor, Date startDate) {
		Date timeStamp = null;
		if (timeSensor != null) {
			if (dateSensor != null) {
				// With both sensors present, the stored fit values alone give the time; valueMap
				// and startDate are not read.
				DateTimeFit dateFitType = (DateTimeFit) dateSensor.
					getFitType();
				DateTimeFit timeFitType = (DateTimeFit) timeSensor.
					getFitType();
				long msTime = dateFitType.getTimeInMillis() +
					timeFitType.getTimeInMillis();
				timeStamp = new Date(msTime);
			} else {
				SensorValue timeSensorValue = valueMap.get(timeSensor.
						getSequence());
				// Fractional seconds are dropped before scaling, so 12.5 becomes 12 000 ms.
				// startDate must be non-null on this path.
				long msTime = ((Double) timeSensorValue.getValue()).longValue() *
					1000L;
				timeStamp = new Date(startDate.getTime() + msTime);
			}
		}
		return timeStamp;
	}

	/**
	 * Offset the time by the local time zone offset (without daylight
	 * savings) and reinterpret the resulting time text as UTC.
	 * @param msTime the time in milliseconds to add the offset local time
	 * @return the new date stamp offset from local time to UTC time
	 * @throws ParseException if the parsing fails
	 */
	public static Date convertFromUTCtoLocal(long msTime) throws ParseException {
		// The offset is the standard-time offset: getOffset includes daylight saving at msTime,
		// and when msTime is in daylight time getDSTSavings takes the zone's DST amount back off.
		// Example: a zone on UTC-4 in summer with a 1 h DST amount gives -4 h - 1 h = -5 h.
		int offset = LOCAL_TIME_ZONE.getOffset(msTime) -
			(LOCAL_TIME_ZONE.inDaylightTime(new Date(msTime)) ?
				LOCAL_TIME_ZONE.getDSTSavings() : 0);
		Date timeStamp = new Date(msTime + offset);

		// The formatter uses the default time zone, so the shifted instant is written as local
		// wall-clock text; appending UTC and parsing then reads that same text as a UTC time. The
		// pattern has no milliseconds, so the result is cut to whole seconds.
		SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT_PATTERN);
		String utcTimeText = formatter.format(timeStamp) + " " + TZ_UTC;
		SimpleDateFormat parser = new SimpleDateFormat(TIME_PARSE_PATTERN);
		timeStamp = parser.parse(utcTimeText);
		return timeStamp;
	}

	/**
	 * Get the wavelength value to use when getting a value from a wavelength
	 * map. If the request wavelength is not represented in the map then the
	 * closest wavelength is used; on a tie the higher wavelength is used.
	 * @param wl the requested wavelength
	 * @param map the map keyed by wavelength
	 * @return the closest wavelength in the map to the requested wavelength
	 */
	public static Double getClosestWavelength(Double wl,
			NavigableMap<Double, Double> map) {
		Double currentWL;
		if (map.containsKey(wl)) {
			currentWL = wl;
		} else {
			Double celiningValue = map.ceilingKey(wl);
			Double floorValue = map.floorKey(wl);
			// A null ceiling means wl is above every key, so the largest key is used. If the map
			// is empty, both lookups are null and null is returned.
			if (celiningValue == null) {
				currentWL = floorValue;
			} else if (floorValue == null) {
				currentWL = celiningValue;
			} else {
				Double absCeileing =
					Math.abs(celiningValue.doubleValue() - wl.doubleValue());
				Double absFloor = 
					Math.abs(wl.doubleValue() - floorValue.doubleValue());
				// The floor is picked only when the ceiling is strictly farther, so a tie goes to
				// the higher key. Example: keys 250 and 260, request 255 gives 260, request 254
				// gives 250.
				if (absCeileing > absFloor) {
					currentWL = floorValue;
				} else {
					currentWL = celiningValue;
				}
			}
		}
		return currentWL;
	}

	/**
	 * Get the next revision calibration file name.
	 * @param fileName the file name revision letter to increment
	 * @return the next file name revision of the passed in file name
	 */
	public static String getNextCalibrationName(String fileName) {
		// The name must be at least 8 characters long, with the revision at index 7, or charAt
		// throws StringIndexOutOfBoundsException. Everything after index 7 is replaced. Example:
		// ABCDEFGA.cal becomes ABCDEFGB.cal.
		char revision = fileName.charAt(CAL_REVISION_INDEX);
		char next = getNextCalFileRevision(revision);
		return fileName.substring(0, CAL_REVISION_INDEX) + next + ".cal";
	}

	/**
	 * Get the next revision product/report file name.
	 * @param fileName the file name revision letter to increment
	 * @return the next file name revision of the passed in file name
	 */
	public static String getNextReportName(String fileName) {
		// Same revision rule as calibration names, but the suffix is .pdf, so ABCDEFGA.cal gives
		// ABCDEFGB.pdf.
		char revision = fileName.charAt(CAL_REVISION_INDEX);
		char next = getNextCalFileRevision(revision);
		return fileName.substring(0, CAL_REVISION_INDEX) + next + ".pdf";
	}

	/**
	 * Get the next file revision character.
	 * @param revision the current file revision character
	 * @return the next file revision character
	 */
	private static char getNextCalFileRevision(char revision) {
		// Z is the last revision and stays Z, so repeated calls never go past it. Any other
		// character steps by one code point, e.g. 'A' to 'B' and '9' to ':'.
		if (revision == 'Z') {
			return revision;
		} else {
			return (char) ((int) revision + 1);
		}
	}
}
