/*
 * Runs nitrate processing over raw logged data files. Each constructor picks a processor, either
 * temperature/salinity corrected or plain, and wraps it in a frame consumer that shares one
 * dark-measurement service with it. All constructors except the reference-spectrum one also build
 * a processed frame definition and a results handler, and register a processed instrument in the
 * package. processData resets the consumer, streams the file through a file viewer into every
 * registered consumer, and then computes nitrate from the collected light frames. In single-file
 * mode the caller must call initSingleOutputFile before the batch and closeOutputFile after it;
 * otherwise each file opens and closes its own output.
 */
package com.lorremex.isus.processing;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.isus.calibrate.CalibrateBean;
import com.lorremex.isus.util.ISUSException;
import com.lorremex.isus.util.ISUSUtils;
import com.lorremex.isus.util.ProcessedFrameDefinition;
import com.lorremex.shared.data.MeasurementLookupService;
import com.lorremex.shared.data.SimpleMeasurementService;
import com.lorremex.shared.dataviewer.FileFrameReader;
import com.lorremex.shared.listener.FrameCountListener;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;

public class NitrateProcessingAction implements FrameCountListener {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String TIME_FORMAT = "HH:mm:ss.SSS";
    /**
     * Upper wavelength bound for the absorbance spectrum of fresh-water calibrations; in that case
     * it replaces the configured maximum wavelength. Because subMap excludes its upper key, 265.0
     * itself is left out.
     */
    private static final Double FW_MAX_ABS_WLEN = 265.0;
    private static final String FNAME_SUFFIX = "_BATCH";
    private static final String CRLF = "\r\n";
    /**
     * Frame rate handed to setupAcquisition for every ingested file.
     */
    protected static final double FRAME_RATE = 1000.0;
    /**
     * Each constructor adds exactly one entry, the nitrate consumer. ingestFile attaches every
     * entry to each new file viewer.
     */
    private final Collection<ParsedFrameConsumer> consumers = new ArrayList<>();
    protected ProcessedNitrateResultsHandler resultsHandler;
    /**
     * The same instance goes to both the processor and the frame consumer, so dark readings
     * gathered by the consumer are the ones the processor uses.
     */
    private final SimpleMeasurementService darkService = new SimpleMeasurementService("Dark");
    private final NitrateProcessorFrameConsumer nitrateProConsumer;
    private final NitrateProcessingParams processingParams;
    /**
     * Replaced on every ingestFile call; ingestFileAbort acts on whichever viewer was created
     * last.
     */
    protected NitrateFileViewer fileViewer;
    private final InstrumentPackage instrumentPackage;
    private final NitrateProcessor processor;
    private final CalibrateBean calibrateBean;
    protected Instrument instrument;
    /**
     * When true, processData neither opens nor closes output per file, so all files share one
     * output set up by initSingleOutputFile.
     */
    private final boolean isSingleFile;

    /**
     * True only for the two constructors that build a TempSalinityNitrateProcessor. It is passed
     * to createSensorMap and to initWriters, so the processed frame and the output both gain
     * temperature/salinity columns.
     */
    private boolean tempSalinity = false;

     /**
      * Uses the caller's temperature and salinity lookup services and tells the consumer that
      * frames carry no temperature/salinity values.
      */
     public NitrateProcessingAction(NitrateProcessingParams params, InstrumentPackage instrPackage,
                                  CalibrateBean calBean, File outputDir, boolean isSaltWater, boolean isSingleFile,
                                  MeasurementLookupService tempService, MeasurementLookupService salService,
                                  AbsorbanceCalcMethod calcMethod)
            throws SharedCoreException {
        this.processingParams = params;
        this.instrumentPackage = instrPackage;
        this.calibrateBean = calBean;
        this.isSingleFile = isSingleFile;
        tempSalinity = true;
        instrument = ISUSUtils.getNitrateInstrument(instrumentPackage);
        processor = new TempSalinityNitrateProcessor(tempService, salService,
                darkService, calBean, processingParams, calcMethod);
        boolean hasTSInFrame = false;
        boolean hasTimeStamp = ISUSUtils.hasTimeStamp(instrument);
        nitrateProConsumer = new NitrateProcessorFrameConsumer(instrument,
                processor, darkService, this, hasTimeStamp, hasTSInFrame);

        initialize(params,calBean, outputDir, isSaltWater,tempSalinity);
    }

