package com.lorremex.isus.sunacom.util;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.source.PureJavaSerialSource;
import com.lorremex.dacnet.source.filetransfer.XModemFileTransferProtocol;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

/**
 * Collection of utility methods needed in SUNAComDesktop application.
 * 
 */
public final class SUNAComUtils extends ISUSUtils {

	/** SUNA firmware version string. */
	public static final String FW_VERSION = "FW";

	/** SUNA software version string. */
	public static final String SW_VERSION = "SW";

	/** SUNA light ascii frame id prefix. */
	public static final String FASC_LT_FRAME_ID_PREFIX = "SATSLF";

	/** SUNA dark ascii frame id prefix. */
	public static final String FASC_DK_FRAME_ID_PREFIX = "SATSDF";

	/** SUNA light binary frame id prefix. */
	public static final String FBIN_LT_FRAME_ID_PREFIX = "SATSLB";

	/** SUNA dark binary frame id prefix. */
	public static final String FBIN_DK_FRAME_ID_PREFIX = "SATSDB";

	/** SUNA light reduced binary frame id prefix. */
	public static final String RBIN_LT_FRAME_ID_PREFIX = "SATSLR";

	/** SUNA dark reduced binary frame id prefix. */
	public static final String RBIN_DK_FRAME_ID_PREFIX = "SATSDR";

	/** SUNA light concentration frame id prefix. */
	public static final String CASC_LT_FRAME_ID_PREFIX = "SATSLC";

	/** SUNA dark concentration frame id prefix. */
	public static final String CASC_DK_FRAME_ID_PREFIX = "SATSDC";

	/** SUNA spectrometer temperature Id. */
	public static final String TEMPERATURE_ID = "T_SPEC";

	/** SUNA relative humidity Id. */
	public static final String HUMIDITY_ID = "HUMIDITY";

	/** SUNA main voltage Id. */
	public static final String VOLTAGE_ID = "VOLT_MAIN";
	

	/** Recalculated absorbance values at 254 nm. */
	public static final String ABS_254_ID = "ABS_254";
	
	/** Recalculated absorbance values at 350 nm. */
	public static final String ABS_350_ID = "ABS_350";
	
	/** Simple id of the BR_TRACE sensor. */
	public static final String BR_TRACE_ID = "BR_TRACE";
	
	/**
	 * Maximum time taken for everything else the DCS needs to do (in seconds). For the SUNA,
	 * this also includes the oem transmission time
	 */
	private static final double OVERHEAD = 0.15;
	/**
	 * Factor for the efficiency of the spectrometer
	 */
	private static final double SPECT_EFFICIENCY = 1.2;
	
	/** 
	 * Maximum time for the DCS to process the oem frame (in seconds).
	 */
	private static final double PROCESSING_TIME = 0.05; 
	
	/** Average number of UART bits per oem frame byte. */
	private static final double UART_EFFICIENCY = 12.5; 
	
	/** Time before the DCS takes to access the flash card (in seconds). */
	private static final double FILE_ACCESS_TIME = 0.02; 
	
	/**
	 * The amount of time the DCS takes to write to 
	 * a file per oem frame byte (in seconds).
	 */
	private static final double FILE_WRITE_SPEED = 0.000035; 
	
	/** Adaption factor applied to the sample averaging. */
	private static final double ADAPTION_FACTOR = 1.0;
	
	/** Constructor. */
	private SUNAComUtils() {
		// no implementation required
	}

	/**
	 * Return the optional sensors required by SUNA.
	 * @return sensorList the fully populated list
	 */
	public static Collection<Sensor> getDefaultSensorList(TelemetryFrameDefn frameDefn, String version){
		Collection<Sensor> sensorList = new ArrayList<Sensor>();
		// The version must be non-null. Any value other than "V2" returns an empty list. ABS_254
		// sensors are added before ABS_350 sensors.
		if(version.equals("V2")){
			// NOTE: this section will only work on V2 instruments! 
			sensorList.addAll(frameDefn.getSensorsBySimpleId(ABS_254_ID, true));
			sensorList.addAll(frameDefn.getSensorsBySimpleId(ABS_350_ID, true));
		}
		return sensorList;
	}
	
	/**
	 * Retrieves the ancillary sensors supported by the SUNA.
	 * 
	 * @return TreeMap of the SUNA Ancillary sensors to be added to the frame
	 */
	public static TreeMap<String, String> getAncillarySensors(TelemetryFrameDefn frameDefn) {

		// The keys below are removed from the map returned by ISUSUtils. Removing a key that is
		// not present has no effect.
		TreeMap<String, String> ancillarySensors = ISUSUtils.getAncillarySensors(frameDefn);
		// removes the time sensor from the map
		ancillarySensors.remove("TIME");
		// removes sensor of which SUNA doses not use as ancillary data. 
		// Note: SUNAs sensor have the same id as the ISUS.
		ancillarySensors.remove("NITRATE_MG");
		ancillarySensors.remove("NITRATE_UM");
		// Note: for SUNAs sensors which are simple ASCII strings.
		ancillarySensors.remove("CHECK");
		return ancillarySensors;
	}
	
