package com.lorremex.viewer;

import com.lorremex.dacnet.consumer.ArraySensorData;
import com.lorremex.dacnet.consumer.ParsedSensorData;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.consumer.VirtualSensorData;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.fitType.DateTimeFit;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.timestamp.BinaryTimeStamp;
import com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampDefn;
import com.lorremex.dacnet.instPkg.jaxbConfig.InstrumentBuilder;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.convert.ConversionParameters;
import com.lorremex.shared.convert.FieldDelimiter;
import com.lorremex.shared.convert.FloatingPointFormat;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.viewer.data.FrameSensorsConsumer;
import com.lorremex.viewer.listener.FrameCountListener;
import com.lorremex.viewer.util.LogMessage;
import com.lorremex.viewer.util.ViewerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;

/**
 * Converts raw telemetry frames into delimited text. Output is either one file per instrument for
 * each raw file, or one file per frame. Extra header rows, time stamp columns, subsampling and a
 * sample maximum are optional. A writer is opened on the first frame for each instrument-frame key
 * and closed when acquisition stops.
 */
public class FileDataConverter extends FileDataViewer {

    private static final String UTF8_CHARSET = "UTF-8";
    private static final String CSV_EXT = ".csv";
    private static final String TSV_EXT = ".tsv";
    private static final String HEADER_LABEL = "Header";
    private static final String SATHDR_HEADER = "SATHDR";
    private static final int SATHDR_LENGTH = 128;
    private static final String DATE_ID = "DATE";
    private static final String TIME_ID = "TIME";
    private static final String DEFAULT_DELIMITER = "\t";
    private static final String DATETAG_PATTERN = "yyyy-DDD";
    private static final String TIMETAG_PATTERN = "HH:mm:ss.SSS";
    private static final String DATETAG_LABEL = "DATETAG";
    private static final String TIMETAG_LABEL = "TIMETAG2";
    private static final String INDEX_LABEL = "Index";
    private static final String FDEFN_LABEL = "FrameDefn";
    private static final String INSPKG_LABEL = "InsPkgFile";
    private static final String RAWLOG_LABEL = "RawLogFile";
    private static final String FITTED_LABEL = "Fitted";
    private static final String IMMERS_LABEL = "Immersed";
    private static final String HEXFMT_LABEL = "Hex";
    private static final String CHKSUM_LABEL = "CheckSum";
    private static final String TS_PRO_LABEL = "TimeTags";
    private static final String TS_FMT_LABEL = "F-TimeTags";
    private static final String YES_VALUE = "YES";
    private static final String NO_VALUE = "NO";
    private static final String ERROR_PREFIX = "Error ";
    private static final double MAX_CONVERT_RATE = 1000.0;
    private Map<TelemetryFrameDefn,Collection<Sensor>> selectedSensorsMap;
    private Map<String,FrameSensorsConsumer> frameConsumers;
    private Map<String,PrintWriter> printWriterMap;
    private Map<String,File> outputFileMap;
    private SimpleDateFormat datetagFormat;
    private SimpleDateFormat timetagFormat;
    private SimpleDateFormat dateSensorFormat;
    private SimpleDateFormat timeSensorFormat;
    private DecimalFormat decHourFormat;
    private String fieldDelimiter;
    private String sensorFloatFormat;
    private String sensorLongFormat;
    private boolean enableFitted = true;
    private boolean enableHexFormat = false;
    private boolean enableTimeStamp = false;
    private boolean enableStampFormat = false;
    private boolean enableExtraHeader = false;
    private boolean enablePerFrame = false;
    private boolean suppressStrings = false;
    private boolean includeErrorFrames = true;
    private boolean enableTimeSensorFormat = false;
    private boolean isFirst;

    /**
     * Creates a Raw Data File Converter based on conversion parameters,
     * individual frame sensors and one output file per converted raw data file.
     * 
     * @param inputFile Raw data file with instrument telemetry frames
     * @param instrumentPkg Lorremex Instrument Package
     * @param parameters Conversion parameters for output control
     * @param listener Listener for monitoring and controlling conversion
     * @param selectedSensors Map of telemetry frame sensors for conversion
     *
     * @throws ViewerException if failed to create a Raw Data File Converter
     *
     */
    public FileDataConverter(File inputFile, InstrumentPackage instrumentPkg,
        Map<TelemetryFrameDefn,Collection<Sensor>> selectedSensors,
        ConversionParameters parameters, FrameCountListener listener)
        throws ViewerException {

        // No output stream is passed, so converted data goes only to the per-file writers created
        // at conversion time.
        this(inputFile, instrumentPkg, parameters.getFieldDelimiter(),
            parameters.getEnableExtraHeaderInfo(),
            parameters.getEnableFitted(),
            parameters.getEnableApplyImmersion(),
            parameters.getEnableOutputTimeStamp(),
            parameters.getEnableFormatTimeStamp(),
            parameters.getEnableErrorFrames(),
            parameters.getEnableSingleFile(),
            parameters.getEnableFrameCounter(),
            parameters.getEnableCheckSum(),
            parameters.getEnableTimeStampCheck(),
            null, listener);

        // These settings are applied after chaining, because the chained constructors set their
        // defaults first.
        setFloatNumberFormat(parameters.getFloatFormat(),
            parameters.getFloatPrecision());
        enableUnfittedHexFormat(parameters.getEnableHexFormat());
        enableSuppressStrings(parameters.getEnableSuppressStrings());
        enableTimeSensorFormatting(parameters.getEnableTimeSensorFormat());
        dateSensorFormat = parameters.getDateSensorFormat();
        timeSensorFormat = parameters.getTimeSensorFormat();
        // This must be set after the chained constructor, which resets it to null. A non-null map
        // restricts header and data output to the selected sensors.
        selectedSensorsMap = selectedSensors;

        // Now setup the new frames to be converted with the selected sensors

        Set<TelemetryFrameDefn> frameDefnSet = selectedSensorsMap.keySet();

        for (TelemetryFrameDefn frameDefn : frameDefnSet) {
            Collection<Sensor> sensorList = selectedSensorsMap.get(frameDefn);
            // Frames with no selected sensors are not added, so they get no consumer and no output
            // file.
            if (!sensorList.isEmpty()) {
                addConvertFrame(frameDefn);
            }
        }
    }

