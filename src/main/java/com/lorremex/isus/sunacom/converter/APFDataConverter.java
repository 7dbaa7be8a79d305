package com.lorremex.isus.sunacom.converter;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.dataProc.VERITYBYTE;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.destination.writer.FrameWriter;
import com.lorremex.dacnet.destination.writer.VarAsciiFrameWriter;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.DataType;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampDefn;
import com.lorremex.dacnet.tam.FitTelemetryFrame;
import com.lorremex.dacnet.tam.FrameWriterManager;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.processing.NitrateFileViewer;
import com.lorremex.isus.sunacom.util.APFFrameDefinition;
import com.lorremex.isus.sunacom.util.LogMessage;
import com.lorremex.isus.sunacom.util.SUNAComException;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.util.UnitsConverter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;

/**
 * APF File Converter.
 * 
 */
public class APFDataConverter implements ParsedFrameConsumer {
	// enforce use of US ASCII
	private static final Charset US_ASCII_CHARSET = Charset.forName("US-ASCII");
	/**
	 * RMSe uses scientific notation, e.g. 0.00012 prints as "1.2E-04".
	 */
	private static final String SCIENTIFIC_NOTATION_PATTERN = "0.0##E00";
	/**
	 * Used for TIME, e.g. 13.5 prints as "13.500000".
	 */
	private static final String HIGH_PRECISION_PATTERN = "#0.000000";
	private static final String LOW_PRECISION_PATTERN = "#0.00";
	private static final String NO_PRECISION_PATTERN = "#####0";
	/**
	 * Year followed by day of year, e.g. 1 February 2015 gives "2015032".
	 */
	private static final String ASCII_FR_DATE_FORMAT = "yyyyDDD";
	private static final String APF_FILE_SUFFIX = "APF";
	private static final String LAMP_TIME_ID = "LAMP_TIME";
	private static final String SPEC_AVG_ID = "SPEC_AVG";
	private static final double FRAME_RATE = 1000;
	/**
	 * APF frames carry no integration factor, spectrum average or lamp time. These fixed values
	 * are written to those columns instead.
	 */
	private static final int APF_INT_FACTOR = 1;
	private static final int APF_MISSING_INT = 0;

	/**
	 * Frame definition for the APF file format
	 */
	private final TelemetryFrameDefn apfFrameDefn =
		APFFrameDefinition.createFrameDefinition();

	/**
	 * Simple Instrument Package containing for APF.
	 */
	private final InstrumentPackage apfPackage =
		APFFrameDefinition.createPackage(apfFrameDefn);

	/**
	 * Full ASCII Frame Writer - Writes all ISUS variables to separate columns
	 * of an ASCII file.
	 */
	private VarAsciiFrameWriter fullASCIIWriter;

	/**
	 * Frame Definition for the Full ASCII Frame
	 */
	private final TelemetryFrameDefn fullASCIIFrame;

	/**
	 * Date formatter used to generate the year-day date.
	 */
	private final SimpleDateFormat fullASCIIFrameDateFormat;

	/**
	 * Date formatter to parse Date Strings in APF Files.
	 */
	private final SimpleDateFormat apfTimeStampFormat;

	/**
	 * Folder the full ASCII output file is created in by processFile.
	 */
	private final File outputFolder;


	/**
	 * The writer is created only in processFile, so getOutputFile and pushSensorValues need
	 * processFile to have run first.
	 */
	public APFDataConverter(InstrumentPackage instrumentPkg, File outputFolder) throws DacnetException {
		// Create the required definitions
		Instrument instrument =
			instrumentPkg
				.getInstrumentByIdentifer(instrumentPkg.getIdentifier());
		this.fullASCIIFrame = ISUSUtils.getLightASCIINitrateFrame(instrument);
		this.outputFolder = outputFolder;

		//Frame Writer components
		this.fullASCIIFrameDateFormat =
			new SimpleDateFormat(ASCII_FR_DATE_FORMAT);
		// Both formats use UTC, so the year-day and decimal hours match the APF time with no local
		// offset.
		TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
		this.fullASCIIFrameDateFormat.setTimeZone(utcTimeZone);

		//Input Format
		this.apfTimeStampFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		this.apfTimeStampFormat.setTimeZone(utcTimeZone);

	}

