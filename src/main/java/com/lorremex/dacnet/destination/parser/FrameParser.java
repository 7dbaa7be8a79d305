package com.lorremex.dacnet.destination.parser;

import com.lorremex.dacnet.consumer.ArraySensorData;
import com.lorremex.dacnet.consumer.RawSensorData;
import com.lorremex.dacnet.consumer.SensorErrorType;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.dataProc.BaseFitType;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.dataProc.OPTIC3;
import com.lorremex.dacnet.dataProc.ValidDataFitType;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensor;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorCoefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensor;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.Message;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The parent class for all "frame parser" objects. Parser objects receive raw
 * {@link TelemetryFrame}s and extract the {@link SensorValue} objects from the
 * frame. Each SensorValue is fit and then passed back to the frame consumers.
 * 
 */
public abstract class FrameParser extends TelemetryConsumerPusher {

	/** The virtual sensors defined for the telemetry frame. */
	private final SortedMap<Integer, VirtualSensor> virtualSensors;

	/**
	 * The cache of {@link SensorValue} objects for the current frame. Each time
	 * a sensor value is extracted from the frame, it is placed in this cache.
	 * The final list of sensor values is formed from this cache.
	 */
	protected SortedMap<Integer, SensorValue> sensorCache;

	/**
	 * A map of the frame's {@link Sensor}s by their sensor ID.
	 */
	private final Map<String, Sensor> sensorIdCache;

	/** The frame counter sensor for the frame. Null if none defined. */
	private Sensor frameCounterSensor = null;

	/**
	 * True if the frame counter should be verified. The default is false. Calls
	 * to {@link #hasFrameCounterError(int)} return false if this value is
	 * false.
	 */
	private boolean verifyFrameCounter = false;

	/**
	 * True if the check sum value for the frame should be verified. If true,
	 * the check sum value will be verified via calls to
	 * {@link #hasCheckSumError(TelemetryFrame)}.
	 */
	private boolean verifyCheckSum = false;

	/**
	 * True indicates the frame counter has not yet been expected and the next
	 * call will just set the expected value.
	 */
	private boolean firstFrameCounter = true;

	/** The next expected frame counter value. */
	private int nextFrameCounter;

	/**
	 * Full constructor
	 * 
	 * @param id
	 *            The ID of the consumer.
	 * @param frameDefn
	 *            The telemetry frame definition for the frames to parse.
	 */
	public FrameParser(String id, TelemetryFrameDefn frameDefn) {
		// virtualSensors is a SortedMap, so virtual sensors are later evaluated in ascending key
		// order.
		super(id, frameDefn);
		virtualSensors = frameDefn.getVirtualSensorSeqenceMap();
		sensorIdCache = frameDefn.createSensorIDCache();
		frameCounterSensor = frameDefn.getFrameCounterSensor();
		sensorCache = new TreeMap<Integer, SensorValue>();
	}

	/**
	 * Parse the telemetry frame into {@link SensorValue}s and pass those values
	 * onto the frame consumers.
	 * 
	 * @param frame
	 *            The telemetry frame
	 */
	@Override
	public void acceptFrame(TelemetryFrame frame) {
		TelemetryFrameDefn frameDefn = frame.getFrameDefn();
		// File header frames give a header record only when a parsed frame consumer is registered.
		// Processing then goes on, so a header frame is also checked and parsed like any other
		// frame.
		if ("FILE-HEADER".equals(frameDefn.getFrameType())
				&& hasParsedFrameConsumer()) {
			HeaderRecord headerRecord = parseFileHeaderFrame(frame);
			if (headerRecord != null) {
				pushFileHeaderRecord(headerRecord);
			}
		}
		// Must stay after the header parse, which fills this cache. Otherwise its values, or those
		// of the previous frame, would mix into this frame's values.
		sensorCache.clear();

		// first check if we should be verifying the checksum. If so, check the
		// checksum.
		boolean checkSumError = hasCheckSumError(frame);
		// A checksum failure stops processing before raw consumers are given the frame. The cache
		// is empty here, so the error carries no sensor values.
		if (checkSumError) {
			pushCheckSumFrameError(getFrameID(), frame, sensorCache);
			return;
		}

		// push the raw data frame to any raw data consumers
		pushRawDataFrame(frame);

		// next try to parse the frame
		boolean parseFrameError = parseFrame(frame);
		if (parseFrameError) {
			// The cache may hold the fields parsed before the failure, or nothing if the parser
			// cleared it.
			pushErrorFrameValues(getFrameID(), sensorCache, frame.getTimeStamp());
			return;
		}

		// now process all the real sensors, usually to calibrate from counts to
		// physical units.
		SortedMap<Integer, SensorValue> sensorValues = processAllRealSensors(frame);

		// check for sensor, frame, and frame counter errors
		int curFrameCounter = getCurrentFrameCounter();
		boolean sensorFrameError = hasSensorError(sensorValues);
		if (sensorFrameError) {
			pushErrorFrameValues(getFrameID(), sensorValues, frame.getTimeStamp());
			return;
		}
		// Range checks use the parsed, uncalibrated values in sensorCache, not the calibrated
		// sensorValues.
		boolean invalidFrameError = hasInvalidFrameError();
		if (invalidFrameError) {
			pushInvalidFrameError(getFrameID(), sensorValues, frame.getTimeStamp());
			return;
		}
		boolean counterError = hasFrameCounterError(curFrameCounter);
		if (counterError) {
			pushFrameCounterError(getFrameID(), true, sensorValues, frame.getTimeStamp());
			return;
		}

		// Virtual sensors are computed only for frames that passed every check.
		processAllVirtualSensors();
		pushAllSensors();
	}