    /**
     * Creates a Raw Data File Converter based on conversion parameters and
     * one output file for multiple frames within a converted raw data file per
     * instrument.
     *
     * @param inputFile Raw data file with instrument telemetry frames
     * @param instrumentPkg Lorremex Instrument Package
     * @param fieldDelimiter Field delimiter for Comma Separated Values file
     * @param enableExtraHeader Enable output of extra header information
     * @param enableFitted Enable fitted output of sensor values
     * @param enableImmersion Enable applying immersion for fitted output
     * @param enableTimeStamp Enable output of time stamp information
     * @param enableStampFormat Enable formatting of time stamp information
     * @param listener Listener for monitoring and controlling conversion
     *
     * @throws ViewerException if failed to create a Raw Data File Converter
     *
     */
    public FileDataConverter(File inputFile, InstrumentPackage instrumentPkg,
        FieldDelimiter fieldDelimiter, boolean enableExtraHeader,
        boolean enableFitted, boolean enableImmersion,
        boolean enableTimeStamp, boolean enableStampFormat,
        boolean enableErrorFrames, boolean enablePerFrame,
        boolean enableFrameCount, boolean enableCheckSum,
        boolean enableTimeStampCheck, OutputStream outputStream,
        FrameCountListener acqDataListener) throws ViewerException {

        this(inputFile, instrumentPkg, enableTimeStampCheck,
                outputStream, acqDataListener);

        setFieldDelimiter(fieldDelimiter.getDelimiter());
        enableExtraHeaderInformation(enableExtraHeader);
        enableFittedValues(enableFitted);
        super.enableApplyImmersion(enableImmersion);
        enableTimeStampProcessing(enableTimeStamp);
        enableTimeStampFormatting(enableStampFormat);
        setIncludeErrorFrames(enableErrorFrames);
        super.enableFrameCountVerification(enableFrameCount);
        super.enableCheckSumVerification(enableCheckSum);
        // With no selection map, all usable sensors of each converted frame are written.
        selectedSensorsMap = null;
        this.enablePerFrame = enablePerFrame;
    } 

    /**
     * Create a Raw Data File Converter which reads the inputFile on request
     * to process data frames for the instruments and frames defined in
     * the InstrumentPackage.
     *
     * <p> The frame and sensor data is processed and written to an output
     * file per raw data file or on a per frame basis. Each sensor value is
     * output in the order of the frame sensor sequence.</p>
     *
     * <p> The Fitted data values are written to the Output File only if
     * fitted values are enabled. If Fitted values are not enabled then the
     * unfitted values are written to the Output File and field formats
     * are limited.</p>
     *
     * @param inputFile Raw data file with instrument telemetry frames
     * @param instrumentPkg Lorremex Instrument Package
     * @param enableTimeStampCheck Enable checking of frame time stamps
     * @param outputStream Output Stream or null for no output of data
     * @param acqDataListener Acquisition Event Data Listener
     *
     * @throws ViewerException if failed to create a Raw Data File Converter
     *
     */
    public FileDataConverter(File inputFile, InstrumentPackage instrumentPkg,
        boolean enableTimeStampCheck, OutputStream outputStream,
        FrameCountListener acqDataListener) throws ViewerException {

        super(inputFile, instrumentPkg, enableTimeStampCheck, 
            outputStream, acqDataListener);

        datetagFormat = new SimpleDateFormat(DATETAG_PATTERN);
        timetagFormat = new SimpleDateFormat(TIMETAG_PATTERN);
        decHourFormat = new DecimalFormat();
        decHourFormat.setMinimumFractionDigits(4);
        decHourFormat.setMaximumFractionDigits(4);

        // Defaults until a setter runs: "%f" gives six decimal places, and the delimiter is a tab.
        sensorFloatFormat = "%f";
        sensorLongFormat = "%d";
        fieldDelimiter = DEFAULT_DELIMITER;
        printWriterMap = new HashMap<String,PrintWriter>();
        outputFileMap = new HashMap<String,File>();

        selectedSensorsMap = null;
        // The converter starts with no frames selected; frames must be added before conversion.
        super.clearConsumerFrames();
    } 

    /**
     * Set the format and precision for floating point conversions. If the
     * floating point format parameter is larger than the default double
     * format (%f) then the generated output text file may be larger but
     * may allow better resolution of values for further processing.
     *
     * <p> The default floating point format precision (decimals) is six (6).
     * When the specified precision is a negative value then the conversion
     * will use the precision required to represent the value instead of a
     * default precision value that is not dependent on the data value.</p>
     *
     * @param fpFormat Lorremex floating point representation
     * @param precision Conversion precision or negative value
     */
    public final void setFloatNumberFormat(FloatingPointFormat fpFormat, 
        int precision) {
        char formatCode = fpFormat.getCodeLetter();
        // A negative precision leaves the precision to Formatter's default for the code letter,
        // six digits for f and e. With code letter e and precision 3 the format is "%.3e", so
        // 1234.5 prints as "1.235e+03".
        if (precision < 0) {
            sensorFloatFormat = "%" + formatCode;
        } else {
            sensorFloatFormat = "%." + precision + formatCode;
        }
        // Integer values always use plain decimal here; hex output is chosen separately in
        // getSensorFieldValue.
        sensorLongFormat = "%d";
    }

    /**
     * Set the field delimiter (tab or comma) for output file format.
     *
     * <p> The Comma Separated Value files use the delimiter for output to
     * a Comma Separated Values (CSV) file. A Tab Separated Values (TSV) file
     * uses by the deimiter for output.</p>
     *
     * @param delimiter String for field delimiter
     */
    public final void setFieldDelimiter(String delimiter) {
        fieldDelimiter = delimiter;
    }

    /**
     * Get the field delimiter (tab or comma) for output file format.
     *
     * @return String for field delimiter
     */
    public String getFieldDelimiter() {
        return fieldDelimiter;
    }

    /**
     * Enables the suppression of String sensor outputs. If suppression
     * is enabled then all String sensor outputs will be excluded from
     * the converted outout Comma Separated Values file.
     *
     * @param suppressStrings True to suppress String sensor outputs
     */
    public final void enableSuppressStrings(boolean suppressStrings) {
        this.suppressStrings = suppressStrings;
    }

    /**
     * Enables formatting of fitted Date and Time sensor values with the
     * date and time sensor formats of the conversion parameters.
     *
     * @param timeFormatting True to enable formatting of Date and Time Sensors
     */
    public final void enableTimeSensorFormatting(boolean timeFormatting) {
        enableTimeSensorFormat = timeFormatting;
    }

    /**
     * Setup to include (true) or exclude (false) frames with detected
     * sensor errors in the converted output file.
     *
     * @param includeErrorFrames True to include frames with sensor errors
     */
    public final void setIncludeErrorFrames(boolean includeErrorFrames) {
        this.includeErrorFrames = includeErrorFrames;
    }

    /**
     * Clear all frame sensors from convert list.
     */
    public void clearConvertFrames() {
        super.clearConsumerFrames();
    }

    /**
     * Add all frame sensors to convert list.
     */
    public void addConvertAllFrames() {
        super.addConsumerAllFrames();
    }

