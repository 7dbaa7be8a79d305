/*
 * Writes the telemetry frames of one instrument package to log files through a shared telemetry
 * manager. Callers first register destinations with addDataLogFile, which maps each frame
 * definition to the destination that receives it; several definitions may share one destination.
 * startLoggingData opens each unopened destination, writes the optional headers, starts a status
 * task when a listener exists, and enables logging for every mapping. pauseLoggingData and
 * resumeLoggingData toggle logging without closing files. stopLoggingData disables logging, closes
 * the files and deletes any that received no frames.
 */
package com.lorremex.shared;

import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.TelemetryDestination;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.tam.TelemetryManager;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.dataviewer.AttachedPackage;
import com.lorremex.shared.listener.LogFileListener;
import com.lorremex.shared.logdata.LogDataFileHeader;
import com.lorremex.shared.logdata.LoggingTimerTask;
import com.lorremex.shared.util.InstrumentPkgConfig;
import com.lorremex.shared.util.LogMessage;
import com.lorremex.shared.util.SharedCoreException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class DataLogger {
    /**
     * Chosen by createFileDestination for frame definitions that are not ASCII, with CSV_LOG_EXT
     * for ASCII ones.
     */
    public static final String BIN_LOG_EXT = ".bin"; //$NON-NLS-1$
    public static final String CSV_LOG_EXT = ".csv"; //$NON-NLS-1$

    private static final String UTF8_CHARSET = "UTF-8"; //$NON-NLS-1$

    private final TelemetryManager telemetryManager;
    private final InstrumentPackage instrumentPkg;
    private final LogFileListener logFileListener;
    /**
     * A later addDataLogFile for the same definition replaces its earlier destination, and several
     * definitions may point at one destination.
     */
    private final HashMap<TelemetryFrameDefn, FileDestination> frameLogFileMap;
    /**
     * Destinations in the order they were added; getTotalFrameCount sums over it.
     */
    private final ArrayList<FileDestination> logFileList;
    // This timer task is simply used to generate a status message with the
    // current total logging time
    private LoggingTimerTask loggingTask;
    /**
     * When true, the package configuration is written into each newly opened file before the other
     * headers.
     */
    private boolean hasPackageHeader = false;
    /**
     * Null means no column header line; otherwise it already ends with the separator added by
     * setColumnHeaders.
     */
    private String columnHeaders;
    private boolean ancillaryDataLogged = false;

    private LogDataFileHeader fileHeader;

    /**
     * Boolean flag indicates whether or not logging is enabled or disabled. The
     * initial value of this field is false, indicating logging is disabled. It
     * is set by <code>startLoggingData</code>, which enables logging of
     * <code>TelemetryFrames</code> to files on disk through the
     * <code>TelemetryManager's</code> <code>enableTelemLogging</code> method,
     * and cleared by <code>stopLoggingData</code>, which disables logging and
     * closes the log files.
     */
    protected boolean isLogging;

    /**
     * The listener may be null; each use of it below is guarded, so logging then runs without
     * status messages or start and stop notices.
     */
    public DataLogger(TelemetryManager telemetryManager, InstrumentPackage instrumentPkg,
            LogFileListener logFileListener) {
        this.telemetryManager = telemetryManager;
        this.instrumentPkg = instrumentPkg;
        this.logFileListener = logFileListener;
        frameLogFileMap = new HashMap<TelemetryFrameDefn, FileDestination>();
        logFileList = new ArrayList<FileDestination>();
        this.columnHeaders = null;
    }

    public void setColumnHeaders(String columnHeaders) {
        this.columnHeaders = columnHeaders;
        // The separator ends the header line before frame data: "a,b" becomes "a,b" plus a newline
        // where the separator is a newline.
        String lineEnd = System.getProperty("line.separator"); // $NON-NLS-1$
        this.columnHeaders += lineEnd;
    }

    public boolean isLogging() {
        return isLogging;
    }

    public void setHasPackageHeader(boolean packageHeader) {
        hasPackageHeader = packageHeader;
    }

    public void setAncillaryDataLogged(boolean dataLogged) {
        this.ancillaryDataLogged = dataLogged;
    }

    public boolean isAncillaryDataLogged() {
        return this.ancillaryDataLogged;
    }

    public void setLogDataFileHeader(LogDataFileHeader fileHeader) {
        this.fileHeader = fileHeader;
    }

    /**
     * Requires setLogDataFileHeader first, since fileHeader is used without a null check; a
     * SharedCoreException is only logged at debug level.
     */
    public void setupInstrumentPackageHeaders(List<AttachedPackage> attachedPackageList) {
        try {
            if (ancillaryDataLogged)
                fileHeader.setupInstrumentPackageHeaders(attachedPackageList);
            else
                fileHeader.setupInstrumentPackageHeaders();
        } catch (SharedCoreException scEx) {
            EventLog.instance().debug("Failed to setup package header records.", "SharedLib", scEx);
        }
    }

    /**
     * Base run, serial 42, suffix _raw and .bin give the identifier run-42_raw.bin, with run-42 as
     * the name prefix; FileDestination receives appendMode before timeStamp.
     */
    public static FileDestination createFileDestination(Instrument instrument, String baseName, String suffix,
            String extension, File logDir, boolean timeStamp, boolean appendMode) {
        baseName += "-" + instrument.getSerialNumber(); //$NON-NLS-1$
        String identifier = baseName + suffix + extension;
        FileDestination logFileDestin = new FileDestination(identifier, baseName, suffix, extension, logDir
                .getAbsolutePath(), appendMode, timeStamp);
        return logFileDestin;
    }

    /**
     * ASCII definitions log to .csv, others to .bin: base run, frame identifier F1 and suffix _raw
     * give run-F1_raw.csv or run-F1_raw.bin.
     */
    public static FileDestination createFileDestination(TelemetryFrameDefn frameDefn, String baseName, String suffix,
            File logDir, boolean timeStamp, boolean appendMode) {
        String extension = BIN_LOG_EXT;
        if (frameDefn.getIsAscii()) {
            extension = CSV_LOG_EXT;
        }
        baseName += "-" + frameDefn.getIdentifier(); //$NON-NLS-1$
        String identifier = baseName + suffix + extension;
        FileDestination logFileDestin = new FileDestination(identifier, baseName, suffix, extension, logDir
                .getAbsolutePath(), appendMode, timeStamp);
        return logFileDestin;
    }

    /**
     * Destinations removed by stopLoggingData are no longer counted, so the total drops after a
     * stop.
     */
    public long getTotalFrameCount() {
        long total = 0;
        for (FileDestination logFile : logFileList) {
            total += logFile.getFrameCount();
        }
        return total;
    }

    /**
     * Every frame definition of the package is routed to this one destination.
     */
    public void addDataLogFile(FileDestination logFileDestin) {
        logFileList.add(logFileDestin);
        for (TelemetryFrameDefn frameDefn : instrumentPkg.getTelemetryFrameDefns()) {
            frameLogFileMap.put(frameDefn, logFileDestin);
        }
    }

    public void addDataLogFile(FileDestination logFileDestin, Collection<TelemetryFrameDefn> frameList) {
        logFileList.add(logFileDestin);
        for (TelemetryFrameDefn frameDefn : frameList) {
            frameLogFileMap.put(frameDefn, logFileDestin);
        }
    }

    public void addDataLogFile(FileDestination logFileDestin, TelemetryFrameDefn frameDefn) {
        logFileList.add(logFileDestin);
        frameLogFileMap.put(frameDefn, logFileDestin);
    }

    /**
     * No file is closed here; only the lists are emptied.
     */
    public void clearDataLogFiles() {
        logFileList.clear();
        frameLogFileMap.clear();
    }

    /**
     * One time stamp is used for every file. The package header, when set, comes first, then the
     * data file header records, when set; column headers follow.
     */
    public void startLoggingData() throws SharedCoreException {
        // One timestamp is taken once, so all files of one start share it.
        Date curTime = Calendar.getInstance().getTime();
        File logFile;
        try {
            for (FileDestination logFileDestin : frameLogFileMap.values()) {
                // A shared destination appears once per definition in values(); already open ones
                // are skipped, so each is opened and given headers only on its first visit.
                if (!logFileDestin.getFileIsOpen()) {
                    telemetryManager.openTelemDestin(logFileDestin, curTime);
                    if (hasPackageHeader) {
                        InstrumentPkgConfig pkgConfig = InstrumentPkgConfig.getInstance();
                        pkgConfig.writePackageFile(instrumentPkg, logFileDestin.getLogFile());
                    }
                    if (fileHeader != null) {
                        fileHeader.write(logFileDestin, curTime);
                    }
                    // Append the column headers to the log file.
                    if (columnHeaders != null) {
                        OutputStreamWriter osWriter = null;
                        logFile = logFileDestin.getLogFile();
                        try {
                            boolean append = true;
                            // Append mode keeps what the open and header writes already put in the
                            // file and adds the column line after it.
                            FileOutputStream fos = new FileOutputStream(logFile, append);
                            osWriter = new OutputStreamWriter(fos, UTF8_CHARSET);
                            osWriter.append(columnHeaders);
                            osWriter.flush();
                        } catch (IOException ex) {
                            String[] args = { logFile.getPath() };
                            throw new SharedCoreException(LogMessage.M4615, args, ex);
                        } finally {
                            try {
                                if (osWriter != null)
                                    osWriter.close();
                            } catch (IOException ex) {
                                EventLog.instance().warn(LogMessage.M4616, "SharedLib",
                                        logFile.getAbsolutePath(), ex);
                            }
                        }
                    }
                }
            }
        } catch (DacnetException dacEx) {
            // An open failure aborts the start before the status task, isLogging and any per-frame
            // logging are set.
            throw new SharedCoreException(LogMessage.M6634, dacEx);
        }
        if (logFileListener != null) {
            // The task runs at once and then every 1000 ms at a fixed rate on its own Timer.
            Timer timer = new Timer();
            loggingTask = new LoggingTimerTask(logFileListener);
            timer.scheduleAtFixedRate(loggingTask, 0, 1000L);
        }
        isLogging = true;
        boolean enable = true;
        // Enabling is per mapping, so a destination shared by three definitions is enabled three
        // times and logStarted reports its prefix three times.
        for (Map.Entry<TelemetryFrameDefn, FileDestination> entry : frameLogFileMap.entrySet()) {
            FileDestination logFileDestin = entry.getValue();
            TelemetryFrameDefn frameDefn = entry.getKey();
            telemetryManager.enableTelemLogging(logFileDestin, frameDefn, enable);
            if (logFileListener != null) {
                String fileNamePrefix = logFileDestin.getFileNamePrefix();
                logFileListener.logStarted(fileNamePrefix);
            }
        }
    }

    public void stopLoggingData() throws SharedCoreException {
        boolean enable = false;
        // With the task nulled, resumeLoggingData will not restart it, since it needs a non-null
        // task.
        if (loggingTask != null) {
            loggingTask.cancel();
            loggingTask = null;
        }
        for (Map.Entry<TelemetryFrameDefn, FileDestination> entry : frameLogFileMap.entrySet()) {
            FileDestination logFileDestin = entry.getValue();
            TelemetryFrameDefn frameDefn = entry.getKey();
            // The map itself is left intact, so a later start reuses the same mappings.
            logFileList.remove(logFileDestin);
            // Logging is disabled before closing; the open check keeps a shared destination from
            // being closed again on its later entries.
            telemetryManager.enableTelemLogging(logFileDestin, frameDefn, enable);
            try {
                if (logFileDestin.getFileIsOpen()) {
                    telemetryManager.closeTelemDestin(logFileDestin);
                    // If the file destination frame count is zero, close and
                    // delete the file.
                    if (logFileDestin.getFrameCount() == 0) {
                        logFileDestin.deleteFile();
                    }
                }
            } catch (DacnetException dacEx) {
                // A close failure ends the loop, so logStopped is not sent and isLogging stays
                // true.
                throw new SharedCoreException(LogMessage.M6635, dacEx);
            }
        }
        if (logFileListener != null) {
            logFileListener.logStopped();
        }
        isLogging = false;
    }

    /**
     * Files stay open; the task is cancelled but kept so resumeLoggingData can read its duration.
     */
    public void pauseLoggingData() {
        boolean enable = false;
        for (Map.Entry<TelemetryFrameDefn, FileDestination> entry : frameLogFileMap.entrySet()) {
            FileDestination logFileDestin = entry.getValue();
            TelemetryFrameDefn frameDefn = entry.getKey();
            telemetryManager.enableTelemLogging(logFileDestin, frameDefn, enable);
        }
        if (loggingTask != null) {
            loggingTask.cancel();
        }
    }

    public void resumeLoggingData() {
        boolean enable = true;
        for (Map.Entry<TelemetryFrameDefn, FileDestination> entry : frameLogFileMap.entrySet()) {
            FileDestination logFileDestin = entry.getValue();
            TelemetryFrameDefn frameDefn = entry.getKey();
            telemetryManager.enableTelemLogging(logFileDestin, frameDefn, enable);
        }
        // The new task is built with getDuration() of the cancelled one; nothing is scheduled
        // after stopLoggingData or without a listener.
        if (logFileListener != null && loggingTask != null) {
            Timer timer = new Timer();
            loggingTask = new LoggingTimerTask(logFileListener, loggingTask.getDuration());
            timer.scheduleAtFixedRate(loggingTask, 0, 1000L);
        }
    }

    public void loggedFrameCount(TelemetryDestination telemDestin, long frameCount) {
        if (logFileListener != null) {
            logFileListener.loggedFrameCount(telemDestin.getIdentifier(), frameCount);
        }
    }
}
