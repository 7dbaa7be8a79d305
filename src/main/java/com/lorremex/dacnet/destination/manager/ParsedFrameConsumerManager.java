package com.lorremex.dacnet.destination.manager;

import com.lorremex.dacnet.consumer.FitSensorData;
import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorErrorType;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.consumer.VirtualSensorData;
import com.lorremex.dacnet.dataProc.CheckSumFitType;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.dataProc.OpticFitType;
import com.lorremex.dacnet.dataProc.ValidDataFitType;
import com.lorremex.dacnet.derivation.Derivation;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.destination.parser.VarAsciiFrameParser;
import com.lorremex.dacnet.instPkg.frame.FixedFrameDefn;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarAsciiFrameDefn;
import com.lorremex.dacnet.instPkg.frame.VarBinaryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorVariable;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensor;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.util.DacnetException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@code ParsedFrameConsumerManager} is used to handle the {@code ParsedFrameConsumer}s
 * registered to a particular frame type defined in the {@code TelemetryFrameDefn}. This handles
 * sending the data to the registered {@code ParsedFrameConsumer} as well as fitting sensors
 * and caching their values.
 */
public class ParsedFrameConsumerManager {
    /**
     * Frame definition used to determine the consumer frame type
     */
    private TelemetryFrameDefn frameDefn;
    /**
     * Frame type
     */
    private String frameID;
    /**
     * List of registered consumers
     */
    private Map<String, ConcurrentLinkedQueue<ParsedFrameConsumer>> frameTable;
    /**
     * Sorted map of all sensor values
     */
    private SortedMap<Integer, SensorValue> sensorValues;
    /**
     * Telemetry frame
     */
    private TelemetryFrame frame;
    /**
     * Flag for applying immersion
     */
    private boolean applyOpticImmersion = true;
    /**
     * Total number of virtual sensors
     */
    private int totalVirtualSensors;
    /**
     * Total real sensors
     */
    private int totalRealSensors;


    /**
     * Parameterized constructor for {@code ParsedFrameConsumerManager} initializes fit data
     * @param frameDefn Frame definition indicating frame type
     */
    public ParsedFrameConsumerManager(TelemetryFrameDefn frameDefn){
        // frameDefn is kept so checksum sensors can be fitted later. Totals are read once, so
        // later changes to the definition's sensor maps are not reflected in hasAllSensorValues.
        this.frameDefn = frameDefn;
        frameID = frameDefn.getIdentifier();
        
        //init fitted data
        totalRealSensors = frameDefn.getSensorSeqenceMap().size();
        totalVirtualSensors = frameDefn.getVirtualSensorSeqenceMap().size();
        frameTable = new ConcurrentHashMap<>();
        sensorValues = new TreeMap<>();
    }

    /**
     * Notify the registered parsed frame consumers about the shutdown event.
     * @param frameID frame type associated with the consumers
     * @param framesProcessed number of frames processed
     */
    public void notifyParsedFrameConsumers(String frameID, long framesProcessed){
		// Lookup uses the argument, not the field. Registration only ever stores a queue under
		// this manager's own frameID, so any other id finds no queue and nobody is notified.
		ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList = frameTable.get(frameID); 

        if (consumerList != null) { 
			for (ParsedFrameConsumer frameConsumer : consumerList) {
				frameConsumer.pushShutdownNotification(frameID, framesProcessed);
			}
		}
		
	}

    /**
     * Sets the {@link ParsedFrameConsumerManager#applyOpticImmersion} flag.
     * @param applyImmersion true - if immersion should be applied to Optic sensors, false otherwise
     */
    public void setApplyOpticImmersion(boolean applyImmersion){
        applyOpticImmersion = applyImmersion;
    }

    /**
     * Gets all sensor values
     * @return sorted map of the sensor values
     */
    public Map<Integer, SensorValue> getSensorValues() {
        // Returns the live cached map, not a snapshot. pushFrameSensorValues empties it.
        return sensorValues;
    }

    /**
     * Sets the {@link ParsedFrameConsumerManager#frame}
     * @param frame telemetry frame associated with the sensor values
     */
    public void setFrame(TelemetryFrame frame) {
        this.frame = frame;
    }

    /**
     * Resets all fit data {@link ParsedFrameConsumerManager#sensorValues}
     */
    private void clearValues() {
        sensorValues.clear();
    }

    /**
     * Checks for all sensors(real and virtual)
     * @return true if all sensor values are available/calculated, false otherwise
     */
    public boolean hasAllSensorValues() {
        // Values are keyed by sequence, so re-caching a sensor replaces its entry rather than
        // adding to the count. A virtual sensor whose derivation failed leaves this false.
        return sensorValues.size() == totalRealSensors + totalVirtualSensors;
    }

