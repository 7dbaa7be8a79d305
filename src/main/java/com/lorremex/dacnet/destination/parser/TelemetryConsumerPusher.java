package com.lorremex.dacnet.destination.parser;

import com.lorremex.dacnet.consumer.ArraySensorData;
import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.RawFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.TelemetryDestination;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.destination.manager.ParsedFrameConsumerManager;
import com.lorremex.dacnet.destination.manager.RawFrameConsumerManager;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensor;
import com.lorremex.dacnet.tam.TelemetryFrame;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;

/**
 * The TelemetryConsumerPusher is the parent class for all parser objects. It
 * contains the methods necessary for the parser to push telemetry frames and
 * telemetry frame errors to the consumers.
 * 
 */
public abstract class TelemetryConsumerPusher extends TelemetryDestination {

	/** The frame definition for the frame. */
	private final TelemetryFrameDefn frameDefn;

	/** The class used to push parsed frames to the consumers. */
	private final ParsedFrameConsumerManager parsedFrameConsumerManager;

	/** The class used to push raw data frames to the consumers. */
	private final RawFrameConsumerManager rawFrameConsumerManager;

	/**
	 * Constructor which sets the telemetry frame definition for the frames.
	 * 
	 * @param id
	 *            The id for the parser.
	 * @param frameDefn
	 *            The telemetry frame definition for the frames.
	 */
	public TelemetryConsumerPusher(String id, TelemetryFrameDefn frameDefn) {
		super(id);
		this.frameDefn = frameDefn;
		// Raw consumers are managed by frame identifier, while parsed consumers are given the
		// whole definition.
		String frameID = frameDefn.getIdentifier();
		rawFrameConsumerManager = new RawFrameConsumerManager(frameID);
		parsedFrameConsumerManager = new ParsedFrameConsumerManager(frameDefn);
	}

	/**
	 * Returns the frame definition of the frame to process.
	 * 
	 * @return The frame definition.
	 */
	protected final TelemetryFrameDefn getTelemetryFrameDefn() {
		return frameDefn;
	}

	/**
	 * Returns the identifier of the frame definition.
	 * 
	 * @return The frame ID.
	 */
	public String getFrameID() {
		// Read from the definition on each call.
		return frameDefn.getIdentifier();
	}

	/**
	 * Returns the sensors in the frame with min and max valid values.
	 * 
	 * @return The valid data sensors.
	 */
	protected ArrayList<Sensor> getValidDataSensors() {
		return frameDefn.getValidDataSensors();
	}

	/**
	 * Return the number of sensors in the frame.
	 * 
	 * @return The number of sensors in the frame.
	 */
	protected int getNumberOfSensors() {
		// Counts the sensors in the sequence map. VarAsciiFrameParser compares this with the
		// number of fields it cached to detect an incomplete frame.
		return frameDefn.getSensorSeqenceMap().size();
	}

	/**
	 * Get the frame counter, sequence numbers, for the frame.
	 * 
	 * @return The frame counter.
	 */
	protected long getFrameCounter() {
		// Comes from the frame definition, not from a counter field in the frame data.
		return frameDefn.getFrameCounter();
	}

	/**
	 * Notifies the {@link ParsedFrameConsumer}s with the frame identifier and
	 * frame counter.
	 */
	public void notifyParsedFrameConsumers() {
		// Passes the definition's identifier and frame counter, the same values used for raw
		// checksum errors.
		parsedFrameConsumerManager.notifyParsedFrameConsumers(frameDefn.getIdentifier(),
				frameDefn.getFrameCounter());
	}

	/**
	 * Set the flag for applying optic immersion.
	 * 
	 * @param applyImmersion
	 *            The new value
	 */
	public final void setApplyOpticImmersion(boolean applyImmersion) {
		parsedFrameConsumerManager.setApplyOpticImmersion(applyImmersion);
	}

	/**
	 * Set the raw data frame in the Consumer object. This method is used each
	 * time a new frame is fit in order to cache the frame temporarily for use
	 * by virtual sensors that might use metadata from the frame.
	 * 
	 * @param frame
	 *            The telemetry frame
	 */
	protected void setFrame(TelemetryFrame frame) {
		// Called before any sensor is fit, so virtual sensors fit later can read metadata from
		// this frame.
		if (parsedFrameConsumerManager.hasFrameConsumer()) {
			parsedFrameConsumerManager.setFrame(frame);
		}
	}