	/**
	 * Returns the full ASCII file that is being updated from APF data
	 * 
	 * @return full ASCII file updated with APF data
	 */
	public File getOutputFile() {
		return this.fullASCIIWriter.getOutputFile();
	}

	/**
	 * Retrieves the instrument package used to read the input file.
	 * 
	 * @return simplified instrument package for APF files.
	 */
	public InstrumentPackage getInstrumentPackage() {
		return this.apfPackage;
	}

	/**
	 * Creates a map of sequence numbers to number formatter strings.
	 * 
	 * @param fullAsciiFrameDefn
	 *            frame definition whose sensors are formatted
	 * @return map of frame index to number format string.
	 */
	private HashMap<Integer, String>
		createFormatMap(TelemetryFrameDefn fullAsciiFrameDefn) {
		// Data type is checked first, so an AI sensor gets the integer format even if its ID is
		// RMSe or TIME. Other sensors get two decimals, e.g. 3.14159 as "3.14".
		HashMap<Integer, String> formatMap = new HashMap<Integer, String>();

		SortedMap<Integer, Sensor> seqMap =
			fullAsciiFrameDefn.getSensorSeqenceMap();
		for (Map.Entry<Integer, Sensor> entry : seqMap.entrySet()) {
			Sensor sensor = entry.getValue();
			Integer sequence = entry.getKey();
			if (sensor.getDataType().equals(DataType.AI)) {
				formatMap.put(sequence, NO_PRECISION_PATTERN);
			} else if (sensor.getSensorId().equals("RMSe")) {
				formatMap.put(sequence, SCIENTIFIC_NOTATION_PATTERN);
			} else if (sensor.getSensorId().equals("TIME")) {
				formatMap.put(sequence, HIGH_PRECISION_PATTERN);
			} else {
				formatMap.put(sequence, LOW_PRECISION_PATTERN);
			}
		}
		return formatMap;
	}

	private void initWriters(String baseName, String headerLines, File outputDir)
		throws DacnetException {
		FrameWriterManager manager = new FrameWriterManager();

		// Create the writers
		FrameWriter frameWriter =
			manager.createFrameWriter(this.fullASCIIFrame, outputDir, baseName,
				APF_FILE_SUFFIX, headerLines);
		// Only a VarAsciiFrameWriter accepts the format map. Any other writer leaves the field
		// null and throws.
		if (frameWriter instanceof VarAsciiFrameWriter) {
			this.fullASCIIWriter = (VarAsciiFrameWriter) frameWriter;

			// Set the formatter on the Full ASCII Writer
			Map<Integer, String>
				numFormatter = createFormatMap(this.fullASCIIFrame);
			this.fullASCIIWriter.setFormatter(numFormatter);
		} else {
			// the writer is not the correct type
			this.fullASCIIWriter = null;

			// Log and throw exception
			EventLog.instance().warn(LogMessage.M6632, "SUNACore");
			throw new SUNAComException(LogMessage.M6632);
		}
	}

	/**
	 * Sets the Frame Date and Time Values using the supplied date.
	 * 
	 * @param dateIn
	 *            APF Frame Date
	 * @param fullAsciiFrame
	 *            Full Ascii Frame Updated with the APF date
	 */
	private void setDateTimeFields(Date dateIn, FitTelemetryFrame fullAsciiFrame) {
		// convert APF date to an int yearDay
		String yearDayStr = this.fullASCIIFrameDateFormat.format(dateIn);
		// The year-day string becomes a number, e.g. "2015032" becomes 2015032.
		Long yearDay = (long) Integer.parseInt(yearDayStr);

		// update the date sensor values
		Collection<Sensor> dateSensorList =
			this.fullASCIIFrame.getSensorsBySimpleId("DATE",
				true);
		if (dateSensorList != null) {
			for (Sensor dateSensor : dateSensorList) {
				fullAsciiFrame.updateSensor(dateSensor.getSequence(), yearDay);
			}
		}

		// convert the APF date time to decimal hours
		Double decHour =
			TimeStampDefn.convertToDecimalHours_UTC(dateIn);

		// update the time sensor values
		Collection<Sensor> timeSensorList =
			this.fullASCIIFrame.getSensorsBySimpleId("TIME",
				true);
		if (timeSensorList != null) {
			for (Sensor timeSensor : timeSensorList) {
				fullAsciiFrame.updateSensor(timeSensor.getSequence(), decHour);
			}
		}
	}