	/**
	 * Gets the SUNA light frame definition associated with the passed in InstrumentPackage for the 
	 * given frame mode.
	 * 
	 * @param instrumentPkg
	 *            the instrument package in use
	 * @param transferMode
	 *            the TransferMode of the frame definition to be returned
	 * 
	 * @return the frame definition that corresponds to the passed in parameters.
	 * 
	 * @throws com.lorremex.shared.util.SharedCoreException
	 */
	public static TelemetryFrameDefn getLightFrameDefinition(InstrumentPackage instrumentPkg,
		TransferMode transferMode) throws SharedCoreException {
		
		// get the instrument and call overloaded method
		Instrument instrument = instrumentPkg.getInstrument(instrumentPkg.getIdentifier());
		// The instrument is looked up by the package's own identifier. The overload then enforces
		// the null rules for the mode.
		return getLightFrameDefinition(instrument, transferMode);
	}

	/**
	 * Gets the SUNA light frame definition associated with the passed in Instrument for the 
	 * given frame mode.
	 * 
	 * @param instrument
	 *            the instrument in use
	 * @param transferMode
	 *            the TransferMode of the frame definition to be returned
	 * 
	 * @return the frame definition that corresponds to the passed in parameters.
	 * 
	 * @throws com.lorremex.shared.util.SharedCoreException
	 */
	public static TelemetryFrameDefn getLightFrameDefinition(Instrument instrument,
		TransferMode transferMode) throws SharedCoreException {
		
		
		// get the correct frame definition for the provided mode
		TelemetryFrameDefn frameDefn = null;
		try {	
			frameDefn = getFrameDefinition(instrument, transferMode, FASC_LT_FRAME_ID_PREFIX,
				FBIN_LT_FRAME_ID_PREFIX, RBIN_LT_FRAME_ID_PREFIX, CASC_LT_FRAME_ID_PREFIX);
			
		} catch (Exception genEx) {
			// Any exception from the lookup, not only SharedCoreException, is rethrown under the
			// light-frame message M6685.
			throw new SUNAComException(LogMessage.M6685, genEx);
		}

		// Check that frame def isn't null
		if (!transferMode.equals(TransferMode.NONE)
			&& !transferMode.equals(TransferMode.APF_FORMAT)) {
			if (frameDefn == null) {
				throw new SUNAComException(LogMessage.M6685);
			}
		}
		return frameDefn;
	}
	
	

	/**
	 * Gets all possible SUNA light frame definition possible for the given instrument.
	 * @param instrument
	 *            the instrument in use
	 * 
	 * @return Collection<TelemetryFrameDefn> that corresponds to the passed in parameters.
	 * 
	 */
	 
	public static Collection<TelemetryFrameDefn> getLightFrameDefinitions(Instrument instrument) 
			throws SharedCoreException {
		
		Collection<TelemetryFrameDefn> frameDefns = new ArrayList<TelemetryFrameDefn>();;
		
		// Modes whose lookup throws SharedCoreException are logged at debug level and skipped, and
		// null results are dropped. The result can therefore be empty. Other exception types still
		// propagate.
		for(TransferMode tm : TransferMode.getAllSUNA()) {
			try {
				TelemetryFrameDefn frameDefn = getFrameDefinition(instrument, tm, FASC_LT_FRAME_ID_PREFIX,
						FBIN_LT_FRAME_ID_PREFIX, RBIN_LT_FRAME_ID_PREFIX, CASC_LT_FRAME_ID_PREFIX);
				if(frameDefn != null) {
					frameDefns.add(frameDefn);
				}
				
			} catch(SharedCoreException scEx) {
				EventLog.instance().debug(scEx.getEventMessage(), 
						"SharedLib", scEx.getEventParameters());
			}
		}
		
		return frameDefns;
	}