     /**
      * Creates its own temperature and salinity services and tells the consumer that frames do
      * carry temperature/salinity values. Here isSaltWater reaches only initialize, not the
      * processor.
      */
     public NitrateProcessingAction(NitrateProcessingParams params, InstrumentPackage instrPackage,
                                    CalibrateBean calBean, File outputDir, boolean isSaltWater,
                                    boolean isSingleFile, AbsorbanceCalcMethod calcMethod)
            throws SharedCoreException {
        this.processingParams = params;
         this.instrumentPackage = instrPackage;
         this.calibrateBean = calBean;
         this.isSingleFile = isSingleFile;
         tempSalinity = true;
         instrument = ISUSUtils.getNitrateInstrument(instrumentPackage);
         MeasurementLookupService tempService = new SimpleMeasurementService("Temperature");
         MeasurementLookupService salService = new SimpleMeasurementService("Salinity");
         processor = new TempSalinityNitrateProcessor(tempService, salService,
                 darkService, calBean, processingParams, calcMethod);
         boolean hasTimeStamp = ISUSUtils.hasTimeStamp(instrument);
         boolean hasTSInFrame = true;
         nitrateProConsumer = new NitrateProcessorFrameConsumer(instrument,
                 processor, darkService, this, hasTimeStamp, hasTSInFrame);

         initialize(params,calBean, outputDir, isSaltWater, tempSalinity);

    }

    public NitrateProcessingAction(NitrateProcessingParams params, InstrumentPackage instrPackage,
                                   CalibrateBean calBean, File outputDir, boolean isSaltWater,
                                   boolean isSingleFile)
            throws SharedCoreException {
        this.processingParams = params;
        this.instrumentPackage = instrPackage;
        this.calibrateBean = calBean;
        this.isSingleFile = isSingleFile;
        tempSalinity = false;
        instrument = ISUSUtils.getNitrateInstrument(instrumentPackage);
        // The processor takes a fresh-water flag, hence the negation: isSaltWater=true passes
        // false.
        processor = new NitrateProcessor(darkService, calBean, processingParams, !isSaltWater);
        boolean hasTimeStamp = ISUSUtils.hasTimeStamp(instrument);
        boolean hasTSInFrame = false;
        nitrateProConsumer = new NitrateProcessorFrameConsumer(instrument,
                processor, darkService, this, hasTimeStamp, hasTSInFrame);

        initialize(params,calBean, outputDir, isSaltWater, tempSalinity);
    }

    /**
     * Skips initialize: no processed frame definition is built, no processed instrument is added
     * to the package, and the results handler uses its no-argument constructor. Since isSingleFile
     * is false, processData still calls initOutputFile for each file.
     */
    public NitrateProcessingAction(NitrateProcessingParams params, InstrumentPackage instrPackage,
                                   SortedMap<Double, Double> refSpectrum,
                                   SortedMap<Double, Double> no3ExtCoeff, CalibrateBean calBean)
            throws SharedCoreException {
        this.processingParams = params;
        this.instrumentPackage = instrPackage;
        this.calibrateBean = calBean;
        this.isSingleFile = false;
        tempSalinity = false;
        instrument = ISUSUtils.getNitrateInstrument(instrumentPackage);
        processor = new NitrateProcessor(darkService, processingParams, refSpectrum, no3ExtCoeff);
        boolean hasTimeStamp = ISUSUtils.hasTimeStamp(instrument);
        boolean hasTSInFrame = false;
        nitrateProConsumer = new NitrateProcessorFrameConsumer(instrument,
                processor, darkService, this,hasTimeStamp, hasTSInFrame);

        resultsHandler = new ProcessedNitrateResultsHandler();
        nitrateProConsumer.setResultsHandler(resultsHandler);
        consumers.add(nitrateProConsumer);
    }