    /**
     * Add a telemetry frame definition to Sensors to Convert list.
     *
     * @param frameDefn Telemetry frame definition with sensors
     */
    public final void addConvertFrame(TelemetryFrameDefn frameDefn) {
        Instrument instrument = frameDefn.getParent();
        super.addConsumerFrameDefn(instrument.getIdentifier(), 
                           frameDefn.getIdentifier());
    }

    /**
     * Add a frame definition to include in Convert sensors list.
     *
     * @param instrumentId Instrument identifier with frame
     * @param frameId Frame identifier for converted sensors 
     */
    public void addConvertFrame(String instrumentId, String frameId) {
        super.addConsumerFrameDefn(instrumentId, frameId);
    }

    /**
     * Check if extra header information is to be output to files.
     *
     * @return extra header information enable status
     */
    public boolean isExtraHeaderInformationEnabled() {
        return enableExtraHeader;
    }

    /**
     * Enables output of extra header information in converted files.
     *
     * @param enableExtraHeader true to enable the extra header output
     */
    public final void enableExtraHeaderInformation(boolean enableExtraHeader) {
        this.enableExtraHeader = enableExtraHeader;
    }

    /**
     * Enables the fitted values to be output for applicable sensors.
     *
     * @param fitValues true to enable fitted sensor values
     */
    public final void enableFittedValues(boolean fitValues) {
        enableFitted = fitValues;
    }

    /**
     * Enables the processing of time stamps for the frame if enabled.
     *
     * @param processStamps true to enable processing of stamps
     */
    public final void enableTimeStampProcessing(boolean processStamps) {
        enableTimeStamp = processStamps;
    }

    /**
     * Enables formatting of time stamp records.
     *
     * @param enableStampFormat true to enable formatting of stamps
     */
    public final void enableTimeStampFormatting(boolean enableStampFormat) {
        this.enableStampFormat = enableStampFormat;
    }

    /**
     * Enables formatting of unfit hexadecimal values.
     *
     * @param enableHexFormat true to enable formatting of unfit hex values
     */
    public final void enableUnfittedHexFormat(boolean enableHexFormat) {
        this.enableHexFormat = enableHexFormat;
    }

    /**
     * Delete any output files for frame data by deleting all with matching
     * raw log file name and Comma Separated Values file extension.
     * 
     * @param fieldDelimiter Field delimiter for Comma Separated Values file
     * @param dataFolder Raw data file folder path for output frame files
     */
    public void deletePerRawFileOutputFiles(FieldDelimiter fieldDelimiter, 
        File dataFolder) {

        // Delete any existing files for same raw log file and extension
        String rawFName = removeFileExtension(getDataFile());
        String fnameExt = CSV_EXT;
        // A tab delimiter picks .tsv; any other delimiter picks .csv.
        if (fieldDelimiter.equals(FieldDelimiter.TAB)) {
            fnameExt = TSV_EXT;
        }

        // Now setup the frames to be converted with the selected sensors
        Set<TelemetryFrameDefn> frameDefnSet = selectedSensorsMap.keySet();

        for (TelemetryFrameDefn frameDefn : frameDefnSet) {
            Collection<Sensor> sensorList = selectedSensorsMap.get(frameDefn);
            if (!sensorList.isEmpty()) {
                Instrument instrument = frameDefn.getParent();
                // Names follow createPerRawFileOutputFiles, "<raw base>-<instrument id><ext>". A
                // raw file "run7.raw" with instrument "A1" and a tab delimiter gives
                // "run7-A1.tsv", shared by all frames of that instrument.
                File outputFile = 
                    setupPerRawFileOutputFile(dataFolder, 
                    rawFName + "-" + instrument.getIdentifier(), fnameExt);
                if (outputFile.exists()) {
                    // The result of the delete is not checked.
                    outputFile.delete();
                }
            }
        }
    }