	/**
	 * The length must be a multiple of splitLen or substring throws; e.g. "00FF1A2B" with 4 gives
	 * "00FF" and "1A2B". An empty string gives an empty list.
	 */
	private Collection<String> splitString(String value, int splitLen) {
		Collection<String> list = new ArrayList<String>();
		for (int i = 0; i < value.length(); i += splitLen) {
			list.add(value.substring(i, i + splitLen));
		}
		return list;
	}

	/**
	 * A new frame per call keeps values from one APF frame from carrying into the next.
	 */
	@Override
	public void pushSensorValues(String frameID,
		SortedMap<Integer, SensorValue> values, Date timeStamp) {
		// create a temporary full ascii frame
		FitTelemetryFrame
			fullAsciiFrame =
				new FitTelemetryFrame(this.fullASCIIFrame.getHeader(), true,
					this.fullASCIIFrame);

		// create a cache of the sensor IDs in the full ASCII file for order
		// independent processing
		Map<String, Sensor> fullASCIISensorMap =
			this.fullASCIIFrame.createSensorIDCache();

		// Update the fields measured in the APF File
		SortedMap<Integer, Sensor>
			apfSensors = this.apfFrameDefn.getSensorSeqenceMap();
		for (Sensor apfSensor : apfSensors.values()) {
			String apfIdent = apfSensor.getSensorId();
			switch (apfIdent) {
				// A timestamp that fails to parse leaves the date and time fields unset and the
				// frame is still written.
				case "TIMESTAMP":
					SensorValue apfTimeStampValue =
						values.get(apfSensor.getSequence());
					String apfTimeStamp =
						(String) apfTimeStampValue.getValue();
					try {
						Date apfDate = this.apfTimeStampFormat.parse(apfTimeStamp);
						setDateTimeFields(apfDate, fullAsciiFrame);
					} catch (ParseException e) {
						// no timestamp information
					}
					break;
				case "NITRATE_UM":
					// Unlike the default case, NITRATE_UM and NITRATE_MG must both exist in the
					// full ASCII frame.
					Double no3Value = (Double) values.get(apfSensor.getSequence())
						.getValue();

					Sensor asciiSensor = fullASCIISensorMap.get("NITRATE_UM");
					fullAsciiFrame.updateSensor(asciiSensor.getSequence(),
						no3Value);

					// convert to mg/l
					no3Value = UnitsConverter.convertNitrateToMilliGramsPerLiter(no3Value);
					asciiSensor = fullASCIISensorMap.get("NITRATE_MG");
					fullAsciiFrame.updateSensor(asciiSensor.getSequence(),
						no3Value);
					break;
				default:
					// copy all other fields present in the full ASCII frame
					asciiSensor = fullASCIISensorMap.get(apfIdent);
					if (asciiSensor != null) {
						fullAsciiFrame.updateSensor(asciiSensor.getSequence(),
							values.get(apfSensor.getSequence())
								.getValue());
					}
					break;
			}
		}

		// Update the spec average
		Sensor asciiSensor = fullASCIISensorMap.get(SPEC_AVG_ID);
		if (asciiSensor != null) {
			fullAsciiFrame.updateSensor(asciiSensor.getSequence(),
				APF_MISSING_INT);
		}

		// Update the lamp time
		asciiSensor = fullASCIISensorMap.get(LAMP_TIME_ID);
		if (asciiSensor != null) {
			fullAsciiFrame.updateSensor(asciiSensor.getSequence(),
				APF_MISSING_INT);
		}

		// update the integration time factor
		asciiSensor =
			fullASCIISensorMap.get("INT_FACTOR");
		if (asciiSensor != null) {
			fullAsciiFrame.updateSensor(asciiSensor.getSequence(),
				APF_INT_FACTOR);
		}

		// clear the spectrum values
		SortedMap<Integer, Sensor> spectrumMap =
			this.fullASCIIFrame.getSensorSequenceMap("UV");
		// Channels are zeroed first, so channels the hex data does not reach read 0.
		for (Map.Entry<Integer, Sensor> entry : spectrumMap.entrySet()) {
			fullAsciiFrame.updateSensor(entry.getKey(), 0);
		}

		// Get the Array of Hex data
		String hexString =
			(String) values.get(24).getValue();
		Long startSpectrum =
			(Long) values.get(22).getValue();

		// update spectral values in the frame
		Collection<String> spectrumValues = splitString(hexString, 4);
		// The start channel is 1-based, e.g. firstKey 40 and start 5 put the first value at
		// sequence 44.
		int sequence = spectrumMap.firstKey() + startSpectrum.intValue() - 1;
		for (String hexValue : spectrumValues) {
			// compute the long value
			Long value = Long.parseLong(hexValue, 16);
			fullAsciiFrame.updateSensor(sequence++, value);
		}

		// build the ASCII frame text
		String asciiFrame = this.fullASCIIWriter.createASCIIFrame(fullAsciiFrame);

		// compute the checksum for the light ascii frame
		asciiSensor = fullASCIISensorMap.get("CHECK");
		if (asciiSensor != null) {
			byte[] frameBytes = asciiFrame.getBytes(US_ASCII_CHARSET);
			int bytesToUse = frameBytes.length - 2; // Omit the terminating characters
			long checkSum = VERITYBYTE.getCheckSum(frameBytes, bytesToUse);
			fullAsciiFrame.updateSensor(asciiSensor.getSequence(),
				checkSum);
		}

		// update the frame time stamp
		fullAsciiFrame.setTimeStamp(timeStamp);
		this.fullASCIIWriter.acceptFrame(fullAsciiFrame);
	}