    /**
     * Calculates the checksum for a given {@link CheckSumFitType} and {@link TelemetryFrame}
     * @param frame telemetry frame associated with the checksum
     * @param fitType checksum fit type used to calculate the checksum
     * @param rawValue raw value used in the calculation
     * @param dataLength index of the checksum in the frame
     * @return the checksum of a frame
     * @throws Exception due to calculation failure
     */
    private Long calculateCheckSum(TelemetryFrame frame, CheckSumFitType fitType, Object rawValue, int dataLength) throws Exception {
        Long checkSum = fitType.calculate(rawValue, frame.getHeader(), frame.getFrame(), dataLength);
        return checkSum;
    }

    /**
     * Calculates the checksum for a given frame definition, frame and sensor
     * @param frameDefn frame definition used to determine the frame type
     * @param frame telemetry frame associated with the checksum
     * @param sensor sensor definition with a {@link CheckSumFitType} used in determining the checksum
     * @param rawValue raw data
     * @return checksum of a frame
     * @throws Exception if checksum calculation fails
     */
    public Long calculateCheckSum(TelemetryFrameDefn frameDefn, TelemetryFrame frame, 
            Sensor sensor, Object rawValue) throws Exception {

        Long fitData = null;
        // Throws ClassCastException if the sensor's fit is not a checksum fit.
        CheckSumFitType fitType = (CheckSumFitType) sensor.getFitType();
        
        // Frame definitions of any other kind fall through, and null is returned.
        if (frameDefn instanceof FixedFrameDefn) {
            
            FixedSensor csumSensor = (FixedSensor) sensor;
            // For fixed frames, the checksum covers the bytes before the checksum sensor. For
            // example, a 20-byte frame whose checksum (2 bytes) is followed by one 2-byte sensor
            // gives 20 - 4 = 16.
            int dataLength = getLength(frameDefn, frame.getFrameLength(), csumSensor);
            fitData = calculateCheckSum(frame, fitType, rawValue, dataLength);
            
        } else if (frameDefn instanceof VarAsciiFrameDefn) {
                
            VarAsciiSensor csumSensor = (VarAsciiSensor) sensor;
            // Variable ASCII frames have no fixed offsets, so the checksum position is found by
            // scanning the raw frame.
            int dataLength = VarAsciiFrameParser.getCheckSumIndexInFrame(csumSensor, frame.getFrame());
            fitData = calculateCheckSum(frame, fitType, rawValue, dataLength);
            
        } else if (frameDefn instanceof VarBinaryFrameDefn) {
            
            FixedSensor csumSensor = (FixedSensor) sensor;
            VarBinaryFrameDefn varBinframe = (VarBinaryFrameDefn) frameDefn;
            // Assumes the checksum sits directly before the terminator. For example, a 30-byte
            // frame with a 2-byte checksum and a 2-byte terminator gives 26.
            int dataLength = frame.getFrameLength() - csumSensor.getNumBytes() 
                    - varBinframe.getTerminator().length;
            fitData = calculateCheckSum(frame, fitType, rawValue, dataLength);
            
        }

        return fitData;
    }

    /**
     * Gets the length of the frame without the checksum sensor and the sensors following it
     * @param frameDefn frame definition associated with the frame
     * @param length total length of the frame with checksum
     * @param csumSensor checksum sensor
     * @return length of frame without checksum
     */
    private int getLength(TelemetryFrameDefn frameDefn, int length, FixedSensor csumSensor) {
        SortedMap<Integer, Sensor> sensors = frameDefn.getSensorSeqenceMap();
        int notIncluded = 0;
        // Every sequence from the checksum sensor to the last one must be present and be a
        // FixedSensor. A gap makes get return null and the sum fails.
        int lastSequence = sensors.lastKey();
        
        for(int sequence = csumSensor.getSequence(); sequence <= lastSequence; sequence++ ){
            FixedSensor fixedSensor = (FixedSensor) sensors.get(sequence);
            notIncluded += fixedSensor.getNumBytes();
        }
        
        // Subtracts the checksum sensor and all sensors after it from the total frame length.
        return (length - notIncluded);
    }

    /**
     * Applies the fit type of a sensor to its raw data
     * @param sensor sensor the raw data belongs to
     * @param fitType fit type of the sensor
     * @param rawData raw sensor data
     * @return fitted data
     * @throws Exception if the fit fails
     */
    private Object calibrateRawData(Sensor sensor, FitType fitType, Object rawData) throws Exception {
        Object fitData = null;
        if(fitType instanceof CheckSumFitType){
            // Uses the frame field, so setFrame must be called for the current frame before its
            // checksum sensor is fitted.
            fitData = calculateCheckSum(frameDefn, frame, sensor, rawData);
        } else if(fitType instanceof ValidDataFitType){
            //Valid data fits store the result of the validity check
            ValidDataFitType validFitType = (ValidDataFitType)fitType;
            // The stored fit value is the validity result, not a calibrated number.
            fitData = validFitType.isValid(rawData);
        } else if ( fitType instanceof OpticFitType ){
            //need to handle applying immersion correction an optic sensor, 
            //the flag tells the fit to apply the correction
            OpticFitType opticFitType = (OpticFitType) fitType;
            // The immersion flag defaults to true until setApplyOpticImmersion changes it.
            fitData = opticFitType.calibrate(rawData, applyOpticImmersion);
        }
        else {
            fitData = fitType.calibrate(rawData);
        }
        
        return fitData;
    }
   