    /**
     * Delete any per frame output files for a telemetry frame definition.
     *
     * @param frameDefn Telemetry frame definition with sensors
     * @param fileExtension Extension according to field delimiter
     * @param dataFolder Raw data file folder path for output frame files
     */
    private static void deleteSinglePerFrameOutputFiles(
        TelemetryFrameDefn frameDefn, String fileExtension,
        File dataFolder) {

        // Delete any existing files for same concatenated intrument and frame
        // identifiers and file extension 
        Instrument instrument = frameDefn.getParent();
        // Uses the same naming as createPerFrameOutputFiles, "<instrument id>-<frame id><ext>".
        String baseFName = instrument.getIdentifier() +
            "-" + frameDefn.getIdentifier();
        File outputFile = 
            setupPerFrameOutputFile(dataFolder, baseFName,
            fileExtension);
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * Delete all per frame output files for selected sensors in the map.
     *
     * <p> The selected sensors map parameter should contain the list of
     * frame definitions with sensors that were selected for the per frame
     * conversion of raw data file. Each file for a frame and instrument
     * will be deleted if found.</p>
     *
     * @param selectedSensors Map of frame definitions and sensors to convert
     * @param fieldDelimiter Field delimiter for Comma Separated Values file
     * @param outputFolder Raw data file folder path for output frame files
     */
    public static void deleteSinglePerFrameOutputFiles(
        Map<TelemetryFrameDefn,Collection<Sensor>> selectedSensors,
        FieldDelimiter fieldDelimiter, File outputFolder) {

        // Delete any existing per frame converted output files based on
        // the selected sensor map for frame defns and output sensors and
        // then the specified field delimiter and extension.
        String fileExtension = CSV_EXT;
        if (fieldDelimiter.equals(FieldDelimiter.TAB)) {
            fileExtension = TSV_EXT;
        }

        // Now setup the frame to be converted with the selected sensors
        Set<TelemetryFrameDefn> frameDefnSet = selectedSensors.keySet();

        for (TelemetryFrameDefn frameDefn : frameDefnSet) {
            Collection<Sensor> sensorList = selectedSensors.get(frameDefn);
            if (!sensorList.isEmpty()) {
                deleteSinglePerFrameOutputFiles(frameDefn, 
                                 fileExtension, outputFolder);
            }
        }
    }

    /**
     * Delete all per frame output files for instrument package.
     *
     * <p> The instrument package and field delimiter parameters form the
     * method which will delete all possible output files for the given
     * intruments and frames according to the field delimiter.</p>
     *
     * @param instrumentPkg Instument package with intruments and frames
     * @param fieldDelimiter Field delimiter for Comma Separated Values file
     * @param outputFolder Raw data file folder path for output frame files
     */
    public static void deleteSinglePerFrameOutputFiles(
        InstrumentPackage instrumentPkg, FieldDelimiter fieldDelimiter,
        File outputFolder) {

        // Delete any existing per frame converted output files based on
        // each frame definition and matching file extension for field 
        // delimiter type.
        String fileExtension = CSV_EXT;
        if (fieldDelimiter.equals(FieldDelimiter.TAB)) {
            fileExtension = TSV_EXT;
        }

        // Every frame in the package is covered, whether selected or not.
        for (Instrument instrument : instrumentPkg.getInstruments()) {
            for (TelemetryFrameDefn frameDefn : instrument.getFrameDefns()) {

                deleteSinglePerFrameOutputFiles(frameDefn, 
                                 fileExtension, outputFolder);
            }
        }
    }

    /**
     * Write extra header information with delimiters for the frame.
     *
     * @param convWriter Print Writer to file for frame output data
     * @param frameDefn Telemetry frame definiiton within instrument
     * 
     * @throws SharedCoreException if failed to get instrument package
     *
     */
    private void writeFrameExtraHeader(PrintWriter convWriter,
        TelemetryFrameDefn frameDefn) throws SharedCoreException {

        InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
        File packageFile = pkgConfig.getPackageFile();
        File rawlogFile = getDataFile();

        // The label row and the value row must keep the same nine columns in the same order. A
        // blank line follows them, before the sensor header.
        convWriter.print(FDEFN_LABEL + fieldDelimiter);
        convWriter.print(INSPKG_LABEL + fieldDelimiter);
        convWriter.print(RAWLOG_LABEL + fieldDelimiter);
        convWriter.print(FITTED_LABEL + fieldDelimiter);
        convWriter.print(IMMERS_LABEL + fieldDelimiter);
        convWriter.print(HEXFMT_LABEL + fieldDelimiter);
        convWriter.print(CHKSUM_LABEL + fieldDelimiter);
        convWriter.print(TS_PRO_LABEL + fieldDelimiter);
        convWriter.println(TS_FMT_LABEL);

        convWriter.print(frameDefn.getIdentifier() + fieldDelimiter);
        convWriter.print(packageFile.getName() + fieldDelimiter);
        convWriter.print(rawlogFile.getName() + fieldDelimiter);
        if (enableFitted) {
            convWriter.print(YES_VALUE + fieldDelimiter);
        } else {
            convWriter.print(NO_VALUE + fieldDelimiter);
        }
        if (isApplyImmersionEnabled()) {
            convWriter.print(YES_VALUE + fieldDelimiter);
        } else {
            convWriter.print(NO_VALUE + fieldDelimiter);
        }
        if (enableHexFormat) {
            convWriter.print(YES_VALUE + fieldDelimiter);
        } else {
            convWriter.print(NO_VALUE + fieldDelimiter);
        }
        if (isCheckSumVerificationEnabled()) {
            convWriter.print(YES_VALUE + fieldDelimiter);
        } else {
            convWriter.print(NO_VALUE + fieldDelimiter);
        }
        if (enableTimeStamp) { 
            convWriter.print(YES_VALUE + fieldDelimiter);
        } else {
            convWriter.print(NO_VALUE + fieldDelimiter);
        }
        if (enableStampFormat) {
            convWriter.println(YES_VALUE);
        } else {
            convWriter.println(NO_VALUE);
        }
        convWriter.println();
    }

    /**
     * Write the header label for sensor according to fit type.
     *
     * <p> A Date Time sensor label will take the sensor identifier followed
     * by the time zone identifier. Other sensors will take the parent group
     * name followed by the sensor identifier, or the sensor identifier only
     * when it matches the group name.</p>
     *
     * @param convWriter Print Writer to file for frame output data
     * @param sensor Instrument sensor for sequence map
     */
    private void writeSensorHeader(PrintWriter convWriter, Sensor sensor) {

        String sensorId = sensor.getSensorId();
        FitType fitType = sensor.getFitType();
        String sensorLabel;
        // Date-time sensors are labelled "id(zone)" using the custom time zone id. Other sensors
        // use "group(id)", or the bare id when the group name equals it ignoring case. A group
        // "ES" with sensor "412" gives "ES(412)".
        if (fitType instanceof DateTimeFit) {

            DateTimeFit timeFit = (DateTimeFit) fitType;
            String zoneID = InstrumentBuilder.
                createCustomTimeZoneID(timeFit.getTimeZone());
            sensorLabel = sensorId + "(" + zoneID + ")";

        } else {

            String groupName = sensor.getParent().getName();
            if (groupName.equalsIgnoreCase(sensorId)) {
                sensorLabel = sensorId;
            } else {
                sensorLabel = groupName + "(" + sensorId + ")";
            }
        }

        if (isFirst) {
            convWriter.print(sensorLabel);
            isFirst = false;
        } else {
            convWriter.print(fieldDelimiter + sensorLabel);
        }
    }

    /**
     * Write extra header information with delimiters for sensor units
     * according to the applicable fit type data units.
     *
     * @param convWriter Print Writer to file for frame output data
     * @param sensor Instrument sensor for sequence map
     */
    private void writeSensorUnits(PrintWriter convWriter, Sensor sensor) {

        FitType fitType = sensor.getFitType();
        if (fitType instanceof DateTimeFit) {
            DateTimeFit dateTimeFit = (DateTimeFit) fitType;
            convWriter.print(fieldDelimiter + dateTimeFit.getFittedUnits());
        } else {
            convWriter.print(fieldDelimiter + sensor.getUnits());
        }
    }

    /**
     * Write frame header row with name labels and optional units row, 
     * plus time stamp labels.
     *
     * <p> Selected sensor files in frame will be output as listed within
     * the sequence map of the file for name labels and units pairing. The
     * time stamp labels of date and time will be added if enabled.</p>
     *
     * <p> An additional header row of sensor units will be added if enabled
     * and the time stamp units will be added also for date and time.</p>
     *
     * @param convWriter Print Writer to file for frame output data
     * @param frameDefn Telemetry frame definition for output sensors
     */
    private void writeFrameSensorHeader(PrintWriter convWriter,
        TelemetryFrameDefn frameDefn) {

        if (enableExtraHeader) {
            convWriter.print(INDEX_LABEL + fieldDelimiter);
        }

        SortedMap<Integer, Sensor> sensors = frameDefn.getSensorSeqenceMap();

        // Output Names of Sensors Header
        isFirst = true;
        // A null selection map writes every usable sensor; otherwise only the frame's selected
        // sensors are written. Both use sequence-map order, so the labels follow the value order
        // of writeFrameSensorData.
        if (selectedSensorsMap == null) {

            Set<Entry<Integer, Sensor>> entrys = sensors.entrySet();
            for (Entry<Integer, Sensor> entry : entrys) {
                Sensor sensor = entry.getValue();
                if (sensor.getIsUseable()) {
                    writeSensorHeader(convWriter, sensor);
                }
            }
        } else {

            Collection<Sensor> selectedSensors =
                    selectedSensorsMap.get(frameDefn);
            Set<Entry<Integer, Sensor>> entrys = sensors.entrySet();
            for (Entry<Integer, Sensor> entry : entrys) {
                Sensor sensor = entry.getValue();
                if (selectedSensors.contains(sensor)) {
                    writeSensorHeader(convWriter, sensor);
                }
            }
        }

        // The time stamp columns go after all sensors, the same place writeFrameSensorData puts
        // them.
        if (enableTimeStamp) {
            convWriter.print(fieldDelimiter + DATETAG_LABEL);
            convWriter.print(fieldDelimiter + TIMETAG_LABEL);
        }

        convWriter.println();

        // Output Units of Sensors Header
        if (enableExtraHeader) {

            // The "#" fills the Index column of the units row, which is written only with the
            // extra header. Every unit then follows a delimiter and lines up under its label.
            convWriter.print("#");
            if (selectedSensorsMap == null) {

                Set<Entry<Integer, Sensor>> entrys = sensors.entrySet();
                for (Entry<Integer, Sensor> entry : entrys) {
                    Sensor sensor = entry.getValue();
                    if (sensor.getIsUseable()) {
                        writeSensorUnits(convWriter, sensor);
                    }
                }
            } else {

                Collection<Sensor> selectedSensors =
                        selectedSensorsMap.get(frameDefn);
                Set<Entry<Integer, Sensor>> entrys = sensors.entrySet();
                for (Entry<Integer, Sensor> entry : entrys) {
                    Sensor sensor = entry.getValue();
                    if (selectedSensors.contains(sensor)) {
                        writeSensorUnits(convWriter, sensor);
                    }
                }
            }

            if (enableTimeStamp) {
                // The units row shows the date and time patterns for the two time stamp columns.
                convWriter.print(fieldDelimiter + DATETAG_PATTERN);
                convWriter.print(fieldDelimiter + TIMETAG_PATTERN);
            }

            convWriter.println();
        }
        convWriter.flush();
    }

    /**
     * Get the field value string for sensor output according to value type.
     *
     * @param dataValue Sensor value for set format or unfitted value
     * @return string for field value according to value type
     */
    private String getSensorFieldValue(Object dataValue) {

        // Null, or any type other than Double, Long or String, gives an empty field, so the column
        // is kept.
        String fieldValue = "";
        if (dataValue instanceof Double) {

            // Each Formatter writes to its own buffer with the default locale, so the decimal
            // separator follows that locale.
            Formatter formatter = new Formatter();
            Double dblValue = (Double) dataValue;
            formatter.format(sensorFloatFormat, dblValue);
            fieldValue = formatter.toString();

        } else if (dataValue instanceof Long) {

            Formatter formatter = new Formatter();
            Long longValue = (Long) dataValue;
            // Hex output applies only to unfitted Long values with hex enabled. %X gives
            // upper-case digits with no prefix, so 255 becomes "FF". A negative value prints its
            // two's complement, as -1 becoming "FFFFFFFFFFFFFFFF".
            if (enableFitted || !enableHexFormat) {
                formatter.format(sensorLongFormat, longValue);
            } else {
                formatter.format("%X", longValue);
            }
            fieldValue = formatter.toString();

        } else if (dataValue instanceof String) {
            // A suppressed string still leaves an empty field, so columns stay aligned.
            if (!suppressStrings) {
                fieldValue = (String) dataValue;
            }
        }
        return fieldValue;
    }

    /**
     * Get the field error string for sensor output according to error type.
     *
     * <p> The error string is the error prefix followed by the error type
     * text. An empty string is returned when strings are suppressed.</p>
     * 
     * @param sensorError Sensor value with error type
     * @return string for field error or empty string
     */
    private String getSensorFieldError(SensorValue sensorError) {

        String fieldValue = "";
        if (!suppressStrings) {
            fieldValue =
                ERROR_PREFIX + sensorError.getErrorType().toString();
        }
        return fieldValue;
    }

    /**
     * Get time stamp field value strings with format conversion.
     *
     * <p> The date tag and time tag values will be converted with the
     * lorremex date or decimal hours values if formatting is not enabled
     * or strings are suppressed. Otherwise, the ASCII representation will
     * be used for tab and comma delimiter output to file.</p>
     *
     * <p> For tab or comma delimiter output file the lorremex date tag and
     * decimal hours will be limited to four (0.0000) decimal places for the
     * time value. Otherwise, the date format will be YYYY-DDD and time tag
     * format will be HH:mm:ss.SSS for representation.</p>
     * 
     * @param timeStamp Frame time stamp for conversion
     * @return date tag and time tag field values
     */
    private String[] getTimeStampFieldValues(Date timeStamp) {

        String[] asciiValues = new String[2];

        // Suppressing strings forces the numeric tags even when formatting is enabled, so no text
        // enters the time columns.
        if (suppressStrings || !enableStampFormat) {

            // Convert time stamp values to current formatted Lorremex dates

            long dateValue = BinaryTimeStamp.convertToLorremexDate(timeStamp);
            double timeValue = TimeStampDefn.convertToDecimalHours(timeStamp);

            asciiValues[0] = String.valueOf(dateValue);
            // decHourFormat always shows exactly four fraction digits, so 12.5 hours prints as
            // "12.5000" in the default locale.
            asciiValues[1] = decHourFormat.format(timeValue);

        } else {

            // Convert to ASCII formatted date and time strings

            asciiValues[0] = datetagFormat.format(timeStamp);
            asciiValues[1] = timetagFormat.format(timeStamp);
        }

        return asciiValues;
    }

    /**
     * Write array of sensor values to output.
     *
     * @param convWriter Print Writer to file for frame data
     * @param sensorValues Array of sensor values for output
     */
    private void writeArraySensorValues(
        PrintWriter convWriter, SensorValue[] sensorValues) {

        for (SensorValue sensorValue : sensorValues) {
            ParsedSensorData parsedData;
            // Every element must be a ParsedSensorData; the cast runs even when fitted values are
            // written.
            parsedData = (ParsedSensorData) sensorValue;
            Object dataValue;
            if (enableFitted) {
                dataValue = sensorValue.getValue();
            } else {
                dataValue = parsedData.getUnfitValue();
            }
            String fieldValue = getSensorFieldValue(dataValue);
            if (isFirst) {
                convWriter.print(fieldValue);
                isFirst = false;
            } else {
                convWriter.print(fieldDelimiter + fieldValue);
            }
        }
    }

    /**
     * Write sensor value to output.
     *
     * <p> If the Sensor Value is an Array type then each sensor value
     * of the array will be written individually to output.</p>
     * 
     * <p> If enabled, fitted Date and Time sensor values are written with
     * the date and time sensor formats.</p>
     * 
     * @param convWriter Print Writer to file for frame data
     * @param sensorValue Sensor value for output
     */
    private void writeSensorValue(PrintWriter convWriter,
        SensorValue sensorValue) {

        // An array value expands into one field per element, so one sensor can fill several
        // columns.
        if (sensorValue instanceof ArraySensorData) {

            // Multiple sensors for multi-channel spectral data

            SensorValue[] sensorValues;
            sensorValues = (SensorValue[]) sensorValue.getValue();
            writeArraySensorValues(convWriter, sensorValues);

        } else {

            Object dataValue;
            if (enableFitted) {
                dataValue = sensorValue.getValue();
            } else {
                ParsedSensorData parsedData;
                parsedData = (ParsedSensorData) sensorValue;
                dataValue = parsedData.getUnfitValue();
            }

            String fieldValue;
            fieldValue = getSensorFieldValue(dataValue);

            // Check if fitted time tags enabled for Date and Time Sensors
            if (enableFitted && enableTimeSensorFormat) {
                FitType fitType = sensorValue.getSensor().getFitType();
                if (fitType instanceof DateTimeFit) {
                    DateTimeFit timeFit = (DateTimeFit) fitType;
                    Date dateTimeValue = new Date(timeFit.getTimeInMillis());

                    // Overwrite Date and Time Sensor values with formatting
                    TimeZone timeZone = timeFit.getTimeZone();
                    String sensorId = sensorValue.getSensor().getSensorId();
                    if (sensorId.equalsIgnoreCase(DATE_ID)) {
                        // The zone is set on the parameter formats before each use, so each sensor
                        // is formatted in its own fit's zone. These formats are assigned only by
                        // the parameters constructor; the other constructors leave time sensor
                        // formatting off.
                        dateSensorFormat.setTimeZone(timeZone);
                        fieldValue = dateSensorFormat.format(dateTimeValue);
                    }
                    if (sensorId.equalsIgnoreCase(TIME_ID)) {
                        timeSensorFormat.setTimeZone(timeZone);
                        fieldValue = timeSensorFormat.format(dateTimeValue);
                    }
                }
            }

            // Delimit all but the first field of the row
            if (isFirst) {
                convWriter.print(fieldValue);
                isFirst = false;
            } else {
                convWriter.print(fieldDelimiter + fieldValue);
            }
        }
    }

    /**
     * Writes the parsed values for the sensor selection in the
     * frame to the file output with time stamp details.
     *
     * <p> Selected sensor files in frame will be output as listed within
     * the sequence map of the file. The time stamp details of date and
     * time for day of year will be added if enabled.</p>
     *
     * @param instrument Instrument with frame
     * @param frameDefn Telemetry frame defintion
     * @param values Sensor values with sequence numbers for name
     * @param timeStamp Frame acquistion time stamp details
     *
     */
    private void writeFrameSensorData(
        Instrument instrument, TelemetryFrameDefn frameDefn,
        SortedMap<Integer, SensorValue> values, Date timeStamp) {

        String instrId = instrument.getIdentifier();
        String frameId = frameDefn.getIdentifier();
        String key = instrId + "-" + frameId;

        // The key has the form "<instrument id>-<frame id>" and must match the keys the create
        // methods put into outputFileMap.
        PrintWriter convWriter = printWriterMap.get(key);
        File outputFile = outputFileMap.get(key);

        // Setup new writer in append mode other than writing on a per
        // frame basis.
        if (convWriter == null) {

            // In per-raw-file mode every frame of one instrument points at the same file, each
            // through its own writer, so the writers must append. In per-frame mode each file has
            // one writer, and it truncates any earlier output on first open.
            boolean append = !enablePerFrame;

            try {
                FileOutputStream outputStream =
                    new FileOutputStream(outputFile, append);
                convWriter = new PrintWriter(
                    new OutputStreamWriter(outputStream, 
                    Charset.forName(UTF8_CHARSET)));
                printWriterMap.put(key, convWriter);
            } catch (IOException ioEx) {
                EventLog.instance().
                    debug("Failed to Convert Raw Data File",
                        "DataConvert", ioEx);
                // The frame is dropped when the file cannot be opened. No writer is cached, so the
                // next frame for this key tries to open the file again.
                return;
            }
        }

        // Write the headers to a new or empty output file
        if (outputFile.length() == 0L) {

            try {
                // If the extra header throws, the sensor header is skipped as well, but the data
                // row below is still written.
                if (enableExtraHeader) {
                    writeFrameExtraHeader(convWriter, frameDefn);
                }
                writeFrameSensorHeader(convWriter, frameDefn);
            } catch (SharedCoreException ex) {
                EventLog.instance().warn(ex.getEventMessage(),
                    "DataConvert",
                    ex.getEventParameters(), ex);
                // Failed to get package configuration
            }
        }

        if (enableExtraHeader) {
            long totalSamples = getTotalFrameSamples(instrId, frameId);
            // With the extra header on, the row starts with the written-sample count and a
            // delimiter under the Index label. The first sensor field therefore still takes no
            // leading delimiter.
            convWriter.print(totalSamples + fieldDelimiter);
        }

        // Output Sensor Values as sequenced in Map
        isFirst = true;
        if (selectedSensorsMap == null) {

            Set<Entry<Integer, SensorValue>> entrySet = values.entrySet();
            for (Entry<Integer, SensorValue> entry : entrySet) {

                SensorValue sensorValue = entry.getValue();
                Sensor sensor = sensorValue.getSensor();
                // Values without a sensor, and sensors not marked usable, are left out. This
                // matches the columns writeFrameSensorHeader writes when no selection map is set.
                if (sensor != null && sensor.getIsUseable()) {
                    writeSensorValue(convWriter, sensorValue);
                }
            }
        } else {

            Collection<Sensor> selectedSensors =
                    selectedSensorsMap.get(frameDefn);
            Set<Entry<Integer, SensorValue>> entrySet = values.entrySet();
            for (Entry<Integer, SensorValue> entry : entrySet) {

                SensorValue sensorValue = entry.getValue();
                Sensor sensor = sensorValue.getSensor();
                if (sensor != null && selectedSensors.contains(sensor)) {
                    writeSensorValue(convWriter, sensorValue);
                }

                // Add any Virtual Sensor Values that have been calculated
                if (sensorValue instanceof VirtualSensorData) {
                    writeSensorValue(convWriter, sensorValue);
                }
            }
        }
        
        if (enableTimeStamp) {

            // A missing time stamp is logged, and the row then ends without the two time columns.
            if (timeStamp != null) {

                String[] fieldValues = getTimeStampFieldValues(timeStamp);

                convWriter.print(fieldDelimiter + fieldValues[0]);
                convWriter.print(fieldDelimiter + fieldValues[1]);

            } else {
                EventLog.instance().error(
                    LogMessage.M6640,
                    "DataConvert");
            }
        }

        convWriter.println();
        convWriter.flush();
    }

    /**
     * Check sensor values for detected errors if suppression is set.
     * 
     * @param frameDefn Telemetry frame uset with sensor list
     * @param values Sensor value sequence map for telemetry frame
     * @return true if errors exist for selected or all sensors
     */
    private boolean hasSensorError(TelemetryFrameDefn frameDefn,
        SortedMap<Integer, SensorValue> values) {

        boolean errorExists = false;
        SortedMap<Integer, Sensor> sensorMap =
            frameDefn.getSensorSeqenceMap();

        Set<Entry<Integer, SensorValue>> entrys = values.entrySet();
        for (Entry<Integer, SensorValue> entry : entrys) {

            Integer sensorSequence = entry.getKey();
            // The sensor is looked up in the frame definition by sequence number, not taken from
            // the value. Sequence numbers with no sensor, and sensors not written to the output
            // (not usable, or not selected when a selection map is set), are not checked.
            Sensor sensor = sensorMap.get(sensorSequence);
            if (sensor != null && (selectedSensorsMap == null
                    ? sensor.getIsUseable()
                    : selectedSensorsMap.get(frameDefn).contains(sensor))) {
                SensorValue sensorValue = entry.getValue();
                if (sensorValue.getErrorType().hasError()) {
                    errorExists = true;
                    // The first error found decides; the remaining values are not examined.
                    break;
                }
            }
        }
        return errorExists;
    }

    /**
     * Remove the file extension from file name.
     * 
     * @param file with name for extension removal
     * @return String for base file name (without extension)
     */
    private static String removeFileExtension(File file) {
        String baseName = file.getName();
        // Only the last extension is removed, so "a.b.raw" gives "a.b"; a name with no dot is kept
        // whole.
        if (baseName.contains(".")) {
            baseName = baseName.substring(0, baseName.lastIndexOf("."));
        }
        return baseName;
    }

    /**
     * &nbsp;Process the frame data values for the sensors to be converted and
     * output to comma separated values file. Filter raw data file frames 
     * based on the number of sequential frames to be converted up to max limit.
     *
     * <p> Frames with sensor errors are skipped if error frames are not
     * included. The total frame samples are checked against any maximum
     * limit. The sequential frame count is maintained per frame and then
     * checked against the subsample rate for including this frame or
     * skipping.</p>
     * 
     * @param instrument Instrument processing frame data
     * @param frameID Telemetry frame identifier of data
     * @param values Frame sensor values with sequence map
     * @param timeStamp Frame acquistion time stamp details
     */
    @Override
    public void processFrameSensorData(Instrument instrument,
        String frameID, SortedMap<Integer, SensorValue> values,
        Date timeStamp) {

        String instrumentID = instrument.getIdentifier();
        // frameConsumers is assigned only when output files are created, so one of the create
        // methods must have run before frames arrive. Instruments and frames not selected for
        // conversion are ignored.
        FrameSensorsConsumer consumer = 
                frameConsumers.get(instrumentID);
        if (consumer == null) {
            return;
        }

        HashMap<String, TelemetryFrameDefn> frameDefns =
            consumer.getFrameDefns();
        TelemetryFrameDefn frameDefn = frameDefns.get(frameID);
        if (frameDefn == null) {
            return;
        }

        // Error frames are rejected before any counter changes. They neither use up the sample
        // maximum nor shift which frames the subsample rate picks.
        if (!includeErrorFrames && hasSensorError(frameDefn, values)) {
            return;
        }

        long samplesMaximum = getFrameSamplesMaximum();
        Long totalSamples = getTotalFrameSamples(instrumentID, frameID);

        // Write Frame out to Output Stream
        if (totalSamples < samplesMaximum || samplesMaximum <= 0) {

            incrementTotalFrameCount(instrumentID, frameID);
            Long totalCount = getTotalFrameCount(instrumentID, frameID);

            // Filter the frame data to the subsample rate and write
            // each included frame to output.

            if (totalCount % getFrameSubsampleRate() == 0) {

                // Samples are incremented before the write, so the Index column taken from
                // getTotalFrameSamples reads 1 on the first written row.
                incrementTotalFrameSamples(instrumentID, frameID);
                writeFrameSensorData(instrument, frameDefn, values, timeStamp);
            }
        }
    }

    /**
     * Optional convert header records to comma separated values file.
     *
     * @param rawDataFile Lorremex raw data file name
     * @param fieldDelimiter Field delimiter for output records
     * @param extraHeading true to add headings for converted records
     * @param dataFolder Folder path for output header file
     * @param outputFName Output file for converted comma separated values
     *
     * @throws Exception if failed to convert header records
     *
     */
    public static void convertHeader(File rawDataFile, String fieldDelimiter,  
            boolean extraHeading, File dataFolder, String outputFName)
            throws Exception {

        // Header records are read as fixed blocks of 128 characters decoded as UTF-8.
        char[] headerBuffer = new char[SATHDR_LENGTH];

        // Open raw data file header for conversion
        FileInputStream fileStream = new FileInputStream(rawDataFile);
        InputStreamReader convReader =
            new InputStreamReader(fileStream, 
            Charset.forName(UTF8_CHARSET));

        // Open output header file for conversion
        String outputFPath = dataFolder.getAbsolutePath() + File.separator
                         + outputFName;

        File outputFile = new File(outputFPath);
        // Any existing output file is overwritten.
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        PrintWriter convWriter = new PrintWriter(
                new OutputStreamWriter(outputStream, 
                Charset.forName(UTF8_CHARSET)));

        // The extra heading adds a label row, a value row and a blank line before the records.
        if (extraHeading) {
            convWriter.println(HEADER_LABEL + fieldDelimiter + RAWLOG_LABEL);
            convWriter.println(SATHDR_HEADER + fieldDelimiter + 
                    rawDataFile.getName());
            convWriter.println();
        }

        for (;;) {

            // Read Lorremex Header Record, stopping at end of file
            int count = convReader.read(headerBuffer);
            if (count < 0) {
                break;
            }
            String headerRecord = new String(headerBuffer);
            // Reading stops at the first block that does not start with SATHDR.
            if (!headerRecord.startsWith(SATHDR_HEADER)) {
                break;
            }

            // Seperate record and format to output stream
            int firstIndex = headerRecord.indexOf("(");
            int lastIndex = headerRecord.indexOf(")");

            // A record "SATHDR 1.5 (VER)" is written as "VER", the delimiter, then "1.5".
            String headerLabel = headerRecord.substring(firstIndex + 1,
                    lastIndex);
            String headerValue = headerRecord.substring(SATHDR_HEADER.length(),
                    firstIndex);
            convWriter.println(headerLabel + fieldDelimiter +
                    headerValue.trim());
        }
        convReader.close();
        convWriter.close();
    }

    /**
     * Convert data frames to comma separated values file for each instrument
     * with one frame per instrument for all sensor values in the frame.
     * The maximum bandwidth for environment will be limited by the raw data
     * frames per second but subsamples may be set for sensor update rates.
     *
     * @param dataFolder Raw data file folder path for output frame files
     * @param baseFName Base raw data file name without extension
     *
     * @throws Exception if failed for convert frames to file
     *
     */
    public void convertDataFrames(File dataFolder, 
        String baseFName) throws Exception {

        boolean loopRead = false;
        double readRate = MAX_CONVERT_RATE;
        String fnameExt = TSV_EXT;
        // Only a comma delimiter picks .csv here; any other delimiter gets .tsv.
        if (fieldDelimiter.equals(",")) {
            fnameExt = CSV_EXT;
        }

        // Create converted data output file and acquire data frames
        createPerRawFileOutputFiles(dataFolder, baseFName, fnameExt);
        acquireDataFrames(readRate, loopRead);
    }

    /**
     * &nbsp;Convert data frames to comma separated values (CSV) file
     * for each instrument with one frame per instrument for all sensor
     * values in the frame. The maximum bandwidth for environment will
     * be limited by the raw data frames per second but subsamples may
     * be set for sensor update rates.
     *
     * <p> Each instrument frame in the instrument package will be converted
     * to the Comma Separated Values (CSV) or Tab Separated Values (TSV) file
     * according to the preferences selected for converting frame data values
     * to the output file.</p>
     *
     * @param dataFolder Raw data file folder path for output frame files
     * @return Collection of output file
     * @throws Exception if failed to get frame consumers
     *
     */
    public Collection<File> convertDataFrames(File dataFolder) throws Exception {

        boolean loopRead = false;
        double readRate = MAX_CONVERT_RATE;
        String fnameExt = TSV_EXT;
        if (fieldDelimiter.equals(",")) {
            fnameExt = CSV_EXT;
        }

        // Create converted data output files and acquire data frames

        if (enablePerFrame) {
            // Files must be mapped before acquisition starts, since processFrameSensorData looks
            // up frameConsumers and the output files for every frame.
            createPerFrameOutputFiles(dataFolder, fnameExt);
        } else {
            createPerRawFileOutputFiles(dataFolder, fnameExt);
        }
        acquireDataFrames(readRate, loopRead);

        // The returned collection is a view of outputFileMap. In the per-raw-file layout several
        // frames map to the same file, so a file can appear more than once.
        return outputFileMap.values();
    }

    /**
     * Create per frame output files for raw data file using 
     * base file name, field delimiter and output folder path.
     * 
     * @param dataFolder Raw data file folder path for output frame files
     * @param fnameExt Frame data file name extension
     * 
     * @throws ViewerException if failed to create per frame files
     */
    private void createPerFrameOutputFiles(
        File dataFolder, String fnameExt) throws ViewerException {

        // frameConsumers is replaced here with the current consumers.
        frameConsumers = getFrameConsumers();
        for (FrameSensorsConsumer consumer : frameConsumers.values()) {

            HashMap<String, TelemetryFrameDefn> convertFrames =
                  consumer.getFrameDefns();

            for (TelemetryFrameDefn frameDefn : convertFrames.values()) {

                Instrument instrument = frameDefn.getParent();
                String baseFName = instrument.getIdentifier() +
                    "-" + frameDefn.getIdentifier();
                File outputFile = 
                    setupPerFrameOutputFile(dataFolder, baseFName,
                    fnameExt);
                // baseFName is also the writer key used in writeFrameSensorData.
                outputFileMap.put(baseFName, outputFile);
            }
        }
    }
    /**
     * Create per raw file output files for all frames using 
     * base file name, field delimiter and output folder path.
     *
     * @param dataFolder Raw data file folder path for output frame files
     * @param fnameExt Frame data file name extension
     * @throws ViewerException if failed to create per file files
     */
    private void createPerRawFileOutputFiles(File dataFolder, String fnameExt)
        throws ViewerException {

        String rawFName = removeFileExtension(getDataFile());
        createPerRawFileOutputFiles(dataFolder, rawFName, fnameExt);
    }

    /**
     * Create per raw data file output files for all frames using 
     * base file name, field delimiter and output folder path.
     *
     * @param dataFolder Raw data file folder path for output frame files
     * @param rawFName Raw data file name
     * @param fnameExt Frame data file name extension
     * @throws ViewerException if failed to create per raw files
     */
    private void createPerRawFileOutputFiles(
        File dataFolder, String rawFName, String fnameExt)
        throws ViewerException {

        frameConsumers = getFrameConsumers();
        for (FrameSensorsConsumer consumer : frameConsumers.values()) {

            HashMap<String, TelemetryFrameDefn> convertFrames =
                  consumer.getFrameDefns();

            for (TelemetryFrameDefn frameDefn : convertFrames.values()) {

                Instrument instrument = frameDefn.getParent();
                String key = instrument.getIdentifier()
                                 + "-" + frameDefn.getIdentifier();
                File outputFile =
                    setupPerRawFileOutputFile(dataFolder, rawFName + "-" +
                    instrument.getIdentifier(), fnameExt);
                // Several frame keys of one instrument map to the same file.
                outputFileMap.put(key, outputFile);
            }
        }
    }

    /**
     * Setup output file for per frame format of data.
     *
     * <p> The per frame output file will be constructed in the data
     * folder from the base file name and file name extension.</p>
     * 
     * @param dataFolder Raw data file folder path for output frame files
     * @param baseFName Instrument and frame identifier file name
     * @param fnameExt file name extension for base file name
     * @return output file for the frame
     */
    private static File setupPerFrameOutputFile(
        File dataFolder, String baseFName, String fnameExt) {

        String dataFPath = dataFolder.getAbsolutePath()
                         + File.separator + baseFName + fnameExt;

        File outputFile = new File(dataFPath);
        return outputFile;
    }

    /**
     * Setup output file for per raw file format of data.
     *
     * <p> The per file output file will be constructed in the data
     * folder from the base file name and file name extension.</p>
     *
     * @param dataFolder Raw data file folder path for output frame files
     * @param baseFName Base raw data file name with instrument identifier
     * @param fnameExt Frame data file name extension
     * @return output file for the raw data file
     */
    private File setupPerRawFileOutputFile(
        File dataFolder, String baseFName, String fnameExt) {

        String dataFPath = dataFolder.getAbsolutePath()
                         + File.separator + baseFName + fnameExt;

        File outputFile = new File(dataFPath);
        return outputFile;
    }

    /**
     * Processing to close the output convert files upon close of raw
     * data file.
     *
     * @param instr Instrument package for raw data file
     * @param samplingCount Acquisition duration passed to the viewer
     *
     */
    @Override
    public void acquireStopped(InstrumentPackage instr, long samplingCount) {

        super.acquireStopped(instr, samplingCount);

        // Each writer is closed, which flushes it; the writers remain in the map.
        for (PrintWriter convWriter : printWriterMap.values()) {
            convWriter.close();
        }
    }
}
