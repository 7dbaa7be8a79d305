/*
 * Gathers parsed frames from a nitrate instrument and computes nitrate from the cached light
 * spectra. For each frame, pushSensorValues resolves a timestamp and, for dark frames, feeds a
 * dark average to the dark lookup service. For light frames it stores the UV spectrum in
 * spectrumCache and the instrument's own nitrate pair in nitrateCache, both under that timestamp,
 * and may pass CTD temperature and salinity to the processor. A later call to processLightFrames
 * walks the spectra in time order, asks the processor for nitrate and absorbance, and hands the
 * results to the results handler. It then clears both caches and the light-frame count for the
 * next file.
 */
package com.lorremex.isus.processing;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.ParsedSensorData;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorGroup;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSLogMessage;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.isus.util.ProcessedFrameDefinition;
import com.lorremex.shared.data.MeasurementLookupService;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.descriptive.moment.Mean;

public class NitrateProcessorFrameConsumer implements ParsedFrameConsumer {
    private static final String CTD_TIME_ID = "CTD_TIME";
    private static final String CTD_SALINITY_ID = "CTD_SAL";
    private static final String CTD_TEMPERATURE_ID = "CTD_TEMP";
    private static final String DARK_AVG_SENSOR_ID = "DARK_AVG";
    private static final int CTD_MISSING_TIME = 0;

    /**
     * One sensor-ID-to-Sensor map per frame definition, built the first time a light frame of that
     * definition arrives and kept for the consumer's lifetime.
     */
    private final Map<TelemetryFrameDefn, Map<String, Sensor>> sensorCache;

    /**
     * Sorted by timestamp, so processLightFrames visits spectra in ascending time; a repeated
     * timestamp replaces the earlier spectrum while totalLightFrames still grows.
     */
    private final ConcurrentNavigableMap<Date, SpectrumContainer> spectrumCache;
    /**
     * Holds the instrument-reported pair {µmol value, mg/L value} under the same timestamp as the
     * spectrum; the mg/L slot stays 0.0 for ISUS frames.
     */
    private final ConcurrentNavigableMap<Date, Double[]> nitrateCache;

    private ProcessedNitrateResultsHandler resultsHandler;

    private final MeasurementLookupService darkService;
    private final NitrateProcessingAction action;
    private final NitrateProcessor processor;
    private final Instrument instrument;
    /**
     * Makes the abort action and its error message happen once per ingest; only reset() clears it.
     */
    private boolean ingestAborted = false;

    private boolean hasTempSalin = false;
    private final boolean hasTimeStamp;
    private final boolean isISUS;
    private final Date startDate;

    /**
     * Light frames pushed since the last processing pass, compared against the processor's
     * processed count to detect frames that yielded no result.
     */
    private long totalLightFrames = 0;
    /**
     * Used only in the debug message of pushSensorValues and never reset.
     */
    private long frameCounter = 0;

    public NitrateProcessorFrameConsumer(Instrument instrument, NitrateProcessor nitrateProcessor,
            MeasurementLookupService darkService, NitrateProcessingAction nitrateAction, boolean hasTimeStamp,
                                         boolean hasTempSalin) throws ISUSException {
        this.instrument = instrument;
        processor = nitrateProcessor;
        this.darkService = darkService;
        action = nitrateAction;
        this.hasTimeStamp = hasTimeStamp;
        this.hasTempSalin = hasTempSalin;
        isISUS = ISUSUtils.isISUS(instrument);

        this.spectrumCache = new ConcurrentSkipListMap<>();
        this.nitrateCache = new ConcurrentSkipListMap<>();
        this.sensorCache = new HashMap<>();

        // Read once here; SUNA timestamps are derived from it when frames carry no time of their
        // own.
        this.startDate = ProcessedFrameDefinition.getStartDate();
    }

    public ProcessedNitrateResultsHandler getResultsHandler() {
        return resultsHandler;
    }

