package com.lorremex.dacnet.destination.parser;

import com.lorremex.dacnet.consumer.RawSensorData;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.dataProc.CheckSumFitType;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.dataProc.OPTIC3;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.tam.TelemetryFrame;

import java.nio.charset.StandardCharsets;
import java.util.SortedMap;

/**
 * A parser for variable ASCII telemetry frames.
 * 
 */
public class VarAsciiFrameParser extends FrameParser {

	/** The prefix for the parser ID */
	private static final String ID_PREFIX = "VarAsciiFP_";

	/** The sensors in the telemetry frame. */
	private final SortedMap<Integer, Sensor> sensors;

	/** The terminator byte(s) */
	private final byte[] terminator;

	/**
	 * Full constructor.
	 * 
	 * @param frameDefn
	 *            The initial frame definition. This must be a variable ASCII
	 *            frame definition.
	 * @param verifyCheckSum
	 *            True to verify the frame checksum
	 * @param verifyCounter
	 *            True to verify the frame counter
	 * @param applyImmersion
	 *            True to apply OPTIC3 immersion correction
	 */
	public VarAsciiFrameParser(VarAsciiFrameDefn frameDefn, boolean verifyCheckSum,
			boolean verifyCounter, boolean applyImmersion) {
		super(ID_PREFIX + frameDefn.getIdentifier(), frameDefn);
		setVerifyCheckSum(verifyCheckSum);
		setVerifyFrameCounter(verifyCounter);
		setApplyOpticImmersion(applyImmersion);
		// parseFrame looks sensors up by sequence 1 to size, so sequence numbers must run from 1
		// with no gaps.
		sensors = frameDefn.getSensorSeqenceMap();
		terminator = frameDefn.getTerminator();
	}

	/**
	 * Gets the checksum index in frameData based on the checksum value's
	 * delimiter.
	 * 
	 * @param csumSensor
	 *            the checksum sensor
	 * @param frameData
	 *            the frame data bytes
	 * @return the index of the checkSum bytes in the frame
	 */
	public static int getCheckSumIndexInFrame(VarAsciiSensor csumSensor, byte[] frameData) {
		byte delim = csumSensor.getDelimiter();
		int ndx = frameData.length - 1;
		// Scans back to the last delimiter, so the checksum is taken to be the last field. With no
		// delimiter the result is 0.
		while (ndx >= 0 && frameData[ndx] != delim) {
			ndx--;
		}
		int indexInFrame = ndx + 1;
		return indexInFrame;
	}

	/**
	 * Returns true if the frame's checksum value does not match the frame and
	 * false otherwise.
	 * 
	 * @param frame
	 *            the telemetry frame
	 * @return true if the frame has an checksum error
	 */
	@Override
	protected boolean hasCheckSumError(TelemetryFrame frame) {
		if (verifyCheckSum()) {
			// Only the sensor with the highest sequence is checked. lastKey throws on an empty
			// sensor map.
			Sensor lastSensor = sensors.get(sensors.lastKey());
			FitType fitType = lastSensor.getFitType();
			if (fitType != null) {
				if (fitType instanceof CheckSumFitType) {
					VarAsciiSensor csumSensor = (VarAsciiSensor) lastSensor;
					int termLength = terminator.length;
					byte[] frameBytes = frame.getFrame();
					int indexInFrame = getCheckSumIndexInFrame(csumSensor, frameBytes);
					// The checksum runs from after its delimiter to just before the terminator.
					// For a 30-byte frame with the last delimiter at 25 and a 2-byte terminator,
					// that is 30 - 2 - 26 = 2 bytes.
					int numBytes = frameBytes.length - termLength - indexInFrame;
					return hasFrameCheckSumError(frame, lastSensor, indexInFrame, numBytes);
				}
			}
		}
		return false;
	}

