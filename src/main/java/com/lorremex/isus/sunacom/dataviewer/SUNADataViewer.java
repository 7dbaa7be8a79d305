package com.lorremex.isus.sunacom.dataviewer;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.data.DarkFrameConsumer;
import com.lorremex.isus.data.LightFrameConsumer;
import com.lorremex.isus.sunacom.util.SUNAComProperties;
import com.lorremex.isus.sunacom.util.SUNAComUtils;
import com.lorremex.shared.DataFrameReader;
import com.lorremex.shared.DataLogger;
import com.lorremex.shared.StreamDataViewer;
import com.lorremex.shared.dataviewer.AttachedPackage;
import com.lorremex.shared.listener.DarkSpectrumListener;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.listener.LightSpectrumListener;
import com.lorremex.shared.listener.LogFileListener;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.settings.TransferMode;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Glue code for the UI and telemetry listeners.
 */
public class SUNADataViewer extends StreamDataViewer {
    private SortedMap<String,String> chemSpecies;
    private LightSpectrumListener lightListener;
    private DarkSpectrumListener darkListener;
    private TransferMode transferMode;

    private LightFrameConsumer lightFrameConsumer;
    private DarkFrameConsumer darkFrameConsumer;
    private Collection<ParsedFrameConsumer> consumers;

    private SUNAComProperties properties;

    /**
     * Constructs a <code>SUNADataViewer</code> object with the specified
     * objects and properties.
     *
     * @param frameReader  reader for frames from serial port
     * @param instrumentPkg  Current instrument package
     * @param transferMode  Current transfer mode
     * @param chemSpecies  Map of chemical species sensors, key = sensorId and value = sensor name
     * @param acqDataListener  listens for acq data from active instrument
     * @param logFileListener  listens for data logging status from active instrument
     * @param logDataFileHeader  Header for log files
     * @param logLostBytes  Flag indicating if lost bytes should be logged internally
     * @throws SharedCoreException  if an error occurs setting up the viewer
     */
    public SUNADataViewer(DataFrameReader frameReader, InstrumentPackage instrumentPkg,
        TransferMode transferMode, SortedMap<String,String> chemSpecies,
        FrameCountListener acqDataListener, LogFileListener logFileListener, 
        LightSpectrumListener lightListener, DarkSpectrumListener darkListener,
        LogDataFileHeader logDataFileHeader, boolean logLostBytes) throws SharedCoreException {
        // The code below uses telemetryManager and instrument, so the superclass constructor must
        // have made them available by the time it returns.
        super(frameReader, instrumentPkg, acqDataListener, logFileListener);
        
        // Lost-byte logging follows the caller's flag, but checksum verification is always
        // switched on for this viewer.
        telemetryManager.enableLostBytesLogging(logLostBytes);
        telemetryManager.enableVerifyFrameCheckSum(true);
        
        this.transferMode = transferMode;
        this.chemSpecies = chemSpecies;
        this.lightListener = lightListener;
        this.darkListener = darkListener;

        // Light and dark frame definitions are loaded before anything reads lightFrameDefn or
        // darkFrameDefn. setFrameDefinitions is final, so no subclass override can run here during
        // construction.
        setFrameDefinitions(transferMode);

        // Setup the frame consumers that parse the frames for active instrument
        properties = SUNAComProperties.getInstance();
        String uvGroupId = properties.getUvSpectrumGroupId();
        String darkAvgId = properties.getDarkAvgSensorId();
        String humidityId = properties.getHumiditySensorId();
        // Each consumer gets every light or dark definition for the instrument, not only the one
        // for the current transfer mode.
        Collection<TelemetryFrameDefn> lightDefnList = SUNAComUtils.getLightFrameDefinitions(instrument);
        lightFrameConsumer = new LightFrameConsumer(this, instrument, lightDefnList,
            uvGroupId, darkAvgId, humidityId);
        Collection<TelemetryFrameDefn> darkDefnList = SUNAComUtils.getDarkFrameDefinitions(instrument);
        darkFrameConsumer = new DarkFrameConsumer(this, instrument, darkDefnList,
            uvGroupId, darkAvgId);
        
        // The list starts empty and is filled by addConsumer. Consumers added after
        // registerFrameConsumers has run are not registered until it runs again.
        consumers = new ArrayList<ParsedFrameConsumer>();
        
        // Setup up log data file header
        setLogDataFileHeader(logDataFileHeader);
    }