	/**
	 * True if there is at least one parsed frame consumer registered in the
	 * {@link ParsedFrameConsumerManager} and false otherwise.
	 * 
	 * @return True if there is at least one parsed frame consumer.
	 */
	protected boolean hasParsedFrameConsumer() {
		return parsedFrameConsumerManager.hasFrameConsumer();
	}

	/**
	 * If a frame consumer is registered, push the raw telemetry frame to the
	 * consumer.
	 * 
	 * @param telemFrame
	 *            The raw telemetry frame
	 */
	protected void pushRawDataFrame(TelemetryFrame telemFrame) {
		if (rawFrameConsumerManager.frameHasFrameConsumer()) {
			rawFrameConsumerManager.pushTelemetryFrame(telemFrame);
		}
	}

	/**
	 * Register the consumer of a raw telemetry frame for the frame.
	 * 
	 * @param frameConsumer
	 *            The consumer of raw frames
	 */
	public void registerFrameConsumer(RawFrameConsumer frameConsumer) {
		rawFrameConsumerManager.registerFrameConsumer(frameConsumer);
	}

	/**
	 * Unregister the consumer of raw telemetry frames for the frame.
	 * 
	 * @param frameConsumer
	 *            The consumer of raw frames
	 */
	public void unregisterFrameConsumer(RawFrameConsumer frameConsumer) {
		rawFrameConsumerManager.unregisterFrameConsumer(frameConsumer);
	}

	/**
	 * Register the consumer of parsed telemetry frame for the frame.
	 * 
	 * @param frameConsumer
	 *            The consumer of parsed frames
	 */
	public void registerFrameConsumer(ParsedFrameConsumer frameConsumer) {
		// The static type of the argument selects between the raw and parsed overloads of register
		// and unregister.
		parsedFrameConsumerManager.registerFrameConsumer(frameConsumer);
	}

	/**
	 * Unregister the consumer of parsed telemetry frames for the frame.
	 * 
	 * @param frameConsumer
	 *            The consumer of parsed frames
	 */
	public void unregisterFrameConsumer(ParsedFrameConsumer frameConsumer) {
		parsedFrameConsumerManager.unregisterFrameConsumer(frameConsumer);
	}

	/**
	 * Push a checksum error to the {@link ParsedFrameConsumer}s.
	 * 
	 * @param frameID
	 *            The frame ID
	 * @param frame
	 *            The telemetry frame
	 * @param values
	 *            The frame's sensor values
	 */
	protected void pushCheckSumFrameError(String frameID, TelemetryFrame frame,
			SortedMap<Integer, SensorValue> values) {
		// Parsed consumers are always told. Raw consumers, when present, get the frame's source
		// and the definition's frame counter instead of the frame bytes.
		parsedFrameConsumerManager.pushCheckSumFrameError(frameID, frame.getFrame(), values,
				frame.getTimeStamp());
		if (rawFrameConsumerManager.frameHasFrameConsumer()) {
			rawFrameConsumerManager.pushCheckSumFrameError(frameID, frame.getTelemSource(),
					frameDefn.getFrameCounter());
		}
	}

	/**
	 * Push the frame counter error to the consumers.
	 * 
	 * @param frameID
	 *            The ID of the frame.
	 * @param counterMissed
	 *            The flag to indicate if counter is missed
	 * @param values
	 *            The sensor values of the frame that caused the error
	 * @param timeStamp
	 *            The frame timestamp
	 */
	protected void pushFrameCounterError(String frameID, boolean counterMissed,
			SortedMap<Integer, SensorValue> values, Date timeStamp) {
		parsedFrameConsumerManager.pushFrameCounterError(frameID, counterMissed, values, timeStamp);
	}

	/**
	 * Push an invalid frame error to the {@link ParsedFrameConsumer}s. A frame
	 * parser calls this method when it encounters an invalid frame.
	 * 
	 * @param frameID
	 *            The frame ID
	 * @param values
	 *            The cache of sensor values. This may be partially filled,
	 *            depending on the point at which the error occurred.
	 * @param timeStamp
	 *            The frame timestamp
	 */
	protected void pushInvalidFrameError(String frameID, SortedMap<Integer, SensorValue> values,
			Date timeStamp) {
		parsedFrameConsumerManager.pushInvalidFrameError(frameID, values, timeStamp);
	}

