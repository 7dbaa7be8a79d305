package com.lorremex.viewer;

import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.StreamDestination;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.source.FileSource;
import com.lorremex.dacnet.source.TelemetrySource;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.viewer.data.FrameSensorsConsumer;
import com.lorremex.viewer.listener.FrameCountListener;
import com.lorremex.viewer.util.LogMessage;
import com.lorremex.viewer.util.ViewerException;

import java.io.File;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.SortedMap;

/**
 * The main purpose of this viewer is to provide a generic starting
 * point for basic data-viewer front-ends. The primary intention being
 * that usually this class will be extended in sub-classes and
 * extended in order to provide customized viewing data elements. This
 * viewer uses a file data source to read from and a science package
 * to process the raw-data.
 */
public class FileDataViewer extends DataAcquisition {

    // Destination identifiers
    private static final String FILE_DESTIN_ID = "DataViewerFile";
    /**
     * These identifiers name the two destinations this viewer registers with the telemetry
     * manager.
     */
    private static final String STREAM_DESTIN_ID = "DataViewerStream";

    private static final String RAW_LOG_EXT = ".raw";

    private final InstrumentPackage instrumentPkg;
    /**
     * The map is keyed by instrument identifier, with one consumer per instrument in the package.
     */
    private final HashMap<String, FrameSensorsConsumer> frameConsumers;

    private final FrameCountListener acqDataListener;

    private StreamDestination consoleDestin;
    private FileDestination logFileDestin;
    private FileSource fileSource;
    private File dataFile;

    private boolean enableCheckSum;
    private boolean enableFrameCount;  
    private boolean enableApplyImmersion;  
    private boolean enableTimeStampCheck;
    private boolean isLogging;

    /**
     * This running discard total is reset at each startAcquisition.
     */
    private long totalBytesDiscarded;
    /**
     * This class only stores and returns the two sampling limits. Their defaults are 0 and 1.
     */
    private long frameSamplesMaximum = 0;
    private int frameSubsampleRate = 1;

    /**
     * Constructor for the generic class FileDataViewer. Note: this
     * class extends the abstract class DataAcquisition and provides
     * implementation for the abstract method and event listeners
     * defined on that base-class.
     */
    public FileDataViewer(File aDataFile,
                          InstrumentPackage aScienPkg,
                          boolean isEnableTimeStamp,
                          OutputStream consoleStream,
                          FrameCountListener dataListener) throws ViewerException {
        // The super constructor creates the telemetry manager with this object as its listener
        // before any field below is assigned.
        super();

        // Assign class up-front incase sub-class constructor
        // overrides call-backs
        dataFile = aDataFile;
        instrumentPkg = aScienPkg;
        acqDataListener = dataListener;
        enableTimeStampCheck = isEnableTimeStamp;
        consoleDestin = new StreamDestination(STREAM_DESTIN_ID, consoleStream);

        // Create map and default consumers in the event sub-class
        // intends to omit
        frameConsumers = new HashMap<>();

        // If two instruments share an identifier, the later consumer replaces the earlier one in
        // the map, and only it receives the frames added afterwards.
        Collection<Instrument> instruments = aScienPkg.getInstruments();
        for (Instrument instrument : instruments) {

            String instIdent = instrument.getIdentifier();
            FrameSensorsConsumer frameConsumer = new FrameSensorsConsumer(this, instrument);
            frameConsumers.put(instIdent, frameConsumer);

            Collection<TelemetryFrameDefn> frameDefns = instrument.getFrameDefns();
            for (TelemetryFrameDefn frameDefn : frameDefns) {
                String frameIdent = frameDefn.getIdentifier();
                addConsumerFrameDefn(instIdent, frameIdent);
                addConsumerFrameStatistics(instIdent, frameIdent);
            }
        }
    }

    public FileDataViewer(File aDataFile,
                          InstrumentPackage aScienPkg,
                          OutputStream consoleStream,
                          FrameCountListener dataListener) throws ViewerException {

        // This constructor always enables the time-stamp check.
        this(aDataFile, aScienPkg, true, consoleStream, dataListener);
    }