    /**
     * Sets the frame definitions based on the current transfer mode.
     * 
     * @param transferMode  Current transfer mode
     * @throws SharedCoreException  if an error occurs loading the frame defs
     */
    protected final void setFrameDefinitions(TransferMode transferMode)
        throws SharedCoreException {
        
        // Setup the light and dark frame definitions for current the transfer mode
        lightFrameDefn = SUNAComUtils.getLightFrameDefinition(instrument, transferMode);
        darkFrameDefn = SUNAComUtils.getDarkFrameDefinition(instrument, transferMode);
    }

    @Override
    public void setSingleDataLogFile(String baseName, File logDir, boolean timeStamp) {

        ArrayList<TelemetryFrameDefn> frameList = new ArrayList<TelemetryFrameDefn>();

        // Figure out what type of data log files to create
        String fileExtension = ".bin";
        // The .csv extension is used only when both light and dark frames are ASCII. A mixed or
        // all-binary pair is logged as .bin.
        if (lightFrameDefn.getIsAscii() && darkFrameDefn.getIsAscii()) {
            // Only supporting comma delimited ascii for now
            fileExtension = ".csv";
        }

        // Create a multi header data log file for this instrument
        FileDestination logFileDestin = DataLogger.createFileDestination(
            instrument, baseName, "_raw", fileExtension, logDir, timeStamp, false);
        
        // Add light and dark frame to list of defn's in this dest
        frameList.add(lightFrameDefn);
        // All frames share one file in this order: light, dark, then the frames of any attached
        // packages.
        frameList.add(darkFrameDefn);

        // Allow logger to add the attached packages headers if it is to log
        // the attached package data for this logger. The logger remembers this
        // flag so we don't pass it in here. The logger also holds the list of
        // attached packages which are now connected in order we can call it
        // with proper order to get thier headers.
        logger.setupInstrumentPackageHeaders(attachedPackageList);

        // Iterate through any attached packages who's data will be logged and
        // get thier frame definitions and place in same data log file.
        if (logger.isAncillaryDataLogged()) {
            // Attached frames are added only when ancillary data is logged. When they are, every
            // telemetry frame of each package goes into the same file.
            for (AttachedPackage attachedPackage : attachedPackageList) {
                InstrumentPackage instrPackage = attachedPackage.getInstrumentPackage();
    
                attachedPackage.getPackageFile();
                // new frameDefn for attached instruments
                for (TelemetryFrameDefn frameDefn : instrPackage.getTelemetryFrameDefns()) {
                    frameList.add(frameDefn);
                }
            }
        }

        // Add list of frame defs
        logger.addDataLogFile(logFileDestin, frameList);
    }

    @Override
    public void setPerFrameDataLogFiles(String baseName, File logDir, boolean timeStamp) {
        // Each definition gets its own file. Both files use the "_raw" suffix and differ by the
        // name derived from the frame definition.
        FileDestination logFileDestin = DataLogger.createFileDestination(
            lightFrameDefn, baseName, "_raw", logDir, timeStamp, false);
        logger.addDataLogFile(logFileDestin, lightFrameDefn);
        
        logFileDestin = DataLogger.createFileDestination(
            darkFrameDefn, baseName, "_raw", logDir, timeStamp, false);
        logger.addDataLogFile(logFileDestin, darkFrameDefn);
    }

    /**
     * Adds a parsed frame consumer for all installed instruments in the
     * active package.
     * 
     * @param consumer  Consumer to add
     */
    public void addConsumer(ParsedFrameConsumer consumer) {
        // Duplicates are not checked. A consumer added twice is registered twice for every frame.
        consumers.add(consumer);
    }