	/**
	 * Gets the SUNA dark frame definition associated with the passed in Instrument for the 
	 * given frame mode.
	 * 
	 * @param instrument
	 *            the instrument to determine the frame from
	 * @param transferMode
	 *            the TransferMode of the frame definition to be returned
	 * 
	 * @return the frame definition that corresponds to the passed in parameters.
	 * 
	 * @throws com.lorremex.shared.util.SharedCoreException
	 */
	public static TelemetryFrameDefn getDarkFrameDefinition(Instrument instrument,
		TransferMode transferMode) throws SharedCoreException {
		
		
		// get the correct frame definition for the provided mode
		TelemetryFrameDefn frameDefn = null;
		try {
			
				frameDefn = getFrameDefinition(instrument, transferMode, FASC_DK_FRAME_ID_PREFIX,
				FBIN_DK_FRAME_ID_PREFIX, RBIN_DK_FRAME_ID_PREFIX, CASC_DK_FRAME_ID_PREFIX);
			
			
		} catch (Exception genEx) {
			// Any exception from the lookup is rethrown under the dark-frame message M6686, so
			// callers can tell light and dark failures apart.
			throw new SUNAComException(LogMessage.M6686, genEx);
		}

		// Check that frame def isn't null
		if (!transferMode.equals(TransferMode.NONE)
			&& !transferMode.equals(TransferMode.APF_FORMAT)) {
			if (frameDefn == null) {
				throw new SUNAComException(LogMessage.M6686);
			}
		}
		return frameDefn;
	}
	
	/**
	 * Gets all possible SUNA dark frame definition possible for the given instrument.
	 * @param instrument
	 *            the instrument in use
	 * 
	 * @return Collection<TelemetryFrameDefn> that corresponds to the passed in parameters.
	 * 
	 */
	 
	public static Collection<TelemetryFrameDefn> getDarkFrameDefinitions(Instrument instrument)
		throws SharedCoreException {
		
		Collection<TelemetryFrameDefn> frameDefns = new ArrayList<TelemetryFrameDefn>();;
		
		// Same per-mode rules as the light variant: SharedCoreException is logged and skipped,
		// nulls are dropped, and the result may be empty.
		for(TransferMode tm : TransferMode.getAllSUNA()) {
			try {
				TelemetryFrameDefn frameDefn = getFrameDefinition(instrument, tm, FASC_DK_FRAME_ID_PREFIX,
						FBIN_DK_FRAME_ID_PREFIX, RBIN_DK_FRAME_ID_PREFIX, CASC_DK_FRAME_ID_PREFIX);
				if(frameDefn != null) {
					frameDefns.add(frameDefn);
				}
				
			} catch(SharedCoreException scEx) {
				EventLog.instance().debug(scEx.getEventMessage(), 
						"SharedLib", scEx.getEventParameters());
			}
		}
		
		return frameDefns;
	}
	
	
	/**
	 * Gets the TransferMode for a given TelemetryFrameDefn. This method assumes that the naming
	 * of internally supplied SUNA <code>TelemetryFrameDefn</code> is correct.
	 * 
	 * @param frameDefn
	 *            the frame definition we are finding the transfer mode for
	 * 
	 * @return the transfer mode associated with the provided frame definition
	 */
	public static TransferMode getFrameTransferMode(TelemetryFrameDefn frameDefn) {
		// get frame id from frame defn
		String frameID = frameDefn.getIdentifier();
		
		// determine and return transfer mode
		if (frameID.startsWith(FASC_LT_FRAME_ID_PREFIX)
			|| frameID.startsWith(FASC_DK_FRAME_ID_PREFIX)) {
			return TransferMode.FULL_ASCII;
		} else if (frameID.startsWith(FBIN_LT_FRAME_ID_PREFIX)
			|| frameID.startsWith(FBIN_DK_FRAME_ID_PREFIX)) {
			return TransferMode.FULL_BINARY;
		} else if (frameID.startsWith(RBIN_LT_FRAME_ID_PREFIX)
			|| frameID.startsWith(RBIN_DK_FRAME_ID_PREFIX)) {
			return TransferMode.REDUCED_BINARY;
		} else if (frameID.startsWith(CASC_LT_FRAME_ID_PREFIX)
			|| frameID.startsWith(CASC_DK_FRAME_ID_PREFIX)) {
			return TransferMode.CONCENTRATION;
		}
		// Any identifier without one of the eight prefixes falls through to APF_FORMAT, so this
		// never reports NONE.
		return TransferMode.APF_FORMAT;

	}

	/**
	 * Checks that the instrument of the passed in InstrumentPackage has both a light and a dark
	 * frame definition for the given frame mode.
	 * 
	 * @param instrumentPkg
	 *            the instrument package in use
	 * @param transferMode
	 *            the TransferMode of the required frame definitions
	 * 
	 * @throws com.lorremex.shared.util.SharedCoreException
	 */
	public static void checkPackageForRequiredFrames(InstrumentPackage instrumentPkg,
		TransferMode transferMode) throws SharedCoreException {

		// get the instrument
		Instrument instrument = instrumentPkg.getInstrument(instrumentPkg.getIdentifier());
		// get the frame and make sure it is not null
		getLightFrameDefinition(instrument, transferMode);
		// get the frame and make sure it is not null
		getDarkFrameDefinition(instrument, transferMode);
	}

	
	/**
	 * This method sets the XModem file transfer protocol on the provided serialSource.
	 * 
	 * @param serialSource The serial source to set the new file transfer protocol upon.
	 * 
	 */
	public static void setXModemFileTransfer(PureJavaSerialSource serialSource) {
		
		// The protocol is constructed around the same serial source it is then installed on.
		XModemFileTransferProtocol ftp = new XModemFileTransferProtocol(serialSource);
		serialSource.setFileTransferProtocol(ftp);
	}
	