	/**
	 * This abstract method is provided to allow a specific frame type to create
	 * a header record from a file header type frame.
	 * 
	 * @param frame
	 *            The telem frame to parse as a header frame
	 * @return a HeaderRecord object
	 */
	protected abstract HeaderRecord parseFileHeaderFrame(TelemetryFrame frame);

	/**
	 * Does nothing for frame parsers.
	 * 
	 * @param frameID
	 *            The ID of the frame with the error
	 * @param errorId
	 *            The message for the error.
	 * @param extraInfo
	 *            Any additional information
	 */
	@Override
	public void pushErrorCondition(String frameID, Message errorId, Object[] extraInfo) {
	}

	/**
	 * Search the sensor list for the Sensor with id.
	 * 
	 * @param sensorID
	 *            The id of the sensor
	 * @return the Sensor or null if not found.
	 */
	protected Sensor getSensor(String sensorID) {
		return sensorIdCache.get(sensorID);
	}

	/**
	 * Returns the frame counter sensor. May be null if no frame counter is
	 * defined for the frame.
	 * 
	 * @return The frame counter sensor or null
	 */
	protected Sensor getFrameCounterSensor() {
		return frameCounterSensor;
	}

	/**
	 * Set the flag to verify the checksum for the frame.
	 * 
	 * @param verifyCheckSum
	 *            The new value
	 */
	public final void setVerifyCheckSum(boolean verifyCheckSum) {
		this.verifyCheckSum = verifyCheckSum;
	}

	/**
	 * True if the check sum value should be verified and false otherwise.
	 * 
	 * @return the verifyCheckSum
	 */
	protected boolean verifyCheckSum() {
		return verifyCheckSum;
	}

	/**
	 * Set the verify frame counter flag
	 * 
	 * @param verifyFrameCounter
	 *            The new value
	 */
	public final void setVerifyFrameCounter(boolean verifyFrameCounter) {
		this.verifyFrameCounter = verifyFrameCounter;
	}

	/**
	 * True if the frame counter should be verified and false otherwise.
	 * 
	 * @return The verifyFrameCounter
	 */
	protected boolean verifyFrameCounter() {
		return verifyFrameCounter;
	}

	/**
	 * True if the frame parser can determine if there is an error in the
	 * checksum data item. The check to see if this method will be called is
	 * done prior to any processing of the data.
	 * 
	 * @param frame
	 *            The telemetry frame
	 * @return true if there is an error in the frame's checksum data.
	 */
	protected abstract boolean hasCheckSumError(TelemetryFrame frame);

	/**
	 * Parse a telemetry frame and extract the sensor data. This method caches
	 * the sensor data until {@link #processAllRealSensors(TelemetryFrame)} is
	 * called. Parse a telemetry frame and just cache the raw byte data to an
	 * array sized by the number of bytes actually identified in the frame
	 * 
	 * @param frame
	 *            The telemetry frame
	 * @return true if there is an error in the frame's sensor data.
	 */
	protected abstract boolean parseFrame(TelemetryFrame frame);

