package com.lorremex.shared.ingest;

import com.lorremex.shared.data.SimpleMeasurementService;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.skife.csv.CSVReader;
import org.skife.csv.ReaderCallback;
import org.skife.csv.SimpleReader;

/**
 * TempSalinityIngester reads CSV/CNV files of temperature and salinity data values and stores them in SimpleMeasurementService objects for timed temperature/salinity lookup.
 */
public class TempSalinityIngester implements ReaderCallback {

    private static final TimeZone UTC_TIME_ZONE = TimeZone.getTimeZone("UTC");
    /**
     * Type name for temperature data
     */
    public static final String TEMPATURE_TYPE = "Temperature";

    /**
     * Type name for salinity data
     */
    public static final String SALINITY_TYPE = "Salinity";


    private static final String CNV_COMMENT_1 = "*";
    private static final String CNV_COMMENT_2 = "#";
    private static final String CNV_DELIM_REGEXP = " +";
    private static final String UTF8_CHARSET = "UTF-8";
    private static final int MSEC_FACTOR = 1000;
    private static final int DEF_EXP_NUM_FIELDS = 3;

    private DateFormat dateTimeFormat;
    private Calendar cnvCalendar;
    private boolean skipFirst;
    private boolean isCNV;
    private long cnvBaseTime;
    private int expectedFields;

    private SimpleMeasurementService temperatureData;
    private SimpleMeasurementService salinityData;
    private SharedCoreException parseEx;
    private File tempSalFile;

    /**
     * current line currently being parsed (row number)
     */
    private long parseRow;

    /** Ingester for CSV and CNV files. CSV timestamps are parsed with the given date/time format.
     * For CNV, timestamps are expected in seconds counted from a base time in the year 2000 */
    public TempSalinityIngester(DateFormat dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;

        // setup the CNV base time: year 2000, day-of-year 0, 00:00:00 UTC
        this.cnvCalendar = Calendar.getInstance(UTC_TIME_ZONE);
        cnvCalendar.set(Calendar.YEAR, 2000);
        // Calendar is lenient by default, so day-of-year 0 resolves to the last day of 1999.
        cnvCalendar.set(Calendar.DAY_OF_YEAR, 0);
        cnvCalendar.set(Calendar.HOUR_OF_DAY, 0);
        cnvCalendar.set(Calendar.MINUTE, 0);
        cnvCalendar.set(Calendar.SECOND, 0);
        // Every CNV timestamp is this base plus its seconds; for example, a value of 86400 lands
        // one day after the base.
        this.cnvBaseTime = cnvCalendar.getTimeInMillis();

        skipFirst = false;
        // The default CSV layout is time, temperature, salinity, with no leading column skipped.
        expectedFields = DEF_EXP_NUM_FIELDS;
    }

    /** CSV ingester with control over number of expected data fields (default 3), and option for skipping the first field of each row */
    public TempSalinityIngester(DateFormat dateTimeFormat, int expFields, boolean skipFirst) {
        // With skipFirst, the first column is ignored, so the layout is skipped, time,
        // temperature, salinity. A row still needs exactly expFields columns, and any columns
        // after salinity are never read.
        this(dateTimeFormat);
        this.expectedFields = expFields;
        this.skipFirst = skipFirst;
    }

    /**
     * Both services are cleared before the read and again on I/O failure, so a failed read leaves
     * no partial data.
     */
    private void parseCSVData(CSVReader reader) throws SharedCoreException {
        // init the stats
        this.temperatureData.reset();
        this.salinityData.reset();
        try {
            // The reader calls onRow once per row of the file.
            reader.parse(tempSalFile, this);
        } catch (IOException ioEx) {
            // reset stats
            this.temperatureData.reset();
            this.salinityData.reset();
            Object[] params = new Object[1];
            params[0] = tempSalFile.getName();
            throw new SharedCoreException(LogMessage.M6920, params, ioEx);
        }
    }

    /**
     * To read and process the CNV file we use a UTF-8 BufferedReader, not a CSV processor. Lines starting with a
     * comment prefix are skipped and the remaining lines are split on spaces.
     */
    private void parseCNVData() throws SharedCoreException {
        BufferedReader dataReader = null;

        // init the stats
        this.temperatureData.reset();
        this.salinityData.reset();
        try {

            FileInputStream fileStream = new FileInputStream(tempSalFile);
            // Lines are decoded as UTF-8 whatever the platform default is.
            Reader reader = new InputStreamReader(fileStream, Charset.forName(UTF8_CHARSET));
            dataReader = new BufferedReader(reader);

            String line;
            while ((line = dataReader.readLine()) != null) {
                // Only a line whose very first character is * or # is skipped. A comment after
                // leading spaces is still parsed as data.
                if (!line.startsWith(CNV_COMMENT_1) && !line.startsWith(CNV_COMMENT_2)) {
                    // Trimming first keeps a leading empty field out. A blank line still yields
                    // one empty field and fails the time parse. The split is on spaces only, not
                    // tabs.
                    String[] fields = line.trim().split(CNV_DELIM_REGEXP);
                    // CNV rows go through the same onRow as CSV rows, but without the field count
                    // check.
                    onRow(fields);
                }
            }

        } catch (IOException ioEx) {
            // reset stats
            this.temperatureData.reset();
            this.salinityData.reset();
            Object[] params = new Object[1];
            params[0] = tempSalFile.getName();
            throw new SharedCoreException(LogMessage.M6920, params, ioEx);
        } finally {
            if (dataReader != null) {
                try {
                    dataReader.close();
                } catch (IOException ignoreEx) {
                    // TODO: log to digest and keep marching on
                }
            }
        }
    }