    public void setResultsHandler(ProcessedNitrateResultsHandler resultsHandler) {
        this.resultsHandler = resultsHandler;
    }

    public InstrumentPackage getInstrumentPackage() {
        return instrument.getParent();
    }

    /**
     * Clears the abort flag and the dark and processor state, but leaves the caches and
     * light-frame count untouched.
     */
    public void reset() {
        ingestAborted = false;
        if (darkService != null)
            darkService.reset();
        processor.reset();
    }

    /**
     * Does nothing unless at least one light frame was pushed since the last pass.
     */
    public void processLightFrames() {
        boolean processingError = false;
        // The same factor of 1 is passed for every spectrum in this loop.
        double intFactor = 1;

        if (totalLightFrames > 0) {
            // check for Dark Frames
            if (darkService.isEmpty()) {
                spectrumCache.clear();
                nitrateCache.clear();
                EventLog.instance().error(ISUSLogMessage.M6905, "NitrateLib");
                return;
            }

            for (Map.Entry<Date, SpectrumContainer> entry: spectrumCache.entrySet()) {
                SpectrumContainer uvSensors = entry.getValue();
                Date timeStamp = entry.getKey();

                // calculate nitrate
                try {
                    // The result array is read as nitrate matrix at index 0, absorbance matrix at
                    // index 1 and absorbance RMS error at index 2.
                    Object[] result = processor.calculateNitrate(timeStamp, uvSensors.getSpectrum(), intFactor);

                    RealMatrix nitrateMatrix = (RealMatrix)result[0];
                    // NaN stands in when the processor returns no nitrate matrix; otherwise the
                    // top entry of the first column is used.
                    Double nitrateValue = Double.NaN;
                    if (nitrateMatrix != null)
                    	nitrateValue = nitrateMatrix.getColumn(0)[0];

                    EventLog.instance().debug(ISUSLogMessage.M1000, "NitrateLib", nitrateValue);

                    if (resultsHandler != null) {
                        Double absorbanceRMSe = (Double)result[2];
						if (nitrateMatrix != null) {
						    // Only non-null matrices feed the averaging queues, which are reduced
						    // once by calculateAverageValues after the loop.
						    resultsHandler.updateAverageValueQueues(nitrateMatrix);
						}

						// The temperature/salinity processor's own maps are looked up at the same
						// timestamp, pairing each spectrum with the CTD values recorded for that
						// frame.
						if (processor instanceof TempSalinityNitrateProcessor) {
							TempSalinityNitrateProcessor tsProcessor = (TempSalinityNitrateProcessor)processor;
							resultsHandler.populateProcessedFrame(timeStamp, nitrateMatrix,
									nitrateCache.get(timeStamp),
									(Double) tsProcessor.getTemperatureData().get(timeStamp),
									(Double) tsProcessor.getSalinityData().get(timeStamp),
									absorbanceRMSe, processor.getAbs254(), processor.getAbs350());
						} else {
							resultsHandler.populateProcessedFrame(timeStamp, nitrateMatrix,
									nitrateCache.get(timeStamp), absorbanceRMSe,
									processor.getAbs254(), processor.getAbs350());
						}

						RealMatrix absorbMatrix = (RealMatrix)result[1];

						if (absorbMatrix != null) {
						    // Freshwater processing also passes the processor's absorbance
						    // wavelength set along with the matrix.
						    if (processor.isFreshWater()) {
						        Set<Double> absorbSpectrum = processor.getAbsorbanceSpectrum();
						        resultsHandler.populateAbsorbanceFrame(timeStamp, absorbMatrix,
						                absorbSpectrum, nitrateValue);
						    } else {
						        resultsHandler.populateAbsorbanceFrame(timeStamp, absorbMatrix, nitrateValue);
						    }
						}
                    }
                }
                catch (SharedCoreException scEx) {
                    // unable to calculate this nitrate; log and continue to the
                    // next
                    EventLog.instance().warn(ISUSLogMessage.M1500, "NitrateLib", timeStamp, scEx);
                    // A failing spectrum is only logged and flagged; the loop carries on so later
                    // timestamps still get results.
                    processingError = true;
                }
            }

            if (resultsHandler != null) {
                resultsHandler.calculateAverageValues();
            }

            // Example: 10 light frames pushed but 8 processed (or any exception above) triggers
            // the summary error M1501.
            long totalProcessed = processor.getTotalProcessed();
            Object [] args = {totalProcessed, totalLightFrames};

            EventLog.instance().info(ISUSLogMessage.M1101, "NitrateLib", args);

            if (processingError || (totalProcessed < totalLightFrames)) {
                // problem tagging some of the nitrates;
                // alert the user; otherwise, ignore everything else
                EventLog.instance().error(ISUSLogMessage.M1501, "NitrateLib");
            }
            // reset light frame count for next file
            totalLightFrames = 0;
            // Counters and caches are emptied so the next file starts from nothing.
            processor.resetTotalProcessed();
            spectrumCache.clear();
            nitrateCache.clear();
        }
    }