	/**
	 * Return an array of data bytes for the sensor from a byte array of the
	 * frame data.
	 * 
	 * @param frameBytes
	 *            The bytes of the frame
	 * @param indexInFrame
	 *            The index into the frameBytes for the first byte of the sensor
	 *            data
	 * @param numBytes
	 *            The number of data bytes
	 * @return The a byte array of the sensor data
	 */
	protected byte[] getSensorData(byte[] frameBytes, int indexInFrame, int numBytes) {
		// The result is always numBytes long, and bytes past the end of frameBytes stay zero. With
		// a 10-byte frame, indexInFrame 8 and numBytes 4 give the two frame bytes followed by two
		// zeros. A negative numBytes throws NegativeArraySizeException.
		byte[] data = new byte[numBytes];
		int ndx = 0;
		int limit = indexInFrame + numBytes;
		while (indexInFrame < limit && indexInFrame < frameBytes.length) {
			data[ndx] = frameBytes[indexInFrame];
			ndx++;
			indexInFrame++;
		}
		return data;
	}

	/**
	 * Sets the integration time coefficient value of the input OPTIC3 fit
	 * using the data from the integration time sensor in the sensorCache.
	 * 
	 * @param optic3Fit
	 *            the OPTIC3 fit
	 */
	protected void setIntegrationTimeCoefficient(OPTIC3 optic3Fit) {
		// Fallback if conversion or calibration fails: the error is logged and the coefficient is
		// still set, to 1.0.
		double intTime = 1.0;
		String intTimeSensorId = optic3Fit.getAIntSensorId();
		Sensor timeSensor = getSensor(intTimeSensorId);
		// If the integration time sensor is not defined for the frame, the coefficient is left
		// unchanged.
		if (timeSensor != null) {
			// Reads this frame's parsed value, so the integration time sensor must already be in
			// sensorCache when this runs.
			SensorValue rawValue = sensorCache.get(timeSensor.getSequence());
			try {
				SensorValue sensorValue = DataConverter.convertDataType(rawValue);
				FitType fitType = timeSensor.getFitType();
				Object fitData = fitType.calibrate(sensorValue.getValue());
				// The fit must return a Double. Any other result lands in the catch and leaves
				// intTime at 1.0.
				intTime = (Double) fitData;
			} catch (Exception genEx) {
				Object[] args = { getFrameID(), intTimeSensorId };
				EventLog.instance().error(LogMessage.M6421, "DataAcquisition", args, genEx);
			}
			BaseFitType baseFitType = optic3Fit.getBaseFitType();
			SensorCoefficient timeCoeff = baseFitType.getSensorCoefficient(timeSensor.getSensorId());
			if (timeCoeff != null) {
				timeCoeff.setCoefficientValue(intTime);
			}
		}
	}

	/**
	 * Increments the value of the next expected frame counter sensor value.
	 */
	private void incrementNextFrameCounter() {
		// The expected counter wraps within 0 to 255: 254 goes to 255, then to 0.
		if (nextFrameCounter == 255) {
			nextFrameCounter = 0;
		} else {
			nextFrameCounter++;
		}
	}

	/**
	 * Gets the frame counter sensor value from the frame. If this is the first
	 * check on the value of the frame counter, the expected value of the next
	 * frame counter is set to this value; otherwise the expected value is
	 * "incremented" to the next expected value.
	 * 
	 * @param sensor
	 *            the frame counter sensor
	 * @return the current frame counter sensor value
	 */
	protected int getFrameCounterSensorValue(Sensor sensor) {
		int currFrameCounter = 0;
		// With no counter sensor, 0 is returned and the expected value stays at its initial 0, so
		// checkFrameCounterValue never reports an error.
		if (sensor != null) {
			SensorValue rawValue = sensorCache.get(sensor.getSequence());
			SensorValue rawData = DataConverter.convertDataType(rawValue);
			// The converted counter must be a Long. Any other type throws ClassCastException here,
			// and it is not caught.
			currFrameCounter = ((Long) rawData.getValue()).intValue();
			// On the first frame, or after a mismatch, the expectation is re-seeded from this
			// frame rather than advanced.
			if (firstFrameCounter) {
				nextFrameCounter = currFrameCounter;
			} else {
				incrementNextFrameCounter();
			}
		}
		return currFrameCounter;
	}

	/**
	 * Check the frame counter for the expected value and returns true if it is
	 * not as expected. The method only checks the value of the frame counter if
	 * this is not the first call; it just initializes the expected value and
	 * returns false.
	 * 
	 * @param currFrameCounter
	 *            the frame counter value from the current frame
	 * @return true if the current frame counter is unexpected
	 */
	protected boolean checkFrameCounterValue(int currFrameCounter) {
		boolean hasError = false;
		if (firstFrameCounter) {
			firstFrameCounter = false;
		} else {
			if (currFrameCounter != nextFrameCounter) {
				// Re-seeding makes a gap be reported once. If 10 is expected and 12 arrives, that
				// is an error; a following 13 is accepted as the new start.
				firstFrameCounter = true;
				hasError = true;
			}
		}
		return hasError;
	}