    public void ingestCSVData(File tempSalFile, SimpleMeasurementService tempData, SimpleMeasurementService salData) throws SharedCoreException {

        this.tempSalFile = tempSalFile;
        this.temperatureData = tempData;
        this.salinityData = salData;
        this.isCNV = false;
        this.parseEx = null;
        // These fields are reset on each call, so an error from a previous file does not carry
        // over and row numbers restart at 1.
        this.parseRow = 0;

        CSVReader reader = new SimpleReader();
        // Whitespace around each field is trimmed before onRow sees it.
        reader.setTrim(true);
        parseCSVData(reader);

        // An error recorded by onRow is thrown only after the whole file is read. Both services
        // are cleared first, so neither keeps rows from before the bad one.
        if (parseEx != null) {
            // reset both in event of mismatch
            this.temperatureData.reset();
            this.salinityData.reset();
            throw this.parseEx;
        }
    }

    public void ingestCNVData(File tempSalFile, SimpleMeasurementService tempData, SimpleMeasurementService salData) throws SharedCoreException {

        this.tempSalFile = tempSalFile;
        this.temperatureData = tempData;
        this.salinityData = salData;
        this.isCNV = true;
        this.parseEx = null;
        this.parseRow = 0;

        parseCNVData();

        if (parseEx != null) {
            // reset both in event of mismatch
            this.temperatureData.reset();
            this.salinityData.reset();
            throw this.parseEx;
        }
    }

    @Override
    public void onRow(String[] fields) {

        int index;
        Date timestamp;
        Double temperature;
        Double salinity;

        // Once one row fails, all later rows are ignored, so parseRow stays at the failing row's
        // number for the message.
        if (parseEx != null) {
            // if in a row prior we had a parse error we just skip everything
            return;
        } else {
            parseRow++;
        }

        if (!this.isCNV) {
            // check number of fields
            if (fields.length != this.expectedFields) {
                Object[] params = new Object[2];
                params[0] = parseRow;
                params[1] = tempSalFile.getName();
                // CSV only: the row must have exactly expectedFields columns, so both extra and
                // missing columns are rejected.
                parseEx = new SharedCoreException(LogMessage.M6921, params);
                return;
            }
        }

        // check the date
        index = skipFirst ? 1 : 0;

        try {

            // CNV times must be whole seconds. A value such as 12.5 fails Long.parseLong and is
            // reported as a date error.
            if (this.isCNV) {
                // CNV uses seconds rather than the milliseconds like Java does, so convert
                long tStamp = MSEC_FACTOR * Long.parseLong(fields[index]);
                this.cnvCalendar.setTimeInMillis(this.cnvBaseTime + tStamp);
                timestamp = this.cnvCalendar.getTime();
            } else {
                // CSV uses the supplied date/time formatter
                timestamp = this.dateTimeFormat.parse(fields[index]);
            }

        } catch (NumberFormatException | ParseException genEx) {
            // Each message carries the row number and file name: M6921 for field count, M6922 for
            // date, M6923 for temperature and M6924 for salinity.
            Object[] params = new Object[2];
            params[0] = parseRow;
            params[1] = tempSalFile.getName();
            parseEx = new SharedCoreException(LogMessage.M6922, params, genEx);
            return;
        }

        // check the temperature
        index++;
        try {
            // TODO: make this mesg code agnostic to temp/sal
            temperature = Double.parseDouble(fields[index]);
            // The index advances only on success; on failure the method returns anyway.
            index++;
        } catch (Exception genEx) {
            Object[] params = new Object[2];
            params[0] = parseRow;
            params[1] = tempSalFile.getName();
            parseEx = new SharedCoreException(LogMessage.M6923, params, genEx);
            return;
        }

        // check the salinity
        try {
            // TODO: make this mesg code agnostic to temp/sal
            salinity = Double.parseDouble(fields[index]);
        } catch (Exception genEx) {
            Object[] params = new Object[2];
            params[0] = parseRow;
            params[1] = tempSalFile.getName();
            parseEx = new SharedCoreException(LogMessage.M6924, params, genEx);
            return;
        }

        // Reached only when time, temperature and salinity all parse, so both services always
        // receive values for the same timestamps.
        salinityData.addMeasurement(timestamp, salinity);
        temperatureData.addMeasurement(timestamp, temperature);
    }

}
