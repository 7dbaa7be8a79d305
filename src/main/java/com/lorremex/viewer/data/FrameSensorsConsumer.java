/*
 * Receives parsed sensor values for one instrument's frames and forwards them, with that
 * instrument, to a DataAcquisition. Every kind of frame error report is logged at debug level and
 * then routed to the acquisition's error handler. register subscribes the consumer for each frame
 * definition under the fixed instrument's identifier. Separately it keeps two maps keyed by frame
 * identifier: frame definitions looked up from the instrument, and per-frame counters in
 * FrameStatistics. addFrameStatistics must be called for an identifier before any increment or get
 * for it. Both maps are plain HashMaps with no locking.
 */
package com.lorremex.viewer.data;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.viewer.DataAcquisition;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.SortedMap;

/**
 * Not thread safe!
 *
 */
public class FrameSensorsConsumer implements ParsedFrameConsumer {

    private DataAcquisition acquisition;
    private Instrument instrument;
    /**
     * getFrameDefns returns this map itself, so callers share it and can change it.
     */
    private HashMap<String, TelemetryFrameDefn> frameDefnMap;
    private HashMap<String, FrameStatistics> frameStatsMap;

    public FrameSensorsConsumer(DataAcquisition acquisition,
                                Instrument instrument) {
        this.acquisition = acquisition;
        this.instrument = instrument;
        this.frameDefnMap = new HashMap<String, TelemetryFrameDefn>();
        this.frameStatsMap = new HashMap<String, FrameStatistics>();
    }

    public HashMap<String, TelemetryFrameDefn> getFrameDefns() {
        return frameDefnMap;
    }

    public void addFrameDefn(String frameId) {
        TelemetryFrameDefn frameDefn = instrument.getFrameDefn(frameId);
        // Adding an identifier a second time replaces its earlier entry.
        this.frameDefnMap.put(frameId, frameDefn);
    }

    public void clearFrameDefns() {
        this.frameDefnMap.clear();
    }

    public void addFrameStatistics(String frameId){
        // Calling this again for the same identifier replaces its counters with a new
        // FrameStatistics object.
        this.frameStatsMap.put(frameId, new FrameStatistics());
    }

    public void incrementTotalFrameCount(String frameID){
        // There is no null check here: an identifier never passed to addFrameStatistics gives
        // null, and the next line throws NullPointerException. The same holds for each counter
        // accessor below.
        FrameStatistics statistics = frameStatsMap.get(frameID);
        statistics.incrementTotalCount();
    }

    public long getTotalFrameCount(String frameID){
        FrameStatistics statistics = frameStatsMap.get(frameID);
        return statistics.getTotalCount();
    }

    public void incrementTotalFrameSamples(String frameID){
        FrameStatistics statistics = frameStatsMap.get(frameID);
        statistics.incrementTotalSamples();
    }

    public long getTotalFrameSamples(String frameID){
        FrameStatistics statistics = frameStatsMap.get(frameID);
        return statistics.getTotalSamples();
    }

    public void incrementTotalFrameErrors(String frameID){
        FrameStatistics statistics = frameStatsMap.get(frameID);
        statistics.incrementTotalErrors();
    }

    public long getTotalFrameErrors(String frameID){
        FrameStatistics statistics = frameStatsMap.get(frameID);
        return statistics.getTotalErrors();
    }

    public void register(TelemetryManager telemMan, Collection<TelemetryFrameDefn> frameList,boolean register) {
        for (TelemetryFrameDefn frameDefn : frameList) {
            // The instrument identifier always comes from this consumer's own instrument, not from
            // each definition's parent. The register flag is passed through, so it either
            // subscribes or unsubscribes.
            telemMan.registerFrameConsumer(this, instrument.getIdentifier(), frameDefn.getIdentifier(), register);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#getInstrumentPackage()
     */

    public InstrumentPackage getInstrumentPackage() {
        return instrument.getParent();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#pushSensorValues(java.lang.String,
     *      java.util.SortedMap, java.util.Date)
     */

    public void pushSensorValues(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // The values arrive keyed by integer in sorted order. They are passed on together with the
        // instrument so the acquisition knows their source.
        this.acquisition.processFrameSensorData(instrument, frameID, values, timeStamp);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#pushInvalidFrameError(java.lang.String,
     *      java.util.SortedMap, java.util.Date)
     */

    public void pushInvalidFrameError(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        EventLog.instance().debug("Error in frame.", "DataConvert");
        // The frame's values and timestamp are dropped; only the instrument and frame identifier
        // reach the acquisition.
        this.acquisition.processFrameErrorCondition(instrument, frameID);
    }

    public void pushErrorFrameValues(String frameID, SortedMap<Integer, SensorValue> values, Date timeStamp) {
        EventLog.instance().debug("Error in frame.", "DataConvert");
        this.acquisition.processFrameErrorCondition(instrument, frameID);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.lorremex.dacnet.consumer.ParsedFrameConsumer#pushShutdownNotification(java.lang.String,
     *      long)
     */

    public void pushShutdownNotification(String frameID, long framesProcessed) {
        // do nothing
    }

    public void pushCheckSumFrameError(String frameID, byte[] rawFrame,
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // A checksum failure is handled the same as any other frame error, and the raw frame bytes
        // are not used.
        EventLog.instance().debug("Error in frame.", "DataConvert");
        this.acquisition.processFrameErrorCondition(instrument, frameID);        
    }

    public void pushFrameCounterError(String frameID, boolean counterMissed,
            SortedMap<Integer, SensorValue> values, Date timeStamp) {
        // The handling is the same whether or not the counter was missed.
        EventLog.instance().debug("Error in frame.", "DataConvert");
        this.acquisition.processFrameErrorCondition(instrument, frameID);        
    }

        /*
     * (non-Javadoc)
     *
     * @see
     * com.lorremex.dacnet.consumer.ParsedFrameConsumer#pushFileHeaderRecord
     * (com.lorremex.dacnet.destination.header.HeaderRecord)
     */
    @Override
    public void pushFileHeaderRecord(HeaderRecord headerRecord) {
    }
}
