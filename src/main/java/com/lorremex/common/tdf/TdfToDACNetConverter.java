package com.lorremex.common.tdf;

import com.lorremex.common.types.FitType;
import com.lorremex.dacnet.dataProc.BaseFitType;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarBinaryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorCoefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
import com.lorremex.dacnet.instPkg.jaxbConfig.InstrumentPkgConfigurationLoader;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * TdfToDACNetConverter converts a TDF file object to a dacnet InstrumentPackage
 * object.
 */
public class TdfToDACNetConverter
{

	private static final String VLF_INSTRUMENT = "VLF_INSTRUMENT";
	private static final String INSTRUMENT = "INSTRUMENT";
	private static final String VLF_SN = "VLF_SN";
	private static final String SN = "SN";
	private static final String DATARATE = "DATARATE";
	private static final String RATE = "RATE";
	private static final String SPECTRUM_TYPE = "SPECTRUM";
	private static final String NONE_ID = "NONE";
	private static final String NOT_AVAIL = "N/A";
	private static final String UNKNOWN = "UNKNOWN";
	private InstrumentPackage instrPkg;
	private Instrument instrument;

	/**
	 * Constructor
	 */
	protected TdfToDACNetConverter()
	{
	}

	/**
	 * Constructor
	 * @param frames
	 * @param instrIdent
	 * @param instrType
	 * @param instrSerialNum
	 * @param instrManufacturer
	 */
	public TdfToDACNetConverter(Collection<TdfFrame> frames, String instrIdent, String instrType, String instrSerialNum,
			String instrManufacturer)
	{
		String pkgVersion = UNKNOWN;
		String instrModel = UNKNOWN;
		String instrumentVer = UNKNOWN;
		boolean instrImmersed = true;
		int instrPowerUpTime = 0;
		setPkgProperties(instrIdent, instrType, pkgVersion, null);
		setInstrumentProperties(instrIdent, instrType, instrSerialNum, null, instrManufacturer, instrModel, instrumentVer, instrImmersed, instrPowerUpTime, null);
		// Frames are converted in the collection's iteration order.
		TdfFrame[] framesArray = frames.toArray(new TdfFrame[frames.size()]);
		createTelemetryFrames(instrument, framesArray);
		instrPkg.addInstrument(instrument);
	}
	/**
	 * Constructor
	 * @param tdfFrame
	 * @param instrIdent
	 * @param instrSerialNum
	 * @param instrumentVer
	 */
	public TdfToDACNetConverter(TdfFrame tdfFrame, String instrIdent, String instrSerialNum,
			String instrumentVer)
	{
		String instrModel = UNKNOWN;
		String instrType = UNKNOWN;
		String instrManufacturer = UNKNOWN;
		boolean instrImmersed = true;
		int instrPowerUpTime = 0;
		// The same value is used as both the package version and the instrument version.
		setPkgProperties(instrIdent, instrType, instrumentVer, null);
		setInstrumentProperties(instrIdent, instrType, instrSerialNum, null, instrManufacturer, instrModel, instrumentVer, instrImmersed, instrPowerUpTime, null);
		TdfFrame[] framesArray = new TdfFrame[1];
		framesArray[0] = tdfFrame;
		createTelemetryFrames(instrument, framesArray);
		instrPkg.addInstrument(instrument);
	}

	/**
	 * Creates the telemetry frames for the instrument
	 * @param instrument, frames
	 */
	protected final void createTelemetryFrames(Instrument instrument, TdfFrame[] frames)
	{
		TelemetryFrameDefn frameDefn = null;
		// Always false on this path, so HH.hhhhhh time fields become DECIMALHOUR_UTC.
		boolean isISUS = false;
		for (TdfFrame frame: frames)
		{
			String frameType = frame.getFrameType();
			String frameDescription = frame.getFrameDescription();
			String spectrumType = frame.getSpectrumType(); // can be null
			frameDefn = createTelemetryFrame(frame, frame.getFrameTypeEnum(), frameType, frameDescription,
					spectrumType, isISUS);
			instrument.addFrameDefn(frameDefn);
		}
		// The instrument serial comes from the last frame built, replacing the serial number
		// passed to the constructor.
		if (frameDefn != null)
		{
			instrument.setSerialNumber(frameDefn.getHeaderSerial());
		}
	}