	/**
	 * Parse a VarAscii telemetry frame and cache the raw {@link SensorValue}
	 * objects. Each sensor's data starts after its delimiter and ends at the
	 * next sensor's delimiter, or at the terminator for the last sensor.
	 * 
	 * @param frame
	 *            The telemetry frame
	 * @return true if there is an error in the frame's sensor data.
	 */
	@Override
	public boolean parseFrame(TelemetryFrame frame) {
		byte[] frameBytes = frame.getFrame();
		int sequence = 1;
		int frameIndex = 0;
		VarAsciiSensor sensor;
		while (sequence <= sensors.size()) {
			sensor = (VarAsciiSensor) sensors.get(sequence);
			// this is used to determine if an error occurs because the last
			// byte has been checked but the while loop
			// checks the sequence number first.
			if (frameIndex >= frameBytes.length) {
				// This path keeps the fields parsed so far in sensorCache; the two paths below
				// clear it.
				return true; // if we are here, not all sensors have been parsed
			}
			if (frameBytes[frameIndex] == sensor.getDelimiter()) {
				int index = frameIndex + 1; // the starting index of the data
				// portion of the frame
				VarAsciiSensor nextSensor;
				// if we are at the last sensor, the next delimiter is the
				// termination bytes
				if (sequence < sensors.size()) {
					// find the next delimiter
					nextSensor = (VarAsciiSensor) sensors.get(sequence + 1);
					while (true) {
						frameIndex++;
						if (frameIndex >= frameBytes.length) {
							// the delimiter was the last byte of the frame
							sensorCache.clear();
							return true;
						}
						// The first byte equal to the next sensor's delimiter ends the field, so a
						// field's data cannot contain that byte.
						if (frameBytes[frameIndex] == nextSensor.getDelimiter()) {
							break;
						} else {
							if (frameIndex == frameBytes.length - 1) {
								// we have reached the end of the frame without
								// finding the expected delimiter so we need to
								// clear the cache!
								sensorCache.clear();
								return true; // force equality check to return
								// true
							}
						}
					}
				} else {
					// find the end of the data portion of the frame
					int termLength = terminator.length;
					// The last field ends where the terminator starts; the terminator is taken to
					// be the frame's final bytes and is not compared.
					frameIndex = frameBytes.length - termLength;
				}
				FitType fitType = sensor.getFitType();
				if (fitType instanceof OPTIC3) {
					OPTIC3 optic3Fit = (OPTIC3) fitType;
					// Uses the cache filled so far, so the integration time sensor must have a
					// lower sequence than this sensor.
					setIntegrationTimeCoefficient(optic3Fit); // sets the integration
					// time
				}
				int numBytes = frameIndex - index;
				byte[] data = getSensorData(frameBytes, index, numBytes);
				RawSensorData sensorData = new RawSensorData(sensor, data);
				sensorCache.put(sensor.getSequence(), sensorData);
				// back up one byte from the delimiter so that we can process
				// the next sensor's delimiter
				frameIndex--;
				sequence++;
			}
			frameIndex++;
		}
		return getNumberOfSensors() != sensorCache.size();
	}

	@Override
	protected HeaderRecord parseFileHeaderFrame(TelemetryFrame frame) {
		HeaderRecord headerRecord = null;
		String frameId = frame.getFrameDefn().getIdentifier();
		if (frameId.equals("SATFHR")) {
			// The parse result is ignored, and the record is built only if fields 1 and 2 were
			// cached. The cache stays filled until acceptFrame clears it.
			parseFrame(frame);
			SensorValue seq1Value = sensorCache.get(1);
			SensorValue seq2Value = sensorCache.get(2);
			if (seq1Value != null && seq2Value != null) {
				String hdrId = new String(seq1Value.getRawData(), StandardCharsets.UTF_8);
				String hdrValue = new String(seq2Value.getRawData(), StandardCharsets.UTF_8);
				headerRecord = new HeaderRecord(hdrId, hdrValue);
			}
		}
		return headerRecord;
	}
}