    /**
     * Pushes a checksum error to the registered consumers
     * @param frameID frame type associated with the consumer
     * @param rawFrame raw faulty frame
     * @param values corrupted sensor values
     * @param timeStamp time frame was processed
     */
    public void pushCheckSumFrameError(String frameID, byte[] rawFrame, 
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
		ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList = frameTable.get(frameID);
        
        if (consumerList != null){
            for (ParsedFrameConsumer frameConsumer : consumerList) {
                frameConsumer.pushCheckSumFrameError(frameID, rawFrame, values, timeStamp);
            }
        }
	}

    /**
     * Pushes an error to the registered consumers
     * @param frameID frame type associated with the consumer
     * @param values corrupted sensor values
     * @param timeStamp time frame was processed
     */
    public void pushErrorFrameValues(String frameID, 
            SortedMap<Integer, SensorValue> values, Date timeStamp) {

        ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList = frameTable.get(frameID);

        if (consumerList != null){
            for (ParsedFrameConsumer frameConsumer : consumerList) {
                frameConsumer.pushErrorFrameValues(frameID, values, timeStamp);
            }
        }
    }

    /**
     * Pushes a frame counter error to the registered consumers
     * @param frameID frame type associated with the consumer
     * @param counterMissed signifies if counter was missing or invalid
     * @param values corrupted sensor values
     * @param timeStamp time frame was processed
     */
    public void pushFrameCounterError(String frameID, boolean counterMissed, 
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
        ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList = frameTable.get(frameID);

        if (consumerList != null){
            for (ParsedFrameConsumer frameConsumer : consumerList) {
                frameConsumer.pushFrameCounterError(frameID, counterMissed, values, timeStamp);
            }
        }
    }

    /**
     * Pushes a invalid frame error to the registered consumers
     * @param frameID frame type associated with the consumer
     * @param values corrupted sensor values
     * @param timeStamp time frame was processed
     */
    public void pushInvalidFrameError(String frameID, 
            SortedMap<Integer, SensorValue> values, Date timeStamp){
        ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList = frameTable.get(frameID);

        if (consumerList != null){
            for (ParsedFrameConsumer frameConsumer : consumerList) {
                frameConsumer.pushInvalidFrameError(frameID, values, timeStamp);
            }
        }
    }

    /**
     * Checks if manager contains a {@link ParsedFrameConsumer}
     * @return true if manager has consumers
     */
    public boolean hasFrameConsumer(){
        boolean hasConsumer = frameTable.containsKey(frameID);
        return hasConsumer;
    }