    /**
     * Requires both CTD temperature and salinity sensors in the frame; if either is missing
     * nothing is recorded. The cast is safe only because the caller checks the processor type
     * first.
     */
    private void addTempSeabirdSalinityValues(Map<String, Sensor> sensorMap,
    		SortedMap<Integer, SensorValue> values, Date timeStamp) {
		// get sensors for temperature and salinity
		Sensor tempSensor = sensorMap.get(CTD_TEMPERATURE_ID);
		Sensor salinSensor = sensorMap.get(CTD_SALINITY_ID);
		if (tempSensor != null && salinSensor != null){
			TempSalinityNitrateProcessor tsProcessor = (TempSalinityNitrateProcessor)processor;
			// read the values by sensor sequence and hand them to the processor
			SensorValue value = values.get(tempSensor.getSequence());
			Double temperature = (Double)value.getValue();
			tsProcessor.addTemperatureMeasurement(timeStamp, temperature);
			value = values.get(salinSensor.getSequence());
			Double salinity = (Double)value.getValue();
			tsProcessor.addSalinityMeasurement(timeStamp, salinity);
		}
    }

    @Override
    public void pushSensorValues(String frameID, SortedMap<Integer, SensorValue> values,
            Date timeStamp) {

        // The pre-increment sits inside the message string, so frameCounter advances on every
        // call.
        EventLog.instance().debug("Entering pushSensorValues Frame " + frameID + ", total count="+ (++frameCounter), "NitrateLib");

        // In freshwater high-nitrate mode, frames whose ID starts with SATSLR are dropped; other
        // frames still pass through below.
        if (processor.isFreshWater() && processor.getParams().getIsHighNitrate() && frameID.startsWith("SATSLR")) {
            if (!ingestAborted) {
                ingestAborted = true;
                action.ingestFileAbort();
                EventLog.instance().error(ISUSLogMessage.M6901,
                        "NitrateLib");
            }
            // will be performing a "successful abort" - no file output
            return;
        }

        // A missing timestamp is filled only for nitrate frames: from the frame's own time fields
        // when present, otherwise from the values offset by startDate.
        if (ISUSUtils.isNitrateFrame(frameID) && timeStamp == null) {
            if (hasTimeStamp) {
                timeStamp = ISUSUtils.getNitrateTime(values);
            }
            else {
                // derive timestamp from the frame values and the start date
                timeStamp = ISUSUtils.getSUNATime(values, startDate);
            }
        }

        TelemetryFrameDefn frameDefn = instrument.getFrameDefn(frameID);

        if (ISUSUtils.isDarkFrame(frameID)) {
            // Dark frames contribute the mean of their UV group counts as the dark value at this
            // timestamp.
            darkService.addMeasurement(timeStamp, this.getDarkAverage(frameDefn, values));
        }

        if (ISUSUtils.isLightFrame(frameID)) {
            // gather light and uv measurements from this frame
            Double uMolValue = 0.0, mgLValue=0.0;

            // Builds the sensor lookup lazily, once per frame definition.
            if (!sensorCache.containsKey(frameDefn)) {
                sensorCache.put(frameDefn, frameDefn.createSensorIDCache());
            }

            // Counted before any lookups, so a light frame that later fails still counts toward
            // the mismatch check in processLightFrames.
            totalLightFrames++;
            Map<String, Sensor> sensorMap = sensorCache.get(frameDefn);

            // ISUS frames carry one nitrate value (NITRATE); other instruments carry NITRATE_UM
            // and NITRATE_MG.
            if (isISUS) { // 1 value included
                Sensor nitrateSensor = sensorMap.get("NITRATE");
                uMolValue = (Double)values.get(nitrateSensor.getSequence()).getValue();
            }
            else { // 2 values included
                Sensor nitrateSensor = sensorMap.get("NITRATE_UM");
                uMolValue = (Double)values.get(nitrateSensor.getSequence()).getValue();
                nitrateSensor = sensorMap.get("NITRATE_MG");
                mgLValue = (Double)values.get(nitrateSensor.getSequence()).getValue();
            }

            SortedMap<Double, Long> spectrumValues = this.getSpectrumValues(frameDefn, values);
            SpectrumContainer spectrum = new SpectrumContainer(spectrumValues);

            Double [] origNO3Values = new Double [] {uMolValue, mgLValue};
            // Stored before the try block, so a frame that fails below keeps its reported nitrate
            // but gets no cached spectrum.
            nitrateCache.put(timeStamp, origNO3Values);

            try
            {

                // dark average, if the frame carries one
                Sensor sensor = sensorMap.get(DARK_AVG_SENSOR_ID);
                // A light frame carrying DARK_AVG also supplies a dark value for its own
                // timestamp.
                if (sensor != null)
                {
                    SensorValue value = values.get(sensor.getSequence());
                    Long darkAvg = (Long)value.getValue();
                    darkService.addMeasurement(timeStamp, darkAvg.doubleValue());
                }

                // An optional integration factor is kept on the spectrum container.
                sensor = sensorMap.get("INT_FACTOR");
                if (sensor != null)
                {
                    SensorValue value = values.get(sensor.getSequence());
                    Long intFactor = (Long)value.getValue();
                    spectrum.setIntFactor(intFactor.doubleValue());
                }

                // Reached only if the dark and integration-factor lookups above did not throw.
                spectrumCache.put(timeStamp, spectrum);

                // add sensors for sub-processing
                if (processor instanceof TempSalinityNitrateProcessor && hasTempSalin)
                {  // check if seabird time has been filled in and if so, then add to processor
                    sensor = sensorMap.get(CTD_TIME_ID);
                    if (sensor != null)
                    {
                        SensorValue value = values.get(sensor.getSequence());
                        Long epochSeconds = (Long) value.getValue();
                        if (epochSeconds > CTD_MISSING_TIME)
                            this.addTempSeabirdSalinityValues(sensorMap, values, timeStamp);
                    }
                }
            }
            catch (Exception genEx)
            {
                // Any failure in this block is logged only at debug level and the frame's spectrum
                // is not cached.
                EventLog.instance().debug("Exception in pushSensorValues", "NitrateLib", genEx);
            }
        }
    }