    public File getDataFile() {
        return dataFile;
    }

    public long getFrameSamplesMaximum() {
        return frameSamplesMaximum;
    }

    /**
     * The int rate is widened to long here.
     */
    public long getFrameSubsampleRate() {
        return frameSubsampleRate;
    }

    public void setFrameSamplingLimits(long maxSamples, int subsampleRate) {
        frameSamplesMaximum = maxSamples;
        frameSubsampleRate = subsampleRate;
    }

    /**
     * Retrieve the consumer created for data views/analysis.
     */
    protected HashMap<String, FrameSensorsConsumer> getFrameConsumers() {
        return frameConsumers;
    }

    /**
     * This re-adds every frame definition after clearConsumerFrames. Statistics entries are not
     * re-added.
     */
    protected void addConsumerAllFrames() {

        Collection<Instrument> instruments = instrumentPkg.getInstruments();
        for (Instrument instrument : instruments) {

            Collection<TelemetryFrameDefn> frames = instrument.getFrameDefns();
            for (TelemetryFrameDefn frame : frames) {
                addConsumerFrameDefn(instrument.getIdentifier(), frame.getIdentifier());
            }
        }
    }

    // By default the consumer is setup with EVERY data frame defined
    // for it's instrument. Adds the identified frame definition to
    // the consumer of the identified instrument.
    protected final void addConsumerFrameDefn(String instIdent, String frameIdent) {

        // instIdent must be a key of frameConsumers, because an unknown identifier makes get
        // return null and the next call throws NullPointerException. The same rule holds for every
        // per-instrument counter method below.
        FrameSensorsConsumer consumer = frameConsumers.get(instIdent);
        consumer.addFrameDefn(frameIdent);
    }

    /**
     * This only empties each consumer's frame list. The consumers themselves stay in the map, so
     * registering afterwards passes empty frame lists.
     */
    protected void clearConsumerFrames() {

        for (FrameSensorsConsumer consumer : frameConsumers.values()) {
            consumer.clearFrameDefns();
        }
    }

    protected final void addConsumerFrameStatistics(String instIdent, String frameIdent) {

        FrameSensorsConsumer consumer = frameConsumers.get(instIdent);
        consumer.addFrameStatistics(frameIdent);
    }

    protected void incrementTotalFrameCount(String instIdent, String frameIdent) {

        FrameSensorsConsumer consumer = frameConsumers.get(instIdent);
        consumer.incrementTotalFrameCount(frameIdent);
    }

    public long getTotalFrameCount(String instIdent, String frameIdent) {

        FrameSensorsConsumer consumer = frameConsumers.get(instIdent);
        return consumer.getTotalFrameCount(frameIdent);
    }

    protected void incrementTotalFrameSamples(String instIdent, String frameIdent) {

        FrameSensorsConsumer consumer = frameConsumers.get(instIdent);
        consumer.incrementTotalFrameSamples(frameIdent);
    }

    public long getTotalFrameSamples(String instIdent, String frameIdent) {

        FrameSensorsConsumer consumer = frameConsumers.get(instIdent);
        return consumer.getTotalFrameSamples(frameIdent);
    }

    private void incrementTotalFrameErrors(String instIdent, String frameIdent) {

        FrameSensorsConsumer consumer = frameConsumers.get(instIdent);
        consumer.incrementTotalFrameErrors(frameIdent);
    }

    public long getTotalFrameErrors(String instIdent, String frameIdent) {

        FrameSensorsConsumer consumer = frameConsumers.get(instIdent);
        return consumer.getTotalFrameErrors(frameIdent);
    }