	/**
	 * Gets the current value of the frame counter for the frame.
	 * 
	 * @return the current frame counter value, or zero if the frame counter
	 *         sensor is not defined the frame
	 */
	protected int getCurrentFrameCounter() {
		int currFrameCounter = 0;
		// Must be called before hasFrameCounterError for the same frame, since it advances the
		// value that the check compares against.
		if (verifyFrameCounter()) {
			Sensor sensor = getFrameCounterSensor();
			currFrameCounter = getFrameCounterSensorValue(sensor);
		}
		return currFrameCounter;
	}

	/**
	 * Returns true if the current frame counter is unexpected, and false
	 * otherwise. Returns false if the frame counter is not being verified.
	 * 
	 * @param currFrameCounter
	 *            the frame counter value from the current frame
	 * @return true if the current frame has an unexpected frame counter value
	 */
	protected boolean hasFrameCounterError(int currFrameCounter) {
		if (verifyFrameCounter()) {
			return checkFrameCounterValue(currFrameCounter);
		}
		return false;
	}

	/**
	 * Process all the real (or raw data) sensors for the frame by fitting the
	 * data to the {@link FitType} for the {@link Sensor} and computing a new
	 * {@link SensorValue} if necessary.
	 * 
	 * @param frame
	 *            the telemetry frame
	 * @return a Map of the processed sensor values
	 */
	private SortedMap<Integer, SensorValue> processAllRealSensors(TelemetryFrame frame) {
		SortedMap<Integer, SensorValue> sensorValues = new TreeMap<Integer, SensorValue>();
		setFrame(frame);
		// Iterates in sequence order because sensorCache is a TreeMap.
		for (Map.Entry<Integer, SensorValue> entry : sensorCache.entrySet()) {
			SensorValue sensorData = entry.getValue();
			sensorValues.put(entry.getKey(), processSensorData(sensorData));
		}
		return sensorValues;
	}

