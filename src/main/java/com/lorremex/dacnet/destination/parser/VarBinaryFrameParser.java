package com.lorremex.dacnet.destination.parser;

import com.lorremex.dacnet.consumer.RawSensorData;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.dataProc.CheckSumFitType;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.frame.VarBinaryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensor;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.util.EventLog;

import java.util.Map;
import java.util.SortedMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The VarBinaryFrameParser class provides methods and data elements used to
 * parse frames of type VarBinary
 */
public class VarBinaryFrameParser extends FrameParser {

    private static final String ID_PREFIX = "VarBinFP_";
    private final int terminatorLength;
    private final SortedMap<Integer, Sensor> sensors;

    public VarBinaryFrameParser(VarBinaryFrameDefn frameDefn, boolean verifyCheckSum, 
            boolean verifyCounter, boolean applyImmersion) {
        super(ID_PREFIX + frameDefn.getIdentifier(), frameDefn);
        setVerifyCheckSum(verifyCheckSum);
        setVerifyFrameCounter(verifyCounter);
        setApplyOpticImmersion(applyImmersion);
        // Entries are sorted by sequence number, and parseFrame reads them in that order, so
        // sequence order must match byte order in the frame.
        sensors = frameDefn.getSensorSeqenceMap();
        terminatorLength = frameDefn.getTerminator().length;

    }

    /**
     * Check that there is not a check sum error in the frame data
     *
     * @param frame the telemetry frame to check
     * @return true if the frame contains a checksum error, false otherwise
     */
    @Override
    protected boolean hasCheckSumError(TelemetryFrame frame) {
        if (verifyCheckSum()) {
            // The checksum is taken to be the sensor with the highest sequence number. lastKey()
            // throws NoSuchElementException if the map is empty.
            Sensor lastSensor = sensors.get(sensors.lastKey());
            FitType fitType = lastSensor.getFitType();
            if (fitType != null && fitType instanceof CheckSumFitType) {
                FixedSensor csumSensor = (FixedSensor) lastSensor;
                int numBytes = csumSensor.getNumBytes();
                // The checksum sits just before the terminator. For example, a 100-byte frame with
                // a 2-byte checksum and a 2-byte terminator gives index 96.
                int indexInFrame = frame.getFrameLength() - numBytes - terminatorLength;
                return hasFrameCheckSumError(frame, csumSensor, indexInFrame, numBytes);
            }
        }
        return false;
    }

    /**
     * Parses the frameBuf array and creates a list containing the associated
     * sensor data.
     *
     * @param frame the telemetry frame to process
     * @return true if the frame has missing sensors data, false otherwise
     */
    @Override
    public boolean parseFrame(TelemetryFrame frame) {
        byte[] frameBytes = frame.getFrame();
        int curIndexInFrame = 0;
        for (Map.Entry<Integer, Sensor> e : sensors.entrySet()) {
            FixedSensor sensor = (FixedSensor) e.getValue();
            if (sensor instanceof ArraySensor) {
                ArraySensor arraySensor = (ArraySensor) sensor;
                // assume the length is always before the array...
                int refSequence = arraySensor.getArrayLengthSequenceNumber();
                // The length sensor must have a lower sequence number than the array, so it is
                // already cached by this point in the same pass.
                SensorValue rawData = sensorCache.get(refSequence);
                SensorValue rawValue = DataConverter.convertDataType(rawData);
                // If the length has an error, the array is skipped. The offset is not advanced and
                // no cache entry is added, so the return value reports missing data.
                if (!rawValue.getErrorType().hasError()) {
                    Long length = (Long) rawValue.getValue();
                    int nDataPoints = length.intValue();
                    int nBytes = sensor.getNumBytes();
                    // For example, 10 points of 4 bytes each is 40 bytes.
                    int arrayLength = nDataPoints * nBytes;
                    // subarray clamps the end to the frame length, so a short frame yields fewer
                    // bytes than arrayLength. The logged length shows the actual count.
                    byte[] data = ArrayUtils.subarray(frameBytes,
                            curIndexInFrame, arrayLength + curIndexInFrame);
                    EventLog.instance().trace(sensor.getSensorId() + "(" + data.length + ")",
                            "DataAcquisition");
                    curIndexInFrame += arrayLength;
                    RawSensorData sensorData = new RawSensorData(sensor, data);
                    sensorCache.put(sensor.getSequence(), sensorData);
                }
            } else {
                byte[] data = getSensorData(frameBytes, curIndexInFrame,
                        sensor.getNumBytes());
                RawSensorData sensorData = new RawSensorData(sensor, data);
                sensorCache.put(sensor.getSequence(), sensorData);
                curIndexInFrame += sensor.getNumBytes();
            }
        }
        /*
         * Check that we have captured a value for each sensor in the cache.
         */
        return getNumberOfSensors() != sensorCache.size();
    }
    
    /**
     * Extracts and parses the data contained in a frame 
     * header.
     * 
     * @param frame the frame to examine
     * @return not applicable for this frame type (error message logged)
     */
    @Override
    protected HeaderRecord parseFileHeaderFrame(TelemetryFrame frame) {
        EventLog.instance().debug("Found variabe binary frame header.. Error", 
                "DataAcquisition");
        // Callers get no HeaderRecord for this frame type.
        return null;
    }

}