    /**
     * Configure the raw-data log file destination. No time-stamps
     * are added to the logged data.
     */
    public void setDataLogFile(String logPrefix, String logPath, boolean isAppend) {

        String fileSuffix = RAW_LOG_EXT;
        // Raw log files carry no added time-stamps, so the logged bytes match the source data.
        boolean addTimeStamps = false;

        // Append the instrument serial number so that this log file
        // differentiates between other log files in the folder
        Instrument instrument = instrumentPkg.getInstrument(instrumentPkg.getIdentifier());
        String number = instrument.getSerialNumber();
        // An empty serial number leaves the prefix unchanged. For example, prefix "log" and serial
        // "42" give "log-42".
        if (number.length() > 0) {
            logPrefix += ("-" + number);
        }
        logFileDestin = new FileDestination(FILE_DESTIN_ID, logPrefix, fileSuffix,
                                            logPath, isAppend, addTimeStamps);
    }

    public boolean isApplyImmersionEnabled() {
        return enableApplyImmersion;
    }

    public void enableApplyImmersion(boolean isEnable) {
        enableApplyImmersion = isEnable;
    }

    public boolean isCheckSumVerificationEnabled() {
        return enableCheckSum;
    }

    public void enableCheckSumVerification(boolean isEnable) {
        enableCheckSum = isEnable;
    }

    public void enableFrameCountVerification(boolean isEnable) {
        enableFrameCount = isEnable;
    }

    /**
     * Each consumer is registered with the frame definitions it holds at this moment. Later
     * additions need a new registration.
     */
    protected void registerFrameSensorsConsumer() {

        boolean isRegister = true;
        for (FrameSensorsConsumer consumer : frameConsumers.values()) {

            Collection<TelemetryFrameDefn> frameList = consumer.getFrameDefns().values();
            consumer.register(telemetryManager, frameList, isRegister);
        }
    }

    protected void unregisterFrameSensorsConsumer() {

        boolean isRegister = false;
        for (FrameSensorsConsumer consumer : frameConsumers.values()) {

            Collection<TelemetryFrameDefn> frameList = consumer.getFrameDefns().values();
            consumer.register(telemetryManager, frameList, isRegister);
        }
    }

    /**
     * FrameSensorsConsumer instance of this class method.
     */
    @Override
    public void processFrameSensorData(Instrument instrument,
                                       String frameIdent,
                                       SortedMap<Integer, SensorValue> sensorValues,
                                       Date timeStamp) {

        // Only successfully decoded frames are counted here, while frame errors are counted
        // separately.
        incrementTotalFrameCount(instrument.getIdentifier(), frameIdent);
    }

    /**
     * FrameSensorsConsumer instance of this class method.
     */
    @Override
    public void processFrameErrorCondition(Instrument instrument,
                                           String frameIdent) {

        incrementTotalFrameErrors(instrument.getIdentifier(), frameIdent);
    }

    /**
     * To be called by all sub-class views when they are ready to
     * acquire data. The sub-class data viewer can be running in
     * either interactive or batch-mode, but eventually this method
     * will pull all of the data from the raw-data file.
     */
    public void acquireDataFrames(double frameRate, boolean isLoop)
                                               throws Exception {
        // The package must be set up before consumers are registered, and consumers must be
        // registered before start, so that frames from the beginning of the file reach them.
        Object fileEnd = setupAcquisition(frameRate, isLoop);
        registerFrameSensorsConsumer();
        try {
            // The thread blocks until the file source notifies its wait object. An interrupt also
            // ends the wait, and acquisition is stopped in both cases.
            synchronized (fileEnd) {
                // started under the lock, so an end of file at once cannot notify before the wait
                startAcquisition();
                fileEnd.wait();
            }
        } catch (InterruptedException exAbort) {
            /* Ignore this exception as it is expected behaviour */
        }
        stopAcquisition();
    }