	/**
	 * The output writer is closed before the frame writer. Close errors are ignored during
	 * shutdown.
	 */
	private void stopWriters() {
		try {
			this.fullASCIIWriter.getOutputWriter().close();
			this.fullASCIIWriter.close();
		} catch (IOException e) {
		}
	}

	public void processFile(
		OutputStream dataOutputStream, File dataFile, String baseName,
		FrameCountListener listener) throws DacnetException {
		// initialize the file writers
		initWriters(baseName, "", outputFolder);
		
		// create the file frame reader
		FileFrameReader frameReader =
			new FileFrameReader(dataFile, null, dataOutputStream);

		// create the frame detector
		NitrateFileViewer fileViewer =
			new NitrateFileViewer(frameReader, this.apfPackage, listener,
				true);

		// Process the files
		fileViewer.setupAcquisition(FRAME_RATE, true);
		// Registered before doAcquisition so every parsed frame reaches pushSensorValues.
		fileViewer.addComsumer(this);
		fileViewer.doAcquisition();
	}

	/**
	 * Headers and error frames are ignored; only valid frames are converted.
	 */
	@Override
	public void pushFileHeaderRecord(HeaderRecord headerRecord) {

	}

	@Override
	public void pushCheckSumFrameError(String frameID, byte[] rawFrame,
		SortedMap<Integer, SensorValue> values, Date timeStamp) {

	}

	@Override
	public void pushFrameCounterError(String frameID, boolean missed,
		SortedMap<Integer, SensorValue> values, Date timeStamp) {

	}

	@Override
	public void pushInvalidFrameError(String frameID,
		SortedMap<Integer, SensorValue> values, Date timeStamp) {

	}

	@Override
	public void pushErrorFrameValues(String frameID,
		SortedMap<Integer, SensorValue> values, Date timeStamp) {

	}

	@Override
	public void pushShutdownNotification(String frameID, long framesProcessed) {
		// End of acquisition is the only place the output is closed.
		stopWriters();
	}

}