    private SortedMap<Double, Long> getSpectrumValues(TelemetryFrameDefn frameDefn,
            SortedMap<Integer, SensorValue> values) {
        // Looks up the group literally named "UV", whereas dark frames use the group name from
        // ISUSUtils.getUvGroup().
        return this.getUVSpectrum(frameDefn, "UV", values);
    }

    private Double getDarkAverage(TelemetryFrameDefn frameDefn,
            SortedMap<Integer, SensorValue> values) {
        SortedMap<Double, Long> lightData = this.getUVSpectrum(frameDefn, ISUSUtils.getUvGroup(), values);
        // Example: counts 100, 102 and 104 give 102.0; an empty group gives NaN, as Mean returns
        // with no increments.
        Mean m = new Mean();
        for (Long value: lightData.values()) {
            m.increment(value.doubleValue());
        }
        Double result = (Double) m.getResult();
        EventLog.instance().debug("Dark Average = " + result, "NitrateLib");
        return result;
    }

    /**
     * Builds a wavelength-to-count map ordered by ascending wavelength, where each wavelength is
     * parsed from the sensor identifier. Double counts are truncated, so 1234.9 becomes 1234;
     * other value types are logged and skipped. The DARK_AVG entry is left out, and an identifier
     * that cannot be parsed is logged and ignored.
     */
    private SortedMap<Double, Long> getUVSpectrum(TelemetryFrameDefn frameDefn, String uvGroup,
            SortedMap<Integer, SensorValue> values) {
        SortedMap<Double, Long> lightData = new TreeMap<Double, Long>();

        Map<String, Group> groupMap = frameDefn.getGroupMap();

        /* SensorValues list starts at 1 */
        SensorGroup sensorGroup = (SensorGroup) groupMap.get(uvGroup);
        SortedMap<Integer, Sensor> sensorMap = sensorGroup.getSensorSequenceMap();
        final Set<Integer> seqValues = sensorMap.keySet();

        for (Integer seqValue: seqValues) {
            // The group's sequence keys are one below the keys of the values map, hence the +1.
            ParsedSensorData sensorValue = (ParsedSensorData)values.get(seqValue + 1);

            String id = sensorValue.getIdentifier();
            if (!id.equals(DARK_AVG_SENSOR_ID)) {
                try {
                    Double wl = new Double(id.trim());

                    Object value = sensorValue.getUnfitValue();
                    if (value instanceof Long) {
                        lightData.put(wl, (Long)value);
                    }
                    else if (value instanceof Double) {
                        lightData.put(wl, ((Double) value).longValue());
                    }
                    else {
                        Object [] msgParams = new Object[] {sensorValue.getUnfitValue()};
                        EventLog.instance().warn(ISUSLogMessage.M1511, "NitrateLib", msgParams);
                    }
                }
                catch (Exception genEx) {
                    // ignore the wavelength sensor
                    Object [] msgParams = new Object[] {sensorValue.getIdentifier()};
                    EventLog.instance().warn(ISUSLogMessage.M1510, "NitrateLib", msgParams, genEx);
                }
            }
        }
        return lightData;
    }