    protected Object setupAcquisition(double frameRate, boolean isLoop) throws DacnetException {
        // A new source is made for every acquisition. With isLoop set, the source re-reads the
        // file instead of ending. A logged file begins with its instrument package: reading starts
        // after it.
        long headerSize = InstrumentPkgConfig.hasPackageFileHeader(dataFile)
                ? InstrumentPkgConfig.parsePackageXML(dataFile).length() : 0;
        fileSource = new FileSource(dataFile, isLoop, headerSize);
        fileSource.setTimeStamped(enableTimeStampCheck);
        // The wait object is taken before the source starts, so a notify at end of file cannot be
        // missed by a later lookup.
        Object fileEnd = fileSource.getWaitObject();
        fileSource.setFrameRate(frameRate);
        setup(instrumentPkg, fileSource);
        // The verification and immersion flags are only copied at setup, so changing them
        // mid-acquisition has no effect until the next run.
        telemetryManager.enableVerifyFrameCheckSum(enableCheckSum);
        telemetryManager.enableVerifyFrameCounter(enableFrameCount);
        telemetryManager.enableApplyOpticImmersion(enableApplyImmersion);
        return fileEnd;
    }

    protected void startAcquisition() throws ViewerException {

        boolean isEnable = true;
        // The total is reset and zero is reported, so the listener, or a sub-class override,
        // starts each run from zero.
        totalBytesDiscarded = 0;
        sourceLostByteCount(fileSource, 0); // Report the reset discarded total
        start(instrumentPkg);
        // Console logging is enabled only after acquisition has started.
        telemetryManager.enableTelemLogging(consoleDestin, isEnable);
    }

    protected void stopAcquisition() {
        stop(instrumentPkg);
        // Queued frames are drained before shutDown, so consumers and destinations receive every
        // frame already read.
        telemetryManager.waitForDispatchQueue();
        EventLog.instance().trace("Returned from waitForDispatchQueue", "DataConvert");
        // The manager is shut down after every acquisition.
        telemetryManager.shutDown();
    }
    
    public boolean isLogging() {
        return isLogging;
    }

    /**
     * Start logging data to the configured log file and return the
     * log file name.
     */
    public String startLoggingData() throws ViewerException {

        boolean isEnable = true;
        Calendar cal = Calendar.getInstance();
        Date curTime = cal.getTime();
        try {
            // setDataLogFile must have been called first, because logFileDestin is otherwise null.
            // The current time is passed as the log start time.
            telemetryManager.openTelemDestin(logFileDestin, curTime);

        } catch (DacnetException dacEx) {
            throw new ViewerException(LogMessage.M6634, dacEx);
        }
        // The logging flag is set only after the destination has opened successfully.
        isLogging = true;
        telemetryManager.enableTelemLogging(logFileDestin, isEnable);
        return logFileDestin.getFileName();
    }

    /**
     * Stop logging data and close the configured log file.
     */
    public void stopLoggingData() throws ViewerException {

        boolean isEnable = false;

        // Logging is disabled before the destination is closed, so no frame is sent to a closed
        // file.
        telemetryManager.enableTelemLogging(logFileDestin, isEnable);
        try {
            telemetryManager.closeTelemDestin(logFileDestin);

        } catch (DacnetException dacEx) {
            throw new ViewerException(LogMessage.M6635, dacEx);
        }
        isLogging = false;
    }

    // ===================================================================
    // FRONTENDLISTENER METHODS OVERRIDDEN FROM BASE-CLASS DATA ACQUISITION
    // ===================================================================

    @Override
    public void sourceFrameCount(TelemetrySource telemSource,
                                 long frameCount,
                                 int frameSize) {

        if (acqDataListener != null) {
            acqDataListener.sourceFrameCount(telemSource.getIdentifier(),
                                             frameCount, frameSize);
        }
    }

    @Override
    public void sourceLostByteCount(TelemetrySource telemSource,
                                    int bytesDiscarded) {

        // The listener receives the cumulative total, not the increment. For example, reports of
        // 10 and then 5 reach it as 10 and then 15.
        totalBytesDiscarded += bytesDiscarded;
        if (acqDataListener != null) {
            acqDataListener.sourceLostByteCount(telemSource.getIdentifier(),
                                                totalBytesDiscarded);
        }
    }

    @Override
    public void acquireStopped(InstrumentPackage scienPkg, long duration) {
        if (acqDataListener != null) {
            // Only the data file is passed on. The duration is not forwarded.
            acqDataListener.acquisitionStopped(dataFile);
        }
    }
}