	/**
	 * Creates the telemetry frame for the instrument
	 * @param instrument, tdfFrame, frameDefnType, frameType, spectrumType, isISUS
	 */
	protected void createTelemetryFrames(Instrument instrument, TdfFrame tdfFrame,
			FrameType frameDefnType, String frameType, String spectrumType, boolean isISUS)
	{
		String frameDescription=null;
		TelemetryFrameDefn frameDefn = createTelemetryFrame(tdfFrame, frameDefnType, frameType,
				frameDescription, spectrumType, isISUS);
		instrument.addFrameDefn(frameDefn);
		if (frameDefn != null)
		{
			instrument.setSerialNumber(frameDefn.getHeaderSerial());
		}
	}

	/**
	 * Create a dacnet telemetry frame from the calInstr object
	 * @param calInstr
	 * @param frameDefnType
	 * @param frameType
	 * @param frameDescription
	 * @param spectrumType
	 * @param isISUS
	 * @return the TelemetryFrameDefn object
	 */
	protected  TelemetryFrameDefn createTelemetryFrame(TdfFrame calInstr, FrameType frameDefnType, String frameType,
			String frameDescription, String spectrumType, boolean isISUS)
	{
		Map<String, Group> frameSensorGroups = new TreeMap<String, Group>();
		TelemetryFrameDefn frameDefn = null;
		String headerBase = UNKNOWN;
		String headerSerial = null;
		String delimiter = null;
		int topLevelElements = 0;
		int seqNumber=0;
		// Only ASCII frames build variable ASCII sensors. BINARY and VARBINARY both use
		// fixed-length sensors.
		boolean isASCII = (frameDefnType == FrameType.ASCII ? true : false);
		int totalElements;
		if (calInstr.getCalibrationBlock() != null)
		{
			totalElements = calInstr.getNumberOfElements().intValue() +
					calInstr.getCalibrationBlock().getNumberOfElements().intValue(); 
		} else {
			totalElements = calInstr.getNumberOfElements().intValue();
		}
		// The loop budget counts sensor lines, not entries: each top-level entry uses one step,
		// and the group branch adds one more per non-delimiter line it converts. Calibration-block
		// lines are included in the total.
		for( int sequence =0 ; sequence < totalElements; sequence++)
		{// get TdfSensorLine obejects
			topLevelElements++;
			// Entries are read from index 1 upward. topLevelElements advances once per top-level
			// entry, so a group of five sensors still moves it by only one.
			TdfFileEntry entry = (TdfFileEntry) calInstr.get(topLevelElements);
			if( entry instanceof TdfSensorLine)
			{
				TdfSensorLine sdl = (TdfSensorLine)entry;
				if (sdl.getType().startsWith(VLF_INSTRUMENT) || sdl.getType().startsWith(INSTRUMENT))
				{
					headerBase = sdl.getId();
				} else {
					if (sdl.getType().startsWith(VLF_SN) || sdl.getType().startsWith(SN))
					{
						headerSerial = sdl.getId();
					} else {
						if (sdl.getType().equalsIgnoreCase(DATARATE)||sdl.getType().equalsIgnoreCase(RATE))
						{ // data rate lines are not used
						} else {
							if (sdl.isProcessingSensor())
							{ // This is a processing line, skipped
							} else {
								if (sdl.getFitType().equals(FitType.DELIMITER))
								{
									delimiter = sdl.getUnits().replace(("'"), "");
								} else {
									seqNumber++;
									SensorGroup group = convertToSensorGroup(sdl,isASCII, isISUS, seqNumber);
									// Group names are TreeMap keys, so a repeated name would
									// replace the earlier group. The newcomer is renamed to its
									// name plus the line's id, then numbered until the name is
									// free. The map iterates by name, so file order survives only
									// in each sensor's sequence number.
									Group existingGroup = frameSensorGroups.get(group.getName());
									if (existingGroup != null)
									{
										String name = getNextName(frameSensorGroups, group, sdl);
										group.setName(name);
										frameSensorGroups.put(name, group);
									} else {
										frameSensorGroups.put(group.getName(), group);
									}
								}
							}
						}
					}
				}
			} else if (entry instanceof TdfSensorGroup)
			{// this is a TdfSensorGroup 
				boolean inGroup = true;
				SensorGroup sensorGroup;
				if (frameDefnType == FrameType.ASCII)
				{
					VarAsciiSensorGroup varASCIIGroup = new VarAsciiSensorGroup();
					varASCIIGroup.setDataType("AI");
					sensorGroup = varASCIIGroup;
				} else {
					FixedSensorGroup fixBinaryGroup = new FixedSensorGroup();
					fixBinaryGroup.setDataType("BU");
					// Length 2 is only a starting value. Each member line replaces it with its own
					// field length, so the last one wins.
					fixBinaryGroup.setDataLength(2);
					sensorGroup = fixBinaryGroup;
				}
		        sensorGroup.setGroupType("SPECTRUM");
		        sensorGroup.setUnits(NOT_AVAIL);
				Iterator<?> itr = ((TdfSensorGroup)entry).getGroupSensors().iterator();
				while(itr.hasNext())
				{
					TdfFileEntry sdlEntry = (TdfFileEntry) itr.next();
					if( sdlEntry instanceof TdfSensorLine)
					{
						TdfSensorLine sdl = (TdfSensorLine)sdlEntry;
						if (sdl.getFitType().equals(FitType.DELIMITER))
						{
							// The delimiter persists across entries. It applies only to group
							// sensors converted after this line, and top-level sensors always get
							// ','.
							delimiter = sdl.getUnits().replace(("'"), "");
						} else {
					        // The group name and data type are overwritten by every member line,
					        // so the last non-delimiter line decides both.
					        sensorGroup.setName(sdl.getType());	// name of the group
					        // data type of group (we are assuming we are dealing with a single data type for all sensors)
					        // so this may be sub-optimal
					        sensorGroup.setDataType(sdl.getDataType().toString());
							seqNumber++;
							Sensor sensor = convertToSensor(sdl, delimiter, isASCII, inGroup, seqNumber);
							// add the fixed length
							if (sensorGroup instanceof FixedSensorGroup)
							{
								FixedSensorGroup fixedGroup = (FixedSensorGroup)sensorGroup;
								// The field length must parse as an int. A NumberFormatException
								// here is not caught and leaves this method.
								int dataLength = Integer.parseInt(sdl.getFieldLength());
								fixedGroup.setDataLength(dataLength);
								Sensor newSensor = fixedGroup.getSensorByIdentifer(sensor.getSensorId());
								if (newSensor != null)
								{
									String name = getNextName(fixedGroup, sensor);
									sensor.setSensorId(name);
								}
								fixedGroup.addSensor(sensor);
							} else {
								VarAsciiSensorGroup asciiGroup = (VarAsciiSensorGroup)sensorGroup;
								Sensor newSensor = asciiGroup.getSensorByIdentifer(sensor.getSensorId());
								if (newSensor != null)
								{
									String name = getNextName(asciiGroup, sensor);
									sensor.setSensorId(name);
								}
								asciiGroup.addSensor(sensor);
							}
							sequence++;
						}
					}
				}// while itr
				// Unlike single-line groups, a spectrum group is stored without a duplicate check,
				// so an existing entry with the same name is replaced.
				frameSensorGroups.put(sensorGroup.getName(), sensorGroup);
			}
		}// for topLevelElements
		// typical values for a TDF file
		// Although the frame terminator should always be present in the TDF file,
		// if it is not this is a best guess
		String frameTerminator = "\\x0D\\x0A"; // <CR> <LF>
		// The frame rate is not present in the TDF file so this should be overridden
		// after creating the package otherwise this is a best guess
		double frameRate = 1;
		// Although the delimiter should always be present in the TDF file,
		// if it is not this is a best guess
		byte frameDelimiter = ',';
		// Any exception while building the frame definition is printed and null is returned, so
		// callers can receive null.
		try
		{
			switch(frameDefnType)
			{
				case ASCII: 
					frameDefn = new VarAsciiFrameDefn();
					frameDefn.setFrameRate(frameRate);
					frameDefn.setSensorGroupMap(frameSensorGroups);
					((VarAsciiFrameDefn)frameDefn).setFieldDelimiter(frameDelimiter);
					((VarAsciiFrameDefn)frameDefn).setTerminator(frameTerminator);
					break;
				case BINARY: 
					frameDefn = new FixedFrameDefn();
					frameDefn.setFrameRate(frameRate);
					frameDefn.setSensorGroupMap(frameSensorGroups);
					break;
				case VARBINARY:
					frameDefn = new VarBinaryFrameDefn();
					frameDefn.setFrameRate(frameRate);
					frameDefn.setSensorGroupMap(frameSensorGroups);
					((VarBinaryFrameDefn)frameDefn).setInstrumentID(calInstr.getInstrumentID());
					((VarBinaryFrameDefn)frameDefn).setArraySensorGroupMap(new TreeMap<>());
					((VarBinaryFrameDefn)frameDefn).setTerminator(frameTerminator);
					break;
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
		// With no SN or VLF_SN line, the last four characters of the instrument id become the
		// serial. For example, "ABCD1234" splits into base "ABCD" and serial "1234". With no
		// instrument line either, "UNKNOWN" splits into "UNK" and "NOWN". headerBase must have at
		// least four characters here, or substring throws.
		if (headerSerial == null)
		{
			headerSerial = headerBase.substring(headerBase.length() - 4);
			headerBase = headerBase.substring(0, headerBase.length() - 4);
		}
		frameDefn.setIdentifier(headerBase + headerSerial);
		frameDefn.setFrameType(frameType);
		// Only the array-based overload passes a description. The single-frame overload always
		// passes null.
		if(null != frameDescription)
		{
			frameDefn.setDescription(frameDescription);
		}
		frameDefn.setHeaderBase(headerBase);
		frameDefn.setHeaderSerial(headerSerial);
		try
		{
			if (spectrumType != null)
			{
				frameDefn.setSpectrumType(spectrumType);
			}
			// When both are set, the frame's own spectrum type overrides the argument. A failure
			// here is only printed, and the frame is still returned.
			if (calInstr.getSpectrumType() != null)
			{
				frameDefn.setSpectrumType(calInstr.getSpectrumType());
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return frameDefn;
	}	

	/**
	 * Save the InstrumentPackage object to disk
	 * @param packageFilePath
	 * @throws DacnetException 
	 */
	public void writePackageFile(String packageFilePath) throws DacnetException
	{
		InstrumentPkgConfigurationLoader pkgLoader = new InstrumentPkgConfigurationLoader();
		pkgLoader.setInstrumentPackage(instrPkg);
		pkgLoader.writeConfiguration(packageFilePath);
	}

	/**
	 * Creates and sets the BaseFitType object from the TdfSensorLine object(sdl)
	 * @param sdl, sensorType, fitTypeStr
	 * @return  the BaseFitType object
	 */
	private BaseFitType createBaseFitType(TdfSensorLine sdl, String sensorType, String fitTypeStr)
	{
		BaseFitType baseFitType = null;
		// Checksum sensors get the VERITYBYTE fit whatever fit type the line declares. COUNT and
		// NONE give no fit at all, so null is returned.
		if (sensorType.equalsIgnoreCase("CHECK") ||
				sensorType.equalsIgnoreCase("CHECKSUM"))
		{
			baseFitType = new BaseFitType("VERITYBYTE");
		} else {
			// checking for COUNTs or NONE
			if (!(fitTypeStr.equalsIgnoreCase("COUNT") || fitTypeStr.equalsIgnoreCase("NONE")))
			{
				// create a new base fit type object
				baseFitType = new BaseFitType(fitTypeStr);
				// get the cal coefficients
				ArrayList<String> calCoeffs = sdl.getCalibrationLineValues(0);
				ArrayList<Coefficient> coefficients = convertFitCoefficients(calCoeffs, fitTypeStr);
				baseFitType.setCoefficients(coefficients);
				// OPTIC3 also needs the integration time, exposed as sensor coefficient INTTIME
				// read from AInt.
				if (fitTypeStr.equalsIgnoreCase("OPTIC3"))
				{
					// we add the sensor coefficient list
					SensorCoefficient coefficient = new SensorCoefficient("INTTIME", "AInt");
					baseFitType.addSensorCoefficient(coefficient);
				}
			}
		}
		return baseFitType;
	}

	/**
	 * Creates a SensorGroup object from the TDFSensorLine (sdl) object
	 * @param sdl
	 * @param isASCII, isISUS, seqNumber
	 * @return  the SensorGroup object
	 */
	private SensorGroup convertToSensorGroup(TdfSensorLine sdl, boolean isASCII, boolean isISUS,
			int seqNumber)
	{
		String sensorType = sdl.getType();
		String fitTypeStr;
		String dataType = sdl.getDataType().toString();
		String sensorId;
		String units = NOT_AVAIL;
		if (sensorType.equals("DATEFIELD") || sensorType.equals("TIMEFIELD"))
		{
			// DATEFIELD and TIMEFIELD are shortened to DATE and TIME. That short form is the group
			// name, the lookup key and the checksum test.
			sensorType = sensorType.substring(0, 4);
			sensorId = sensorType;
			// For date and time fields the units text is the format, and it is used as the fit
			// type.
			fitTypeStr = sdl.getUnits().replace(("'"), "");
			if (fitTypeStr.equals("HH.hhhhhh"))
			{
				if (isISUS)
				{
					fitTypeStr = "DECIMALHOUR";
				} else {
					fitTypeStr = "DECIMALHOUR_UTC";
				}
			} else if (fitTypeStr.equals("seconds") || fitTypeStr.equals("s"))
			{
				fitTypeStr="NONE";
			}
		} else
		{
			// LAT and LON carry their id as a suffix unless the id is NONE. For example, LAT with
			// id 2 becomes "LAT_2".
			if((sensorType.equalsIgnoreCase("LAT") || sensorType.equalsIgnoreCase("LON")) &&
					(!sdl.getId().equalsIgnoreCase(NONE_ID)))
			{
				sensorId = sensorType + "_" + sdl.getId();
			} else {
				sensorId = sensorType;
			}
			units = sdl.getUnits().replace(("'"), "");
			// Empty units, whether given that way or left after quotes are stripped, are stored as
			// N/A.
			if (units.equals(""))
			{
				units = NOT_AVAIL;
			}
			fitTypeStr = sdl.getFitType().name();
		}
		BaseFitType fitType = createBaseFitType(sdl, sensorType, fitTypeStr);
		// get the SensorType from the SensorTypeLookupUtility
		String type = SensorTypeLookupUtility.getInstance().getSensorType(sensorType);
		SensorGroup sensorGroup;
		Sensor sensor;
		// add the sensor, group name, group type, sequence and unit
		// currently the group level is one to one with sensors
		if (!isASCII)
		{
			FixedSensorGroup fixGroup = new FixedSensorGroup();
			int nDataBytes = Integer.parseInt(sdl.getFieldLength());
	        fixGroup.setName(sensorId);	// name of the group
	        fixGroup.setGroupType(type);
	        fixGroup.setUnits(units);
	        fixGroup.setDataType(dataType);
	        fixGroup.setDataLength(nDataBytes);
	        sensor = new FixedSensor();
	        sensor.setSensorId(sensorId);
	        ((FixedSensor)sensor).setDataType(dataType);
	        ((FixedSensor)sensor).setNumBytes(nDataBytes);
	        fixGroup.addSensor(sensor);
	        sensorGroup = fixGroup;
		} else {
        	VarAsciiSensorGroup varGroup = new VarAsciiSensorGroup();
			// Single-line ASCII sensors always use ',' and ignore any delimiter line.
			byte delim = ',';
	        varGroup.setName(sensorId);	// name of the group
	        varGroup.setGroupType(type);
	        varGroup.setUnits(units);
	        varGroup.setDataType(dataType);
	        sensor = new VarAsciiSensor();
	        sensor.setSensorId(sensorId);
	        ((VarAsciiSensor)sensor).setDataType(dataType);
	        ((VarAsciiSensor)sensor).setDelimiter(delim);
	        varGroup.addSensor(sensor);
	        sensorGroup = varGroup;
		}
        sensor.setSequence(seqNumber);
        sensor.setSensorType(type);
        sensor.setUnits(units);
        if (fitTypeStr.equals("NONE"))
        {
        	sensor.setIsUseable(false);
        }
        if (fitType != null)
        {
			try
			{
				sensor.setBaseFitType(fitType);
			} catch (DacnetException dacEx)
			{
				dacEx.printStackTrace();
			}
		}
        return sensorGroup;
	}

	/**
	 * Converts the slice of TdfSensorLine lines to a Sensor object
	 * @param sdl
	 * @param delimeter, isASCII, inGroup, seqNumber
	 * @return  the Sensor object
	 */
	private Sensor convertToSensor(TdfSensorLine sdl, String delimeter, boolean isASCII, boolean inGroup, 
			int seqNumber)
	{
		String sensorId;
		if (inGroup)
		{
			// Group members are named by their id, falling back to their type when the id is NONE.
			sensorId = sdl.getId();
			if(sensorId.equalsIgnoreCase(NONE_ID))
			{
				sensorId = sdl.getType();
			}
		} else {
			sensorId = sdl.getType();
		}
		String dataType = sdl.getDataType().toString();
		// Group sensors get N/A as sensor type. No lookup is done.
		String type = NOT_AVAIL;
		String units = sdl.getUnits().replace(("'"), "");
		if (units.equals(""))
		{
			units = NOT_AVAIL;
		}
		Sensor sensor;
		if (!isASCII)
		{
			int nDataBytes = Integer.parseInt(sdl.getFieldLength());
	        sensor = new FixedSensor();
	        ((FixedSensor)sensor).setDataType(dataType);
	        ((FixedSensor)sensor).setNumBytes(nDataBytes);
		} else {
	        sensor = new VarAsciiSensor();
	        ((VarAsciiSensor)sensor).setDataType(dataType);
			if(delimeter != null)
			{
				// Only the first UTF-8 byte of the delimiter is used. For example, "','" stripped
				// to "," gives 0x2C. An empty delimiter would make [0] throw.
				byte delim = delimeter.getBytes(StandardCharsets.UTF_8)[0];
		        ((VarAsciiSensor)sensor).setDelimiter(delim);
			} else {
				byte delim = ',';
		        ((VarAsciiSensor)sensor).setDelimiter(delim);
			}
		}
		sensor.setSensorId(sensorId);
        sensor.setSequence(seqNumber);
        sensor.setSensorType(type);
        sensor.setUnits(units);
        FitType sdlFitType = sdl.getFitType();
		// The checksum test here runs on the sensor id, not the line type.
		BaseFitType fitType = createBaseFitType(sdl, sensorId, sdlFitType.toString());
        if (sdlFitType.equals(FitType.NONE))
        {
        	sensor.setIsUseable(false);
        }
        // Delimiter lines never carry a fit.
        if ((fitType != null) && !(sdlFitType.equals(FitType.DELIMITER)))
        {
			try
			{
				sensor.setBaseFitType(fitType);
			} catch (DacnetException dacEx)
			{
				dacEx.printStackTrace();
			}
		}
        return sensor;
	}
 
	/**
	 * Method to convert a list of calibration values into an array
	 * list of Coefficient objects
	 * 
	 * @param calCoeffs		calibration coefficient values
	 * @param fitTypeStr	name of the fit type
	 * 
	 * @return An array list of Coefficient objects, empty if a value is invalid
	 */
	private ArrayList<Coefficient> convertFitCoefficients(ArrayList<String> calCoeffs, String fitTypeStr)
	{
		ArrayList<Coefficient> coefficients = new ArrayList<Coefficient> (calCoeffs.size());
		
		try
		{
			// OPTIC fits name only the first four values: a0, a1, Im, CInt. Any further values are
			// dropped. Other fits name them a0, a1, and so on in order.
			if(fitTypeStr.startsWith("OPTIC"))
			{
				for(int i = 0; i < calCoeffs.size(); i++)
				{
					if(i == 0)
					{
						Coefficient coefficient = new Coefficient("a0", new Double(calCoeffs.get(i)));
						coefficients.add(coefficient);
					}
					if(i == 1)
					{
						Coefficient coefficient = new Coefficient("a1", new Double(calCoeffs.get(i)));
						coefficients.add(coefficient);
					}
					if(i == 2)
					{
						Coefficient coefficient = new Coefficient("Im", new Double(calCoeffs.get(i)));
						coefficients.add(coefficient);
					}
					if(i == 3)
					{
						Coefficient coefficient = new Coefficient("CInt", new Double(calCoeffs.get(i)));
						coefficients.add(coefficient);
					}
				}
			} else {
				for(int i = 0; i < calCoeffs.size(); i++)
				{
					Coefficient coefficient = new Coefficient("a" + i, new Double(calCoeffs.get(i)));
					coefficients.add(coefficient);					
				}
			}
		} catch(NumberFormatException nfe)
		{
			coefficients = new ArrayList<Coefficient>();
			EventLog.instance().debug("Invalid Calibration File", "InstrFileUtil");
		} 
		return coefficients;
	}

	/**
	 * Methods to set the generation metadata of the instrument package object
	 * @param application, version, operator
	 */
	public void updateInstrumentMetadata (String application, String version, String operator)
	{
		instrPkg.setGeneratedBy(application);
		instrPkg.setGeneratedByVersion(version);
		instrPkg.setOperator(operator);
	}

	/**
	 * Methods to return the generated instrument package object
	 * @return instrPkg
	 */
	public InstrumentPackage getPackage()
	{
		return instrPkg;
	}

	/**
	 * Methods to return the generated instrument object
	 * @return instrument
	 */
	public Instrument getInstrument()
	{
		return instrument;
	}

	/**
	 * Method to build a generated name
	 * @param fullName
	 * @return name with a number appended
	 */
	private String getNextFullId(String fullName)
	{
		// If the last character is a digit, only that digit is incremented: "temp1" becomes
		// "temp2", "temp9" becomes "temp10", and "a19" becomes "a110". Otherwise "1" is appended,
		// so "temp" becomes "temp1". fullName must not be empty.
		int index = fullName.length();
		String postfix = fullName.substring(index-1);
		try
		{
			Integer i = Integer.valueOf(postfix);
			i = i + 1;
			return (fullName.substring(0, index-1) + i);
		} catch (NumberFormatException nfe)
		{
			return fullName + 1;
		}
	}

	/**
	 * Method to generate a name based on a unique number
	 * @param sensor, group
	 * @return name of the group
	 */
	private String getNextName(FixedSensorGroup group, Sensor sensor)
	{
		String sensorId = sensor.getSensorId();
		try
		{
			// Numeric ids are parsed as Double, so a duplicate "1" becomes "2.0" rather than "2".
			// Non-numeric ids get the sensor type appended and are then numbered.
			Double number = new Double(sensorId);
			String nextUnusedNum = getNextUnusedNumber(number, group);
			return nextUnusedNum;
		} catch (NumberFormatException nfe)
		{
			String fullName = sensorId + sensor.getSensorType();
			Sensor existingSensor = group.getSensorByIdentifer(fullName);
			if (existingSensor == null)
			{
				return fullName;
			} else {
				while(existingSensor != null)
				{
					fullName = getNextFullId(fullName);
					existingSensor = group.getSensorByIdentifer(fullName);
				}
				return fullName;
			}
		}
	}

	/**
	 * Method to get the next unused number
	 * @param Double
	 * @param FixedSensorGroup
	 * @return String
	 */
	private String getNextUnusedNumber(Double number, FixedSensorGroup group)
	{
		// Counts up by one, recursing until an id is unused. For example, if "2.0" and "3.0" are
		// taken, 1 yields "4.0".
		number = number + 1;
		String nextValue = String.valueOf(number);
		Sensor existingSensor = group.getSensorByIdentifer(nextValue);
		if (existingSensor == null)
		{
			return nextValue;
		} else {
			return getNextUnusedNumber(number, group);
		}
	}

	/**
	 * Method to generate a name based on a unique number
	 * @param sensor, group
	 * @return name of the group
	 */
	private String getNextName(VarAsciiSensorGroup group, Sensor sensor)
	{
		String fullName = sensor.getSensorId() + sensor.getSensorType();
		Sensor existingSensor = group.getSensorByIdentifer(fullName);
		if (existingSensor == null)
		{
			return fullName;
		} else
		{
			while(existingSensor != null)
			{
				fullName = getNextFullId(fullName);
				existingSensor = group.getSensorByIdentifer(fullName);
			}
			return fullName;
		}
	}

	/**
	 * Method to generate a name based on a unique number
	 * @param frameSensorGroups, group, sdl
	 * @return name of the group
	 */
	private String getNextName(Map<String, Group> frameSensorGroups, SensorGroup group, TdfSensorLine sdl)
	{
		String fullName = group.getName() + sdl.getId();
		Group existingGroup = frameSensorGroups.get(fullName);
		if (existingGroup == null)
		{
			return fullName;
		} else
		{
			while(existingGroup != null)
			{
				fullName = getNextFullId(fullName);
				existingGroup = frameSensorGroups.get(fullName);
			}
			return fullName;
		}
	}

	/**
	 * Methods to set the properties of the instrument package object
	 * @param identifer, instrType, pkgVersion, desc
	 */
	protected final void setPkgProperties(String identifer, String instrType, String pkgVersion,
			String desc)
    {
		// Each call replaces the package, so any instruments already added are lost.
		instrPkg = new InstrumentPackage();
		instrPkg.setIdentifier(identifer);
		instrPkg.setPackageType(instrType);
		instrPkg.setVersion(pkgVersion);
		instrPkg.setDescription(desc);
		// The package electrical values are fixed, whatever the input.
		instrPkg.setVoltage(12.0);
		instrPkg.setMaximumCurrent(2.0);
		instrPkg.setNominalCurrent(1.0);
    }

    /** Methods to set the properties of the instrument object */
	protected final void setInstrumentProperties(String identifer, String instrType, String instrSerialNum,
			String instrDescription, String instrManufacturer, String instrModel, String instrumentVer,
			boolean instrImmersed, int instrPowerUpTime, String instrFirmwareVer)
	{
		// Each call replaces the instrument. Frames are added to it afterwards, so this must run
		// first.
		instrument = new Instrument();
		instrument.setIdentifier(identifer);
		instrument.setInstrumentType(instrType);
		instrument.setDescription(instrDescription);
		instrument.setSerialNumber(instrSerialNum);
		instrument.setManufacturer(instrManufacturer);
		instrument.setModel(instrModel);
		instrument.setVersion(instrumentVer);
		instrument.setImmersed(instrImmersed);
		instrument.setPowerUpTime(instrPowerUpTime);
		instrument.setSwVersion(instrFirmwareVer);
	}
}