    /**
     * Calculates the value of a virtual sensor from its derivation and caches it.
     * @param sensor virtual sensor to calculate
     * @param fitValues fitted values of the variables used in the derivation
     */
    public void processFrameVirtualSensor(VirtualSensor sensor, Map<String, Double> fitValues){
        try {
            Derivation derivation = sensor.getDerivation();
            Double value = derivation.calculateValue(fitValues);
            SensorValue sensorValue = new VirtualSensorData(sensor, value);
            sensorValues.put(sensor.getSequence(), sensorValue);
        } catch (DacnetException ex) {
            // On a derivation failure nothing is cached for this sensor, so hasAllSensorValues
            // stays false for the frame.
            Logger.getLogger(ParsedFrameConsumerManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * For virtual sensors, the individual values must be plugged into the derivation
     * in order to get the resulting value.
     * @param virtSensor virtual sensor whose variables are looked up
     * @param sensorMap sensors by identifier
     * @return cached values of the variables by sensor identifier
     */
    public HashMap<String, Double> getVariableValues(VirtualSensor virtSensor, 
            Map<String, Sensor> sensorMap){

        HashMap<String, Double> sensorValuesMap = new HashMap<>();
        // Every variable's sensor must be in sensorMap and already have a cached value. Otherwise
        // a NullPointerException follows, so real sensors must be fitted and cached first.
        Map<String, SensorVariable> variables = virtSensor.getBaseDerivation().getSensorVariables();

        for(SensorVariable variable : variables.values()){
            //Search for the matching id
            Sensor sensor = sensorMap.get(variable.getSensorID());

            SensorValue sensorValue = sensorValues.get(sensor.getSequence());

            Object fitValue = sensorValue.getValue();
            Double varValue;

            // Only Long and Double fit values are accepted. Any other type, such as a validity
            // result, fails the Double cast.
            if(fitValue instanceof Long){
                varValue = ((Long)fitValue).doubleValue();
            } else {
                varValue = (Double)fitValue;
            }

            // Keyed by the sensor's own id, which is the name the derivation looks values up by.
            sensorValuesMap.put(sensor.getSensorId(), varValue);

        }

        return sensorValuesMap;
    }

    /**
     * The last step after being sent to the manager is to push the sensor data
     * to any attached frame consumers.
     * Consumers are registered to frames, but not to sensors directly.
     * If you need sensor specific data, this will have to be handled outside the
     * consumer.
     *
     * No frame consumers? Data lost, the cached values are cleared either way.
     *
     */
    public void pushFrameSensorValues() {
        // Consumers are looked up under this manager's own frameID.
        ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList = frameTable.get(frameID);

        if (consumerList != null){
            // The frame must have been set, but only when consumers are registered. With none,
            // frame is never touched.
            Date timeStamp = frame.getTimeStamp();
            for (ParsedFrameConsumer frameConsumer : consumerList) {
                    // Consumers receive this map object itself, which clearValues empties as soon
                    // as they all return. Anything kept past the call must be copied.
                    frameConsumer.pushSensorValues(frameID, sensorValues, timeStamp);
            }
        }

        // Runs whether or not anyone consumed the values, so the next frame starts from an empty
        // cache.
        clearValues();
    }

    /**
     * Forwards the header record of a file to all consumers registered for the frame.
     * @param headerRecord information on opening a text file
     */
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {
        ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList = frameTable.get(frameID);

        if (consumerList != null){
            for (ParsedFrameConsumer frameConsumer : consumerList) {
                frameConsumer.pushFileHeaderRecord(headerRecord);
            }
        }
    }

    /**
     * Registers a {@link ParsedFrameConsumer} with the current frame type.
     * @param consumer parsed frame consumer associated with the current frame type
     */
    public final synchronized void registerFrameConsumer(ParsedFrameConsumer consumer){
        ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList;
        // Registering the same consumer twice queues it twice, and it then receives every push
        // twice.
        if(frameTable.containsKey(frameID)){
            //Exists, add to list
            consumerList = frameTable.get(frameID);
            consumerList.add(consumer);
        } else {
            //Go ahead and make new list
            consumerList = new ConcurrentLinkedQueue<>();
            consumerList.add(consumer);
            // Push methods iterate these queues without taking this lock. A concurrent queue lets
            // them tolerate registration and removal during iteration.
            frameTable.put(frameID, consumerList);
        }
    }

    /**
     * Removes a {@link ParsedFrameConsumer} from the current frame type.
     * @param consumer consumer to unregister
     */
    public final synchronized void unregisterFrameConsumer(ParsedFrameConsumer consumer){
        if(frameTable.containsKey(frameID)){
            ConcurrentLinkedQueue<ParsedFrameConsumer> consumerList;
            consumerList = frameTable.get(frameID);
            // Removes a single occurrence of a consumer registered more than once.
            consumerList.remove(consumer);
            // Dropping the empty queue keeps hasFrameConsumer, which only tests for the key, true
            // only while a consumer remains.
            if(consumerList.isEmpty()){
                //Removes from map, make memory eligible for collection
                frameTable.remove(frameID);
            }
        }
    }

    /**
     * Applies a {@link FitType} to a sensor value to generate fit data of a sensor
     * @param sensorValue raw sensor value
     * @return fitted sensor data, or the given value if the sensor has no fit
     */
    public SensorValue fitSensor(SensorValue sensorValue){
        // Without a fit, the same SensorValue instance is returned unchanged.
        SensorValue result = sensorValue;
        Sensor sensor = sensorValue.getSensor();
        
        if(sensor.getBaseFitType() != null){
            // if the sensor has no fit, the raw value is the fit value, we're done
            FitType fitType = sensor.getFitType();
            
            try {
                //Fit the raw value
                Object fitData = calibrateRawData(sensor, fitType, sensorValue.getValue());
                result = new FitSensorData(sensorValue, fitData);
            } catch (Exception genEx) {
                // Any failure in fitting, including a wrong cast for the fit type, is turned into
                // a FIT_ERROR value rather than thrown. The raw value is kept inside the wrapper.
                result = new FitSensorData(sensorValue, SensorErrorType.FIT_ERROR);
            }
        }
        
        return result;
    }

    /**
     * Store the fitted data into memory after it is calculated.
     *
     * @param fitData the SensorValue with the fitted data
     */
    public void cacheFitSensor(SensorValue fitData) {
        // Keyed by sequence, so fitting the same sensor again overwrites its earlier value within
        // a frame.
        sensorValues.put(fitData.getSensor().getSequence(), fitData);
    }
}