    /**
     * Builds the output side from the calibration. It must run after nitrateProConsumer is
     * assigned, because it installs the handler on that consumer.
     */
    private void initialize(NitrateProcessingParams params,CalibrateBean calBean, File outputDir,
                            boolean isSaltWater,boolean includeTS) {

        SortedMap <Double,Double> referenceSpectrum = calBean.getBaseReferenceSpectrum() ;

        SortedMap <Double,Double> absSpectrumMap ;
        // subMap keeps keys from minWL inclusive up to the bound exclusive. With MIN_WL 216.5, a
        // fresh-water calibration keeps [216.5, 265.0); a salt-water one with the default 240.0
        // maximum keeps [216.5, 240.0). A minWL above the bound makes subMap throw
        // IllegalArgumentException.
        if (calBean.isFreshWater()) {
            absSpectrumMap = referenceSpectrum
                    .subMap (params.getMinWL(),FW_MAX_ABS_WLEN) ;
        } else {
            absSpectrumMap = referenceSpectrum
                    .subMap(params.getMinWL(),params.getMaxWL());
        }

        // processed frame sensor map
        SortedMap <Integer, Sensor> proSensorMap = ProcessedFrameDefinition
                .createSensorMap(calBean.getColumnHeaders(),isSaltWater,
                                 params.getBaseLineOrder(),includeTS) ;

        // processed frame definition
        String serialNumber = instrument.getSerialNumber() ;
        // The frame definition receives the full reference spectrum, while the results handler
        // below gets only the trimmed absorbance range.
        TelemetryFrameDefn proFrameDefn = ProcessedFrameDefinition
                .createFrameDefinition(serialNumber, referenceSpectrum,
                        proSensorMap) ;

        resultsHandler = new ProcessedNitrateResultsHandler(absSpectrumMap,
                proFrameDefn,instrument,outputDir);

        // The handler is set before the consumer is registered, so any file ingested later already
        // has somewhere to deliver results.
        nitrateProConsumer.setResultsHandler(resultsHandler);
        consumers.add(nitrateProConsumer);

        // processed instrument
        Instrument proInstrument = ProcessedFrameDefinition.createInstrument(proFrameDefn);

        // add processed instrument to instrument package
        instrumentPackage.addInstrument(proInstrument);
    }

    /**
     * Overridable; its result becomes the program line of the ASCII header.
     */
    protected  String getBuildInfo() {
        String version = "SUNACom X.X.X" ;
        return version;
    }

    /**
     * Returns the live collection rather than a copy, so callers can add consumers that ingestFile
     * will then attach.
     */
    public Collection<ParsedFrameConsumer> getConsumers() {
        return consumers;
    }


    public ProcessedNitrateResultsHandler getResultsHandler() {
        return resultsHandler;
    }

    public NitrateProcessorFrameConsumer getNitrateProConsumer() {
        return nitrateProConsumer;
    }
    /**
     * @return the instrumentPackage
     */
    public InstrumentPackage getInstrumentPackage() {
        return instrumentPackage;
    }

    /**
     * Listener is fired when a new set of species absorbance values are
     * calculated
     *
     * @param speciesAbsorbanceListener the listener to notify
     */
    public void setSpeciesAbsorbanceListener(ProcessedNitrateResultsListener speciesAbsorbanceListener) {
        processor.setSpeciesAbsorbanceListener(speciesAbsorbanceListener);
    }

    /**
     * Returns the column headers in the NitrateMatrix 1. BaseLine Offset
     * (column 0) 2. Csubsw/Cinsw (column #) ... N. Concatenated column
     * headers (species, A*species, etc)
     *
     * @return the matrix column headers by column index
     */
    public Map<Integer, String> getMatrixColumns() {
        return processor.getMatrixHeaders();
    }

    /**
     * Inits a output file based on the base data file name
     *
     * @throws ISUSException
     */
    public void initOutputFile(File dataFile) throws ISUSException {

        File[] dataFiles = {dataFile};

        // Keeps the name up to the first dot, so "cast.01.raw" becomes "cast"; a name without a
        // dot is kept whole.
        String fileName = dataFile.getName();
        int dotIndex = fileName.indexOf(".");
        String baseName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
        String fileHeaders = createASCIIFileHeaders(processingParams, calibrateBean, dataFiles);
        resultsHandler.initWriters(baseName, fileHeaders,tempSalinity);
    }

    /**
     * Meant for single-file mode: it is called once before processing the batch. The base name is
     * the instrument identifier plus "_BATCH", and the header lists every file passed in.
     */
    public void initSingleOutputFile(File[] dataFiles) throws ISUSException {

        // generate the base filename based on multiple input datafiles
        String baseName = instrument.getIdentifier() + FNAME_SUFFIX;
        String fileHeaders = createASCIIFileHeaders(processingParams, calibrateBean, dataFiles);
        resultsHandler.initWriters(baseName, fileHeaders,tempSalinity);
    }