	/**
	 * Error Condition occurred so pass this information to the
	 * ParsedFrameConsumer.
	 * 
	 * @param frameID
	 *            The frame ID
	 * @param values
	 *            The Sorted map of sensor values
	 * @param timeStamp
	 *            The frames timestamp
	 */
	protected void pushErrorFrameValues(String frameID, SortedMap<Integer, SensorValue> values,
			Date timeStamp) {
		parsedFrameConsumerManager.pushErrorFrameValues(frameID, values, timeStamp);
	}

	/**
	 * Given a TelemetryFrame and a particular SensorValue determine what
	 * Sensor(s) will have to be calibrated and return a value of the expected
	 * CheckSum.
	 * 
	 * @param frameDefn
	 *            The telemetry frame definition for the frame
	 * @param frame
	 *            The telemetry frame to be fit
	 * @param csumSensor
	 *            The checksum sensor
	 * @param rawValue
	 *            The check sum value
	 * @return The checksum value.
	 */
	protected Long calculateCheckSum(TelemetryFrameDefn frameDefn, TelemetryFrame frame,
			Sensor csumSensor, Object rawValue) throws Exception {
		// May throw any Exception; hasFrameCheckSumError catches it and counts the frame as
		// failing its checksum.
		return parsedFrameConsumerManager.calculateCheckSum(frameDefn, frame, csumSensor, rawValue);
	}

	/**
	 * Fit the raw sensor value and cache the fit value.
	 * 
	 * @param sensorValue
	 *            The sensor value to be fit.
	 * @return The now fit sensor.
	 */
	protected SensorValue processFrameSensor(SensorValue sensorValue) {
		// The fit value is cached in the manager as well as returned to the caller.
		SensorValue fitData = parsedFrameConsumerManager.fitSensor(sensorValue);
		parsedFrameConsumerManager.cacheFitSensor(fitData);
		return fitData;
	}

	/**
	 * Cache the array sensor value.
	 * 
	 * @param arraySensorData
	 *            The array sensor value to cache.
	 * @return The same array sensor value.
	 */
	protected ArraySensorData processFrameSensor(ArraySensorData arraySensorData) {
		// Array values are cached as they are, without a fit.
		parsedFrameConsumerManager.cacheFitSensor(arraySensorData);
		return arraySensorData;
	}

	/**
	 * Process a virtual sensor from its raw sensor data by calculating the
	 * virtual sensor's sensor values and pushing those value through the frame
	 * consumers.
	 * 
	 * @param sensor
	 *            The raw sensor data for a virtual sensor
	 * @param fitValues
	 *            The fit values which are used calculate the value of the
	 *            virtual sensor
	 */
	protected void processFrameVirtualSensor(VirtualSensor sensor, Map<String, Double> fitValues) {
		// FrameParser calls this only when a parsed frame consumer is registered.
		parsedFrameConsumerManager.processFrameVirtualSensor(sensor, fitValues);
	}

	/**
	 * Test that we have data for all of the sensors
	 * 
	 * @return true if there is data for all of the sensors
	 */
	protected boolean hasAllSensorValues() {
		// FrameParser pushes the frame only when this is true.
		return parsedFrameConsumerManager.hasAllSensorValues();
	}

	/**
	 * Push all of the sensor values for a given telemetry frame to the parsed
	 * frame consumers.
	 */
	protected void pushFrameSensorValues() {
		// Takes no values; it pushes what the manager holds for the current frame.
		parsedFrameConsumerManager.pushFrameSensorValues();
	}

	/**
	 * Pushes the headerRecord to the consumers. Intended to be used when the
	 * frame is a file header frame type.
	 * 
	 * @param headerRecord
	 *            the HeaderRecord
	 */
	protected void pushFileHeaderRecord(HeaderRecord headerRecord) {
		parsedFrameConsumerManager.pushFileHeaderRecord(headerRecord);
	}

	/**
	 * Return the mapping of global variable names and their values for a
	 * virtual sensor and its sensor definition IDs and the sensors themselves
	 * 
	 * @param sensor
	 *            the VirtualSensor
	 * @param sensorMap
	 *            the map of Sensors ID and the Sensors for the parsed frame
	 * @return a Map<String, Double> where the key is the variable name used in
	 *         VirtualSensor and the value is the sensor value assigned to that
	 *         variable
	 */
	protected Map<String, Double> getVariableValues(VirtualSensor sensor,
			Map<String, Sensor> sensorMap) {
		// Variable names come from the virtual sensor; sensorMap maps sensor IDs to the frame's
		// sensors.
		return parsedFrameConsumerManager.getVariableValues(sensor, sensorMap);
	}
}