	/**
	 * This method returns the frame size for a particular frame format.
	 * 
	 * @param frameMode the frame mode [desired transfer frame mode]
	 * @return the size of the packet
	 */
	private static int getFrameSize(TransferMode frameMode){
		// Sizes are bytes per frame, used for both the UART and file-write terms of the rate
		// estimate. NONE and any unlisted mode give 0, which drops those terms. FILE_ACCESS_TIME
		// is still added for a NONE log mode.
		int frameSz = 0;
		switch(frameMode){
	        case NONE:           frameSz = 0;
	                             break;
	        case CONCENTRATION:  frameSz = 68; 
	        					 break;
	        case REDUCED_BINARY: frameSz = 128;
	                             break;
	        case FULL_BINARY:    frameSz = 644;
	                             break;
	        case FULL_ASCII:     frameSz = 1700; 
	                             break;
	        case APF_FORMAT:	frameSz = 300;
	                            break;
	        default:             frameSz = 0;
	    }
		return frameSz;

	}
	
	
	/**
	 * This method estimates the frame rate for a given scan averaging, frame format, and baud rate.
	 * 
	 * @param sampleAvg the sample averaging [time averaging]
	 * @param tfxFrameMode the transfer frame mode [desired transfer frame mode]
	 * @param logFrameMode the log frame mode [desired log frame mode]
	 * @param integrationPeriod the integration period
	 * @param baudRate the baud rate
	 * @return the frame rate [Hz]
	 */
	public static double calculateEstimatedFrameRate(final int sampleAvg
	  , final TransferMode tfxFrameMode
	  , final TransferMode logFrameMode
	  , final int integrationPeriod
	  , final BaudRate baudRate){
		
		double frameRate = 0.0;
		// A NONE transfer mode returns 0.0 without computing anything. Otherwise, with
		// non-negative inputs, frameTime is at least 0.22 s, so the division below stays finite
		// and the rate stays under about 4.5 Hz.
		if(!tfxFrameMode.equals(TransferMode.NONE)){
		
			double integrationFactor = sampleAvg * ADAPTION_FACTOR;
			// Divides by 1000, so an integrationPeriod of 500 becomes 0.5 in the product above.
			double integPeriodMs = integrationPeriod / 1000.0;
			// Estimated seconds per frame: fixed overheads, spectrometer time, UART time for the
			// transfer frame, then file access and write time for the log frame. Example:
			// sampleAvg 1, integrationPeriod 500, FULL_BINARY transfer, NONE log, baud 9600 gives
			// 0.15 + 0.6 + 0.05 + 0.8385 + 0.02 = 1.6585 s, about 0.60 Hz.
			double frameTime = OVERHEAD + (integrationFactor * SPECT_EFFICIENCY * integPeriodMs) 
			    + PROCESSING_TIME +
				((UART_EFFICIENCY * getFrameSize(tfxFrameMode)) / baudRate.getBaudRate()) +
				(FILE_ACCESS_TIME + (getFrameSize(logFrameMode) * FILE_WRITE_SPEED));
			
			frameRate = 1 / frameTime;
		}
		return frameRate;
	}
	

	/**
	 * Splits the given text into a <code>TreeMap</code> of its lines, keyed by line number.
	 * 
	 * @param text
	 *            text to split into lines
	 * 
	 * @return TreeMap with keys based on line number, ranging from 1 to "text length in lines".
	 * 
	 * @throws SharedCoreException on error
	 */
	public static TreeMap<Integer, String> getLines(final String text) 
						throws SharedCoreException {

		TreeMap<Integer, String> lines = new TreeMap<Integer, String>();

		// A null text fails here when the reader is built. An empty text yields an empty map.
		BufferedReader reader = new BufferedReader(new StringReader(text));

		String line;
		int index = 1;
		try {
			// readLine strips \n, \r and \r\n, so a trailing line break adds no empty final entry.
			// Blank lines in the middle are kept.
			while ((line = reader.readLine()) != null) {
				// Keys start at 1 and increase by one per line, with no gaps.
				lines.put(index++, line);
			}
		} catch (IOException ioEx) {
			throw new SharedCoreException(LogMessage.M1604, ioEx);
		} finally {
			try {
				// A failure on close is ignored; the lines already read are still returned.
				reader.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return lines;
	}
	
	
}