    /**
     * Processes the incoming data file. Throws an ISUSException if there is a
     * problem
     *
     * @param dataFile
     */
    public void processData(File dataFile) throws ISUSException {

        // In per-file mode each call gets its own output, named after this data file.
        if (!isSingleFile) {
            initOutputFile(dataFile);
        }
        // clear the dark readings, reset the light pointer
        nitrateProConsumer.reset();

        // ingest light readings
        ingestFile(instrumentPackage, dataFile, true);

        // finally calculate nitrates in the created light readings
        nitrateProConsumer.processLightFrames();

        if (!isSingleFile) {
            closeOutputFile();
        }
    }

    /**
     * Creates the ASCII file headers
     */
    private String createASCIIFileHeaders(NitrateProcessingParams options, CalibrateBean calbean,
                                          File[] dataFiles) {
        // put the header info
        String userName = System.getProperty("user.name");
        // One Date feeds both formats, so the date and the time in the header describe the same
        // instant.
        Date processDate = new Date();
        String date = new SimpleDateFormat(DATE_FORMAT).format(processDate);
        String time = new SimpleDateFormat(TIME_FORMAT).format(processDate);
        String header1 = "Nitrate Processing Program: " + getBuildInfo();
        String header2 = "Nitrate Processing Operator: " + userName;
        String header3 = "Nitrate Processing Time: " + date + " " + time;
        // Calls toString on the baseline order, so a null order set through the params setter
        // throws NullPointerException here.
        String header4 = "Nitrate Processing Options: Wavelength Range: " + options.getMinWL() + "-->" + options.getMaxWL() +
                " Max Absorbance: " + options.getMaxAbsThreshold() +
                " BaseLine Order: " + options.getBaseLineOrder().toString();
        String header5 = "Instrument Cal File Name: " + calbean.getCalFileName();
        StringBuilder sb = new StringBuilder();
        for (File file : dataFiles) {
            // Each name is followed by a space, including the last one.
            sb.append(file.getName()).append(" ");
        }
        String header6 = "Raw Data File Name(s): " + sb.toString();

        // Six header lines, each ending in CRLF whatever the platform's line separator.
        String fileHeaders = header1 + CRLF + header2 + CRLF + header3 + CRLF + header4 + CRLF +
                header5 + CRLF + header6 + CRLF;

        return fileHeaders;
    }
    public void closeOutputFile() {
        getResultsHandler().stopWriters();
    }




    /**
     * Failures are logged, never thrown. If setup fails, the method returns before any frame is
     * read; if acquisition fails, frames consumed so far are kept.
     */
    protected void ingestFile(InstrumentPackage instrumentPkg, File dataFile,
                              boolean timeStamped) {

        boolean enableVerifyChecksum = true;
        try {
            // a logged file begins with its instrument package: reading starts after it
            long headerSize = InstrumentPkgConfig.hasPackageFileHeader(dataFile)
                    ? InstrumentPkgConfig.parsePackageXML(dataFile).length() : 0;
            FileFrameReader frameReader = new FileFrameReader(dataFile, null, null, headerSize);
             fileViewer = new NitrateFileViewer(frameReader,
                    instrumentPkg, this,enableVerifyChecksum);
            fileViewer.setupAcquisition(FRAME_RATE, timeStamped);

        } catch (SharedCoreException scEx) {
            EventLog.instance().error(LogMessage.M6632, "NitrateLib", scEx);
            return;
        }

        // Consumers are attached after setup and before doAcquisition, so they receive every frame
        // of the file.
        for (ParsedFrameConsumer consumer : getConsumers()) {
            fileViewer.addComsumer(consumer);
        }

        try {
            fileViewer.doAcquisition();
        } catch (SharedCoreException scEx) {
            EventLog.instance().error(LogMessage.M6655, "NitrateLib", scEx);
        }
    }
    /**
     * Does nothing if no file has been ingested yet.
     */
    public void ingestFileAbort() {
        if (fileViewer != null) {
            fileViewer.abortAcquisition();
        }
    }
    /**
     * Lost bytes are only logged at debug level and do not affect processing.
     */
    @Override
    public void sourceLostByteCount(String sourceID, long byteCount) {
        EventLog.instance().debug("sourceLostByteCount" + sourceID + ":" + byteCount, "NitrateLib");
    }

    @Override
    public void sourceFrameCount(String sourceID, long frameCount, int frameLength) {
        EventLog.instance().debug("sourceFrameCount" + sourceID + ":" + frameCount, "NitrateLib");
    }

    /**
     * Intentionally empty; processData relies on doAcquisition returning rather than on this
     * callback.
     */
    @Override
    public void acquisitionStopped() {
    }
}