    /**
     * Header records and shutdown notices need no handling here.
     */
    @Override
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {}

    @Override
    public void pushShutdownNotification(String frameID, long framesProcessed) {}

    /**
     * Frames rejected by the parser are only logged with their ID at info level; their values are
     * neither cached nor counted.
     */
    @Override
    public void pushCheckSumFrameError(String frameID, byte[] rawFrame,
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
        Object [] args = new Object [1];
        args[0] = frameID;
        EventLog.instance().info(LogMessage.M1530, "NitrateLib", args);
    }

    @Override
    public void pushFrameCounterError(String frameID, boolean counterMissed,
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
        Object [] args = new Object[1];
        args[0] = frameID;
        EventLog.instance().info(LogMessage.M1532, "NitrateLib", args);
    }

    @Override
    public void pushInvalidFrameError(String frameID,
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
        Object [] args = new Object[1];
        args[0] = frameID;
        EventLog.instance().info(LogMessage.M1534, "NitrateLib", args);
    }

    @Override
    public void pushErrorFrameValues(String frameID,
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
        Object [] args = new Object[2];
        args[0] = frameID;
        // The error log also lists the sensors that SharedUtils reports as in error for this
        // frame.
        args[1] = SharedUtils.getErrorSensors(values);
        EventLog.instance().info(LogMessage.M1536, "NitrateLib", args);
    }
}