	/**
	 * Returns true if any of the sensor values in sensorValues has an error.
	 * 
	 * @param sensorValues
	 *            map of all sensor values, mapped by sequence number
	 * @return true if any of the sensor values have an error
	 */
	protected boolean hasSensorError(SortedMap<Integer, SensorValue> sensorValues) {
		Collection<SensorValue> valueList = sensorValues.values();
		for (SensorValue sensorValue : valueList) {
			SensorErrorType errorType = sensorValue.getErrorType();
			// A null error type counts as no error.
			if (errorType != null) {
				if (errorType.hasError()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if any of the valid data sensors in the frame definition has
	 * a value out of the valid data range.
	 * 
	 * @return true if any of the valid data sensors have invalid data in frame
	 */
	protected boolean hasInvalidFrameError() {
		Collection<Sensor> sensorList = getValidDataSensors();
		for (Sensor sensor : sensorList) {
			// Every valid data sensor must carry a ValidDataFitType; any other fit type throws
			// ClassCastException here.
			ValidDataFitType fitType = (ValidDataFitType) sensor.getFitType();
			SensorValue rawValue = sensorCache.get(sensor.getSequence());
			if (hasValidDataError(fitType, rawValue)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the value of the parsed data does not have valid data.
	 * 
	 * @param fitType
	 *            the valid data fit type
	 * @param parsedData
	 *            the parsed, but not calibrated, data for the sensor
	 * @return true if any of the valid data sensors have invalid data in frame
	 */
	protected boolean hasValidDataError(ValidDataFitType fitType, SensorValue parsedData) {
		boolean isValid = true;
		try {
			// the data is parsed but not calibrated, so convert it before
			// checking its validity
			SensorValue parsedValue = DataConverter.convertDataType(parsedData);
			isValid = fitType.isValid(parsedValue.getValue());
		} catch (Exception genEx) {
			Object[] args = { getFrameID(), parsedData.getSensor().getSensorId(),
					fitType.getClass().getName() };
			EventLog.instance().error(LogMessage.M6422, "DataAcquisition", args, genEx);
			// Any conversion or check failure is logged and counted as invalid data.
			isValid = false;
		}
		return !isValid;
	}

	/**
	 * Returns true if the frame's checksum does not match the value in the
	 * checksum sensor and false otherwise.
	 * 
	 * @param frame
	 *            the telemetry frame
	 * @param csumSensor
	 *            the check sum sensor
	 * @param numBytes
	 *            the number of bytes for the check sum sensor
	 * @param indexInFrame
	 *            the index into the frame for the sensor
	 * @return true if the frame has a checksum error
	 */
	protected boolean hasFrameCheckSumError(TelemetryFrame frame, Sensor csumSensor, int indexInFrame,
			int numBytes) {
		// Starts as an error, so any exception while reading or computing the checksum rejects the
		// frame.
		boolean csumError = true;
		try {
			byte[] data = getSensorData(frame.getFrame(), indexInFrame, numBytes);
			RawSensorData rawSensor = new RawSensorData(csumSensor, data);
			SensorValue rawValue = DataConverter.convertDataType(rawSensor);
			Long csumValue = calculateCheckSum(getTelemetryFrameDefn(), frame, csumSensor, rawValue.getValue());
			// The computed value is zero when the checksum matches.
			csumError = csumValue.longValue() != 0;
		} catch (Exception genEx) {
			Object[] args = { getFrameID(), indexInFrame, numBytes };
			EventLog.instance().error(LogMessage.M6408, "DataAcquisition", args, genEx);
		}
		return csumError;
	}

	/**
	 * Process the sensor data to create an updated sensor value if necessary.
	 * 
	 * @param sensorData
	 *            The sensor to process
	 * @return the new SensorValue object
	 */
	protected SensorValue processSensorData(SensorValue sensorData) {
		SensorValue sensorValue;
		if (sensorData.getSensor() instanceof ArraySensor) {
			ArraySensor sensor = (ArraySensor) sensorData.getSensor();
			byte[] data = sensorData.getRawData();
			int nBytes = sensor.getNumBytes();
			// Bytes that do not fill a whole point are dropped: 10 bytes with nBytes 4 give 2
			// points and ignore the last 2. An nBytes of 0 throws ArithmeticException.
			int nDataPoints = data.length / nBytes;
			// split the bytes into a 2 d array of [nDataPoints][nBytes]
			byte[][] dataArray = new byte[nDataPoints][nBytes];
			int index = 0;
			for (int i = 0; i < nDataPoints; i++) {
				for (int j = 0; j < nBytes; j++) {
					dataArray[i][j] = data[index++];
				}
			}

			SensorValue[] rawData = DataConverter.convertDataType(sensor, dataArray);
			ArraySensorData arrayValue = new ArraySensorData(sensor, rawData);
			if (hasParsedFrameConsumer()) {
				// The static type of arrayValue selects the ArraySensorData overload, which caches
				// the values without fitting them.
				arrayValue = processFrameSensor(arrayValue);
			}
			sensorValue = arrayValue;
		} else {

			// Without a parsed frame consumer the value is only converted, not fit.
			sensorValue = DataConverter.convertDataType(sensorData);
			if (hasParsedFrameConsumer()) {
				sensorValue = processFrameSensor(sensorValue);
			}
		}
		return sensorValue;
	}

	/**
	 * Push a virtual sensor through the frame's parsed frame consumers.
	 * 
	 * @param sensor
	 *            The virtual sensor
	 * @param sensorMap
	 *            A map of sensors and their sensor IDs
	 * @throws DacnetException
	 *             Thrown if there is an error in the evaluation of the
	 *             expression.
	 */
	protected void pushSensor(VirtualSensor sensor, Map<String, Sensor> sensorMap)
			throws DacnetException {
		// Without a parsed frame consumer nothing is computed or pushed.
		if (hasParsedFrameConsumer()) {
			Map<String, Double> fitValues = getVariableValues(sensor, sensorMap);
			processFrameVirtualSensor(sensor, fitValues);
		}
	}

	/**
	 * Process all the virtual sensors for the frame by fitting the data to the
	 * virtual sensor's equation.
	 */
	private void processAllVirtualSensors() {
		for (VirtualSensor virtualSensor : virtualSensors.values()) {
			// A failure in one virtual sensor is logged and does not stop the rest.
			try {
				pushSensor(virtualSensor, sensorIdCache);
			} catch (DacnetException dacEx) {
				Object[] args = { getFrameID(), virtualSensor.getSensorId() };
				EventLog.instance().error(LogMessage.M6423, "DataAcquisition", args, dacEx);
			}
		}
	}

	/**
	 * Push all the sensor values through the parsed frame consumers.
	 */
	private void pushAllSensors() {
		// The frame is pushed only if every sensor has a value; otherwise it is dropped with no
		// error push.
		if (hasParsedFrameConsumer() && hasAllSensorValues()) {
			pushFrameSensorValues();
		}
	}
}
