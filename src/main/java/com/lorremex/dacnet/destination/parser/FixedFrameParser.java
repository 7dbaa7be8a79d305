package com.lorremex.dacnet.destination.parser;

import com.lorremex.dacnet.consumer.RawSensorData;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.dataProc.OPTIC3;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.tam.TelemetryFrame;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;

/**
 * Represents parsing for fixed telemetry frames.
 */
public class FixedFrameParser extends FrameParser {

	/**
	 * Prefixed onto the frame definition identifier to form this parser's id.
	 */
	private static final String ID_PREFIX = "FixedFP_";

	private SortedMap<Integer, Sensor> sensors;
	private FixedSensor checkSumSensor;

	/**
	 * Constructor for the fixed frame parser.
	 * 
	 * @param fixedFrameDefn
	 *            the fixed frame definition for this parser
	 * @param verifyCheckSum
	 *            <code>true</code> ifCheckSum errors should be reported, or
	 *            <code>false</code> if verification is disabled
	 * @param verifyFrameCounter
	 *            <code>true</code> if execution order should be verified, or
	 *            <code>false</code> if verification is disabled
	 * @param applyImmersion
	 *            <code>true</code> if the optic3 immersion factor should be
	 *            applied to the integration time, or <code>false</code> if
	 *            immersion is disabled
	 */
	public FixedFrameParser(FixedFrameDefn fixedFrameDefn, boolean verifyCheckSum, boolean verifyFrameCounter,
			boolean applyImmersion) {
		super(ID_PREFIX + fixedFrameDefn.getIdentifier(), fixedFrameDefn);
		setVerifyCheckSum(verifyCheckSum);
		// Looked up whatever the flag, which the viewers set only after the parsers are made.
		checkSumSensor = fixedFrameDefn.getCheckSumSensor();
		setVerifyFrameCounter(verifyFrameCounter);
		setApplyOpticImmersion(applyImmersion);
		// cache the fixed frame definitions sensor map for subsequent iterations
		sensors = fixedFrameDefn.getSensorSeqenceMap();
	}

	/**
	 * Method to get the CheckSum sensor for this frame.
	 * 
	 * @return the <code>Sensor</code> object that represents the CheckSum
	 *         sensor
	 */
	private FixedSensor getCheckSum() {
		return checkSumSensor;
	}

	/**
	 * Method to get the index for the checkSum Sensor for the frame.
	 * 
	 * @param frameLength
	 *            the length of the frame
	 * @return integer index
	 */
	private int getIndexofCheckSumSensor(int frameLength) {
		int notIncluded = 0;
        // Sums the bytes of the checksum sensor and of every sensor after it. Every sequence
        // number from the checksum sensor up to the last key must exist in the map.
        Integer lastSequence = sensors.lastKey();
        for (int n=(int)checkSumSensor.getSequence(); n<=lastSequence; n++) {
            FixedSensor fixedSensor = (FixedSensor)sensors.get(n);
            notIncluded += fixedSensor.getNumBytes();
        }
        // E.g. a 20-byte frame whose checksum takes 2 bytes, followed by a 1-byte sensor, puts the
        // checksum at offset 20 - 3 = 17.
        return frameLength - notIncluded;
	}

	/**
	 * Method to check for check sum errors in the frame.
	 * 
	 * @return boolean
	 */
	@Override
	protected boolean hasCheckSumError(TelemetryFrame frame) {

		if (verifyCheckSum()) {
			FixedSensor csumSensor = getCheckSum();
			if (csumSensor != null) {
				return hasFrameCheckSumError(frame, csumSensor, getIndexofCheckSumSensor(frame.getFrameLength()),
						csumSensor.getNumBytes());
			}
		}
		return false;
	}

	/**
	 * Parse off the fixed length data packets from the stripped off raw packet.
	 * 
	 * @param frame
	 *            the <code>TelemetryFrame</code> to be parsed.
	 */
	@Override
	public boolean parseFrame(TelemetryFrame frame) {

		int curIndexInFrame = 0;
		byte[] frameBytes = frame.getFrame();

		// The sorted sequence map fixes the byte order, so each sensor's offset is the sum of the
		// sizes of the sensors before it.
		for (Map.Entry<Integer, Sensor> entry : sensors.entrySet()) {
			FixedSensor sensor = (FixedSensor) entry.getValue();
			FitType fitType = sensor.getFitType();

            // If we have an optic3 fit set the integration time coefficient
            if (fitType instanceof OPTIC3) {
                OPTIC3 optic3Fit = (OPTIC3)fitType;
                setIntegrationTimeCoefficient(optic3Fit);
            }

            byte[] data = getSensorData(frameBytes, curIndexInFrame, sensor.getNumBytes());

			RawSensorData sensorData = new RawSensorData(sensor, data);
			// Keyed by sequence, so a later frame overwrites the previous entry for the same
			// sensor.
			sensorCache.put(Integer.valueOf(sensor.getSequence()), sensorData);
			curIndexInFrame += sensor.getNumBytes();
		}
		// Returns true when the cache size differs from the configured sensor count.
		return (getNumberOfSensors() != sensorCache.size());				
	}


	@Override
	protected HeaderRecord parseFileHeaderFrame(TelemetryFrame frame) {
		HeaderRecord headerRecord = null;
		String frameId = frame.getFrameDefn().getIdentifier();

		// Only SATHDR frames produce a header record. Any other frame returns null.
		if (frameId.equals("SATHDR")) {
			parseFrame(frame);
			// Sequence 1 holds the header text.
			SensorValue sensorValue = sensorCache.get(1);
			
			if (null != sensorValue) {
				// split the raw string at the parentheses into header data and identifier
				String data = new String(sensorValue.getRawData(), StandardCharsets.UTF_8);
				String[] values = data.split("\\)");	
		
				// "Label(ID)" becomes ["Label", "ID"], giving identifier "ID" and trimmed data
				// "Label". Text without exactly one "(" before the first ")" falls to the else
				// branch with empty data.
				values = values[0].split("\\(");
				
				if (2 == values.length) {
					headerRecord = new HeaderRecord(values[1], values[0].trim());
				} else {
					headerRecord = new HeaderRecord(values[0], "");
				}
	
			} 
		}

		return headerRecord;
	}
}