    /**
     * Returns a tree map which has ancillary running sensors in sequence
     * order (light frame sequence order).  Map index is sensor sequence
     * and map value is the sensor.
     */
    public TreeMap<Integer, Sensor> getAncillarySensorMap() {
        // Keys are sorted in ascending order by light frame sequence. If two sensors share a
        // sequence, the later one replaces the earlier.
        TreeMap<Integer, Sensor> ancilSensorMap = new TreeMap<Integer, Sensor>();
        
        // Build a map of the light frame's attributed for sorting the sensors
        // by sequence.
        Map<String, Sensor> sensorMap = lightFrameDefn.createSensorIDCache();
        
        // Iterate through all sensor id's in the chem species map.  These 
        // are the sensor id's for the ancillary sensor which are installed
        // in this package.  For each sensor id, locate its sequence from the
        // frame and place it into the sorted map indexed by sequence number.
        for (String sensorId : chemSpecies.keySet()) {
            // Every chemSpecies key must exist in the light frame. A missing id returns null, and
            // getSequence then throws NullPointerException.
            Sensor sensor = sensorMap.get(sensorId);
            ancilSensorMap.put(sensor.getSequence(), sensor);
        }
        
        return ancilSensorMap;
    }

    @Override
    protected void registerFrameConsumers() {
        EventLog.instance().debug("In register method","SUNACore");
        boolean register = true;

        // Register the light and dark frame consumers
        if(!transferMode.equals(TransferMode.CONCENTRATION)){
            lightFrameConsumer.register(telemetryManager, register);
            darkFrameConsumer.register(telemetryManager, register);
        }
    
        // Register any primary consumers with all instruments in the package.
        // Each instrument can have multiple log files, or multiple streaming
        // protocols, so we register for each of its frames.
        for (ParsedFrameConsumer consumer : consumers) {
            // Extra consumers are registered for every frame of every instrument in the whole
            // package, not only the active instrument.
            for (Instrument instr : instrumentPkg.getInstruments()) {
                for (TelemetryFrameDefn frame : instr.getFrameDefns()) {
                    telemetryManager.registerFrameConsumer(consumer, instr.getIdentifier(),
                        frame.getIdentifier(), register);
                }
            }
        }
    }

    @Override
    protected void unregisterFrameConsumers() {
        EventLog.instance().debug("In unregister method","SUNACore");
        boolean register = false;

        // Unregister the light and dark frame consumers
        if(!transferMode.equals(TransferMode.CONCENTRATION)){
            lightFrameConsumer.register(telemetryManager, register);
            darkFrameConsumer.register(telemetryManager, register);
        }

        // Unregister any additional consumers
        for (ParsedFrameConsumer consumer : consumers) {
            // This uses the same nesting as registration, so each registration is undone exactly
            // once.
            for (Instrument instr : instrumentPkg.getInstruments()) {
                for (TelemetryFrameDefn frame : instr.getFrameDefns()) {
                    telemetryManager.registerFrameConsumer(consumer, instr.getIdentifier(),
                        frame.getIdentifier(), register);
                }
            }
        }
    }

    /**
     * Sensor values are dropped here. Nothing is forwarded to a listener.
     */
    @Override
    public void pushSensorValue(Sensor sensor, Long humidity) {
    }

    @Override
    public void processLightSpectrumData(TreeMap<Double, Long> spectrum, Long darkAvg) {
        EventLog.instance().debug("Viewer Process Light Group Sensors.","SUNACore");
        // A null listener disables light plotting. darkAvg is not passed on.
        if (lightListener != null) {
            lightListener.plotLightSpectrumPoints(spectrum);
        }
    }

    @Override
    public void processDarkSpectrumData(TreeMap<Double, Long> spectrum) {
        EventLog.instance().debug("Viewer Process Dark Group Sensors.","SUNACore");
        // A null listener disables dark plotting.
        if (darkListener != null) {
            darkListener.plotDarkSpectrumPoints(spectrum);
        }
    }

}
