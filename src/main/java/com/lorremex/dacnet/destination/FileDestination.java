package com.lorremex.dacnet.destination;

import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.timestamp.AsciiTimeStamp;
import com.lorremex.dacnet.instPkg.frame.timestamp.BinaryTimeStamp;
import com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampDefn;
import com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampType;
import com.lorremex.dacnet.tam.FrontEndListener;
import com.lorremex.dacnet.tam.TelemetryFrame;
import com.lorremex.dacnet.tam.util.LogMessage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.DacnetUtil;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * An extension of <code>TelemetryDestination</code>, this implementation
 * writes telemetry frames to a local file.
 */
public class FileDestination extends TelemetryDestination {

    /**
     * Together these build names of the form
     * <baseName>_<yyyy-MM-dd>_<HH-mm-ss><suffix><extension>. The fields are zero-padded and run
     * from largest to smallest unit, so names of one day sort by creation time as plain text.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String TIME_FORMAT = "HH-mm-ss";
    public static final String TLF_LOG_EXT = ".tlf";
    /**
     * A file that is still being written carries this after its normal extension, as in
     * x.tlf.lock. unlock strips it again once the file is finished.
     */
    public static final String LOCK_EXT = ".lock";

    /** 
     * Amount of time, in minutes, before the next data file should be rolled over. Only 
     * used by the initial data file upon startup.    
     */
    private final static int INITIAL_ROLLOVER_BUFFER = 5;

    // Xml Log file tags
    private final static String HEADER_DOC_TAG = "</TelemetryLog>";

    // The size of the buffer used for reading data at the beginning of the xml file.
    private final static int XML_BUFFER_SIZE = 1000;

    /** 
     * Holds the actual file name of the file used by the destination writer.
     */
    private String fileName;

    /** 
     * Holds the portion of the file name that forms the prefix, i.e.
     * <baseName>_<date>_<time>.
     */
    private String fileNmPrefix;

    /** 
     * Holds the portion of the file name that forms the suffix. This is
     * an empty string unless a suffix is given on construction.
     */
    private String fileNmSuffix;

    /** 
     * Holds the portion of the file name that forms the extension.
     */
    private String extension;

    /** 
     * Holds the absolute file path of the parent directory of the 
     * log files of this destination writer.  
     */
    private String absolutePath;

    /** 
     * Holds the relative file path, appended to the absolute path, of the
     * parent directory of the log files of this destination writer.
     */
    private String relativePath;
    
    /** 
     * Holds the base name (i.e. without date-time) component of the 
     * file name of the logged file for this destination writer.
     */
    private String baseName;

    /** 
     * Holds the file path of the file which is being logged to with
     * this destination writer.  
     */
    private String filePath;

    /** 
     * Indicates whether an existing log file of the same day should be
     * appended to rather than a new file being created.
     */
    private boolean appendMode;

    /** 
     * Indicates whether the input data frames should be written
     * together with their time-stamps.
     */
    private boolean timeStamped;
    
    /**
     * Holds the next rollover time for which data files should be rolled over.
     * Initialized to the midnight following startup and updated after each file roll.  
     */
    private Date nextFileCreationTime;

    /**
     * Reference to the front end for which this destination is assigned.
     */
    private FrontEndListener frontEndListener;

    /** 
     * Holds a handle to the <code>FileOutputStream</code> instance
     * used for writing data to the <code>File</code> path.
     */
    private FileOutputStream fout;

    /**
     * SimpleDateFormat for appending date to file name 
     */
    private SimpleDateFormat dateFormat;

    /**
     * SimpleDateFormat for appending time to file name 
     */
    private SimpleDateFormat timeFormat;

    /** 
     * Signals whether the destination has written the appropriate
     * header record to the logged file, or simply appended on to
     * an existing file.
     */
    private boolean wroteHeader;

    /**
     * Signal if the file is currently open for writing.
     */
    private boolean fileIsOpen;

    /** 
     * Holds a pointer to the current log file being written to.
     */
    private File logFile;
    
    /**
     * When enabled, acceptFrame will check the current frame's timestamp and roll
     * over to a new file if it is after the scheduled file rollover time.
     */
    private boolean fileRolloverEnabled;
    
    /**
     * Counter to track number of frames successfully logged to persistent store.
     */
    private long frameCount;
    
    /**
     * Constructor. Constructs a new FileDestination with the
     * specified token.
     *
     * @param token   a reference to the token uniquely identifying 
     *    the <code>TelemetryDestination</code> instance
     * @param baseName   the base name for the log file, to which the
     *    date and time of creation are appended
     * @param fileNameSuffix   the suffix (i.e. the portion following
     *    the date-time-stamp) appended to the file name
     * @param extension   the file extension of the log file
     * @param absolutePath   the file path of the parent directory of
     *    the log file
     * @param appendMode   a boolean flag indicating whether an existing
     *    log file of the same day should be appended to
     * @param timeStamped   a boolean flag indicating whether each logged
     *    frame should be written together with its time-stamp
     */
    public FileDestination (
        String token, String baseName, String fileNameSuffix,
        String extension, String absolutePath, boolean appendMode,
        boolean timeStamped) {

        // The chained constructors reset the suffix to "", so the suffix can only be applied after
        // they return. File rollover is always off on this path.
        this(token, baseName, extension, absolutePath, appendMode, timeStamped);
        this.fileNmSuffix = fileNameSuffix;
    }

    /**
     * Constructor. Constructs a new FileDestination with the
     * specified token.
     *
     * @param token   a reference to the token uniquely identifying 
     *    the <code>TelemetryDestination</code> instance
     * @param baseName   the base name for the log file, to which the
     *    date and time of creation are appended
     * @param extension   the file extension of the log file; default is .tlf
     * @param absolutePath   the file path of the parent directory of
     *    the log file
     * @param appendMode   a boolean flag indicating whether an existing
     *    log file of the same day should be appended to
     * @param timeStamped   a boolean flag indicating whether each logged
     *    frame should be written together with its time-stamp
     */
    public FileDestination (
        String token, String baseName, String extension,
        String absolutePath, boolean appendMode,
        boolean timeStamped) {

        // The chained constructor sets the ".tlf" default, so the extension is overridden
        // afterwards. This chain always passes fileRollover as false.
        this(token, baseName, absolutePath, appendMode, timeStamped, false);
        this.extension = extension;
    }

    /**
     * Constructor. Constructs a new FileDestination with the
     * specified token.
     *
     * @param token   a reference to the token uniquely identifying 
     *    the <code>TelemetryDestination</code> instance
     * @param baseName   the base name for the log file, to which the
     *    date and time of creation are appended
     * @param absolutePath   the file path of the parent directory of
     *    the log file
     * @param appendMode   a boolean flag indicating whether an existing
     *    log file of the same day should be appended to
     * @param timeStamped   a boolean flag indicating whether each logged
     *    frame should be written together with its time-stamp
     */
    public FileDestination (
            String token, String baseName, 
            String absolutePath, boolean appendMode,
            boolean timeStamped) {

        // Rollover stays off here. Use the six-argument form with fileRollover to enable it.
        this(token, baseName, absolutePath, appendMode, timeStamped, false);
    }
    
    /**
     * Constructor. Constructs a new FileDestination with the
     * specified token.
     *
     * @param token   a reference to the token uniquely identifying 
     *    the <code>TelemetryDestination</code> instance
     * @param baseName   the base name for the log file, to which the
     *    date and time of creation are appended
     * @param absolutePath   the file path of the parent directory of
     *    the log file
     * @param appendMode   a boolean flag indicating whether an existing
     *    log file of the same day should be appended to
     * @param timeStamped   a boolean flag indicating whether each logged
     *    frame should be written together with its time-stamp
     * @param fileRollover   a boolean flag indicating that this destination
     *    log should roll over to a new file after midnight.
     */
    public FileDestination (
        String token, String baseName, 
        String absolutePath, boolean appendMode,
        boolean timeStamped, boolean fileRollover) {

        super(token);
        this.baseName = baseName;
        this.absolutePath = absolutePath;
        this.appendMode = appendMode;
        this.timeStamped = timeStamped;
        // Empty defaults keep name concatenation from producing the text "null" before a name has
        // been set.
        fileNmSuffix = "";
        fileNmPrefix = "";
        extension = TLF_LOG_EXT;
        // No stream exists until open, and acceptFrame writes only while this flag is true.
        setFileIsOpen(false);
        // Each instance keeps its own formatters, because SimpleDateFormat is not thread-safe.
        // Here they are used only by setFileName.
        timeFormat = new SimpleDateFormat(TIME_FORMAT);
        dateFormat = new SimpleDateFormat(DATE_FORMAT);
        setFileRolloverEnabled(fileRollover);
        // The 5-minute shift keeps a start just before midnight from rolling over almost at once.
        // Started at 23:57, the shifted time is 00:02 the next day, so the first rollover is at
        // the midnight after that: about 24 hours away rather than 3 minutes.
        Calendar curDate = Calendar.getInstance();
        curDate.add(Calendar.MINUTE, INITIAL_ROLLOVER_BUFFER);
        nextFileCreationTime = DacnetUtil.getMidnightNextDay(curDate.getTime());
    }

    /**
     * Returns the base name (i.e. without date-time) component of the file name
     * for this destination writer.
     */
    public String getBaseName() {
        return baseName;
    }

    /**
     * Returns the absolute base path of the parent directory of
     * the log files.
     */
    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Sets the relative path of the parent reference directory of
     * the destination writer
     */
    public void setRelativePath(String relPath) {
        relativePath = relPath;
    }

    /**
     * Returns the relative file path of the parent directory of the 
     * <code>FileDestination</code> object.  
     */
    public String getRelativePath() {
        return relativePath;
    }

    /**
     * Returns a boolean flag indicating whether the log
     * file associated with this writer is to be appended
     * to or not.  
     */
    public boolean getAppendMode() {
        return appendMode;
    }

    /**
     * Returns a boolean flag indicating whether the frames
     * logged by this writer are written with their
     * time-stamps or not.  
     */
    public boolean getTimeStamed() {
        return timeStamped;
    }

    /**
     * Returns the unlocked file name of the most recently created log file.  
     */
    public String getUnlockFileName() {
        // The prefix is set only when a new file is created. After appending to an existing file,
        // this name may therefore differ from getFileName().
        return fileNmPrefix + fileNmSuffix + extension;
    }

    /**
     * Returns the prefix of the file name of the most recently created log file.  
     */
    public String getFileNamePrefix() {
        return fileNmPrefix;
    }

    /**
     * Sets the <code>fileName</code> instance variable.  
     */
    private void setFileName(String fileName){
        this.fileName = fileName;
    }

    /**
     * Returns the <code>fileName</code> instance variable.  
     */
    public String getFileName(){
        return fileName;
    }

    /**
     * Returns the directory path of the data file.  
     */
    private String getDirectoryPath() {
        // With no relative path, files go directly in absolutePath.
        String dirPath = absolutePath;
        if (relativePath != null) {
            dirPath = dirPath + File.separator + relativePath;
        }
        return dirPath;
    }

    /**
     * Sets the file path of the data file, using the absolute and
     * relative directory paths.
     */
    private void setFilePath(String fileName){
        // The path is resolved against the directory at call time, so a later setRelativePath
        // affects only paths set after it.
        filePath = getDirectoryPath() + File.separator + fileName;
    }

    /**
     * Returns the <code>filePath</code> instance variable.  
     */
    public String getFilePath(){
        return filePath;
    }

    /**
     * Returns a File instance associated with the FileDestination.
     */
    public File getLogFile() {
        return logFile;
    }

    /**
     * Calculates a new log file name for this instance using the
     * given <code>Date</code> if no existing log file is found
     * in the current directory to continue to append to. The log
     * directory is created if it does not exist.
     * 
     * @param curTime a <code>Date</code> used if a new log file
     * needs to be constructed
     */
    public void setFileName(Date curTime) throws DacnetException {

        // Every log of this base name for the same day contains this substring, whatever its time,
        // suffix or extension.
        String fileNmSubStr = baseName + "_" + dateFormat.format(curTime);

        // Look for previous log to append to (including files that have been
        //   locked).
        fileName = null;

        // DETERMINE IF THE LOG FOLDER EXISTS AND IF NOT CREATE IT
        File telemDir = new File(getDirectoryPath());
        // The mkdirs result is ignored. If the directory still cannot be made, createNewFile below
        // fails and raises M6350.
        if (!telemDir.exists()) {
            telemDir.mkdirs();
        }

        if (appendMode) {

            // RETRIEVE ALL THE CURRENT LOG FILES IN THE DIRECTORY
            String[] fileNameList = telemDir.list();
            String fileNmLocal;

            // list returns null when the directory cannot be read. A new file is then created,
            // just as when nothing matches.
            if (fileNameList != null) {
                // Any file name starting with <baseName>_<date>_ is a possible
                // append target. Since the time part of the name sorts
                // alphabetically, the greatest such name is the most recent
                // log file of the day.
                for (int fileNmIndex = 0; fileNmIndex < fileNameList.length; fileNmIndex++) {

                    fileNmLocal = fileNameList[fileNmIndex];

                    if ((fileNmLocal.startsWith(fileNmSubStr + "_")) &&
                            ((fileName == null) || 
                                    (fileName != null) && (fileName.compareTo(fileNmLocal) < 0))) {

                        setFileName(fileNmLocal);
                        setFilePath(fileName);
                        logFile = new File(filePath);
                        // A file being appended to keeps its existing header, so none is written
                        // again.
                        setWroteHeader(true);
                    }
                }
            }
        }

        // ESTABLISH POSSIBLE FILE NAME PREFIX
        //
        // If a file name was found (i.e. one that is being appended to)
        // keep it, otherwise create a new file whose header is not yet
        // written.
        if (fileName == null) {
            // Only a newly created file gets a fresh prefix. In append mode fileNmPrefix keeps its
            // earlier value.
            fileNmPrefix = fileNmSubStr + "_" + timeFormat.format(curTime);
            setFileName(fileNmPrefix + fileNmSuffix + extension);
            setFilePath(fileName);

            // Now that the new file name and path has been set, create
            // the file so file operations can be performed on it
            try {
                logFile = new File(filePath);
                // createNewFile returns false without error if the file already exists, for
                // example after a second call within the same second. That existing file is then
                // reused.
                logFile.createNewFile();
            } catch (IOException ioEx) {
                String nodeID = "DataAcquisition";
                EventLog.instance().error(LogMessage.M6350, nodeID, filePath, ioEx);

                // The error is both logged and thrown. openNewFile and fileRollOver catch it and
                // keep running.
                throw new DacnetException(LogMessage.M6350, new Object[] { filePath }, ioEx);
            }

            // A new file starts without a header. It is written separately, through
            // writeHeaderRecord or, during rollover, writeHeader.
            setWroteHeader(false);
        }
    }

    /**
     * Rename the current log file to the given name within the same directory.
     * 
     * @param newName  the new name of the file
     * @return         true on success else false
     */
    private boolean renameFile(String newName) {
        
        boolean done;
        File newFile = new File(getDirectoryPath() + File.separator + newName);
        // Name, path and logFile change only when the rename succeeds, so a failed rename leaves
        // the destination on the old file.
        if (done = logFile.renameTo(newFile)) {
            setFileName(newName);
            setFilePath(newName);
            logFile = newFile;
        }
        return done;
    }
    
    /**
     * Attempt to delete the current file. If the file exists but we are unable
     * to delete it, an exception is not thrown.
     * 
     * @return true on success else false
     */
    public boolean deleteFile() {
        return logFile.delete();
    }
    
    /**
     * Sets the <code>wroteHeader</code> property.  
     */
    public void setWroteHeader(boolean wroteHeader) {
        this.wroteHeader = wroteHeader;
    }

    /**
     * Sets the <code>fileIsOpen</code> property.  
     */
    private synchronized void setFileIsOpen(boolean fileIsOpen) {
        this.fileIsOpen = fileIsOpen;
    }
    
    /**
     * Gets the <code>fileIsOpen</code> property.  
     */
    public synchronized boolean getFileIsOpen() {
        return fileIsOpen;
    }
    
    /**
     * If set, the FileDestination rolls over to a new file once a frame's
     * timestamp passes the scheduled rollover time.
     */
    public final synchronized void setFileRolloverEnabled(boolean fileRolloverEnabled) {
        this.fileRolloverEnabled = fileRolloverEnabled;
    }
    
    /**
     * Returns the number of frames written by this FileDestination since open was called, and is 
     * reset to 0 on open.
     */
    public long getFrameCount() {
        return frameCount;
    }
    
    /**
     * Returns <code>true</code> if the header record has already
     * been written to the log file associated with this destination
     * instance, <code>false</code> otherwise.
     */
    public boolean headerWrote() {
        return wroteHeader;
    }

    /**
     * Writes the header record to the log file associated with this
     * destination instance.
     */
    public void writeHeaderRecord(HeaderRecord headerRecord) throws DacnetException {
        // Unlike writeHeader, this leaves wroteHeader unchanged; callers record it with
        // setWroteHeader.
        try {
            fout.write(headerRecord.getHeaderText().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ioEx){
            throw new DacnetException(LogMessage.M6352, ioEx);
        }
    }

    /**
     * Writes the XML header text to the current log file
     */
    private void writeHeader(String xmlHeader) throws DacnetException {
        try {
            // wroteHeader becomes true only after the write has succeeded.
            fout.write(xmlHeader.getBytes(StandardCharsets.UTF_8));
            setWroteHeader(true);
        } catch (IOException ioEx){
            throw new DacnetException(LogMessage.M6352, ioEx);
        }
    }
    
    /**
     * Opens filePath in append mode, so setFileName(Date) must already have set the path. Existing
     * content, including any header, is kept. The listener is stored for per-frame counts and must
     * be set before acceptFrame writes. Returns false after logging if the file cannot be opened.
     */
    public synchronized boolean open(FrontEndListener frontEnd) {
        frontEndListener = frontEnd;
        this.frameCount = 0;
        try {
            fout = new FileOutputStream(filePath, true);
            setFileIsOpen(true);
            
        }
        catch (FileNotFoundException fnfEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6353, nodeID, filePath, fnfEx);
            return false;
        }
        return true;
    }

    /**
     * Private method to actually open the current file and throws DacnetExceptions.
     */
    private void privateOpen() throws DacnetException {
        try {
            // Unlike open, this leaves fileIsOpen and frameCount as they are; callers set the flag
            // themselves.
            fout = new FileOutputStream(filePath, true);
        }
        catch (FileNotFoundException fnfEx) {

            throw new DacnetException(LogMessage.M6353, new Object[] { filePath }, fnfEx);
        }
    }
    
    @Override
    public synchronized boolean close() {

        // Cleared first so that acceptFrame stops writing even if the close below fails.
        setFileIsOpen (false);

        // fout is null when no open has succeeded.
        if (fout != null) {
            try {
                fout.close();
            }
            catch (IOException ioEx) {
                String nodeID = "DataAcquisition";
                EventLog.instance().error(LogMessage.M6354, nodeID, filePath, ioEx);
                return false;
            }
        }
        return true;
    }

    /**
     * Lock the current file by renaming it with a .lock extension at the end.
     * 
     * @throws DacnetException if renaming the file failed
     */
    public void lock() throws DacnetException {
        String fileNm = getFileName();
        // Only a name ending in the current extension can be locked. A name that already ends in
        // .lock, as an append target can, is refused as an invalid extension.
        if ((fileNm != null) && fileNm.endsWith(extension)) {
            if (!renameFile(fileNm + ".lock")) {
                String reason = "Rename error";
                Object[] params = { fileNm, reason };
                EventLog.instance().error(LogMessage.M6351, "DataAcquisition", params);
                throw new DacnetException(LogMessage.M6351, params);
            }
        } else {
            String reason = "Invalid file extension";
            Object[] params = { fileNm, reason };
            EventLog.instance().error(LogMessage.M6351, "DataAcquisition", params);
            throw new DacnetException(LogMessage.M6351, params);
        }
    }

    /**
     * Unlock the current file by renaming it without the .lock extension at the end.
     * 
     * @throws DacnetException if renaming the file failed
     */
    public void unlock() throws DacnetException {
        String fileNm = getFileName();
        String nodeID = "DataAcquisition";

        if ((fileNm != null) && fileNm.endsWith(LOCK_EXT)) {
            // ".lock" is five characters, so x.tlf.lock becomes x.tlf.
            int endIndex = fileNm.length() - ".lock".length();
            if (!renameFile(fileNm.substring(0, endIndex))) {
                String reason = "Rename error";
                Object[] params = { fileNm, reason };
                EventLog.instance().error(LogMessage.M6355, "DataAcquisition", params);
                throw new DacnetException(LogMessage.M6355, params);
            }
        } else {

            String reason = "Invalid file extension";
            Object[] params = { fileNm, reason };
            EventLog.instance().error(LogMessage.M6355, "DataAcquisition", params);
            throw new DacnetException(LogMessage.M6355, params);
        }
    }

    /**
     * Unlock the specified file (as a file name within the log directory),
     * then restore the current file name and path.
     * 
     * @param fileName the name of the file to unlock
     * 
     * @throws DacnetException if renaming failed
     */
    private void unlock(String fileName) throws DacnetException {
        // unlock() works on the current name, so the target is swapped in temporarily. The finally
        // block restores the current name and path whether or not the rename succeeded.
        String curFile = getFileName();
        setFileName(fileName);
        setFilePath(fileName);

        try {
            unlock();
        } catch (DacnetException dacEx) {
            throw dacEx;
        } finally {
            setFileName(curFile);
            setFilePath(curFile);
        }
    }

    /**
     * Opens a brand new data log file.
     */
    private void openNewFile() {
        
        // This runs after a write failure. The wall clock, not the frame timestamp, names the
        // replacement file.
        Date curTime = Calendar.getInstance().getTime();
            
        // Attempt to close any open current data log file.  
        try {
            // A close failure is logged only at debug level, so the switch to a new file still
            // goes ahead.
            fout.close();
        }
        catch (IOException ioEx) {
            EventLog.instance().debug("Error closing current data log file","DataAcquisition",ioEx);
        }
        
        // A rolling destination copies the header of the current file so that later rollovers can
        // find it in the new file.
        String xmlHeader = null;
        if (fileRolloverEnabled && headerWrote()) {
            try {
                xmlHeader = getXMLHeader();
            } catch (DacnetException dacEx) {
                // getXMLHeader has already logged the error; the new file is opened without it.
            }
        }
        
        EventLog.instance().debug("Attempting to open a new data log file.","DataAcquisition");
        
        // The new file is renamed to its .lock name before the stream is opened, so fout is opened
        // on the locked path.
        try {
            // First set a new log file name 
            setFileName(curTime);
            if (!getFileName().endsWith(LOCK_EXT)) {
                lock ();
            }
            privateOpen();
            if ((xmlHeader != null) && !headerWrote()) {
                writeHeader(xmlHeader);
            }
        }
        catch (DacnetException ioEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6353, nodeID, filePath, ioEx);
        }
    }
    
    /**
     * Write the data frame to the data log file
     */
    private void writeDataFrame(TelemetryFrame telemFrame) throws IOException {
        byte[] header = telemFrame.getHeader();
        byte[] frame = telemFrame.getFrame();

        try {
            fout.write(header);
            // The whole header array is written, but only the first getFrameLength() bytes of the
            // frame buffer.
            fout.write(frame, 0, telemFrame.getFrameLength());
            // The count rises and is reported only after both writes succeed, so it counts
            // complete frames.
            frontEndListener.loggedFrameCount(this, ++frameCount);
        } catch (IOException ioEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6358, nodeID, getFileName(), ioEx);
            throw ioEx;
        }
    }

    /**
     * Writes an ascii time stamp to the data log file
     */
    private void writeAsciiTimeStamp(AsciiTimeStamp stampDefn, Date timeStamp) throws IOException {
        try {
            String ascTimeStamp = stampDefn.getTimeFormat().format(timeStamp);
            fout.write(ascTimeStamp.getBytes(StandardCharsets.UTF_8));
            // The delimiter bytes separate the text stamp from the frame header that follows.
            fout.write(stampDefn.getDelimiter());
        } catch (IOException ioEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6358, nodeID, getFileName(), ioEx);
            throw ioEx;
        }
    }
    
    /**
     * Writes a binary time stamp to the data log file
     */
    private void writeBinaryTimeStamp(BinaryTimeStamp stampDefn, Date timeStamp) throws IOException {
        
        byte[] stampBytes;
        // Every stamp type other than UNIX64BIT uses the second converter.
        if (stampDefn.getStampType() == TimeStampType.UNIX64BIT) {
            stampBytes = BinaryTimeStamp.convertDateToUnix64(timeStamp);
        } else {
            stampBytes = BinaryTimeStamp.convertDateToLorremex(timeStamp);
        }

        try {
            fout.write(stampBytes);
        } catch (IOException ioEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6358, nodeID, getFileName(), ioEx);
            throw ioEx;
        }
    }

    /**
     * Destination data log files are designed to only have one header per file. Therefore we need to read
     * in the header of an existing log file into a string to be used in each subsequent destination data
     * log file.
     * 
     * @return String containing the XML header text read from the log file
     */
    private String getXMLHeader() throws DacnetException {
        
        // Reads in 1000-byte blocks until the accumulated text contains the closing tag. The tag
        // can straddle two blocks, so the search covers everything read so far, not just the
        // latest block.
        byte[] inBuffer = new byte[XML_BUFFER_SIZE];
        boolean done = false;
        int numBytesRead = 0;
        FileInputStream fileIn;
        
        try {
            fileIn = new FileInputStream(getFilePath());
        }
        catch (FileNotFoundException fnfEx) {

            String reason = "Unable to obtain XML header";
            Object[] params = { getFileName(), reason };
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6353, nodeID, params, fnfEx);
            throw new DacnetException(LogMessage.M6353, params, fnfEx);
        }

        StringBuilder xmlHeader = new StringBuilder();

        try {
            // read the xml file until the closing header tag is found
            while ((numBytesRead >= 0) && !done) {
                numBytesRead = fileIn.read(inBuffer);
                xmlHeader.append(new String(inBuffer, StandardCharsets.UTF_8));
                if (xmlHeader.lastIndexOf(HEADER_DOC_TAG) >= 0) {
                    done = true;
                }
            }

        }
        catch (IOException ioEx) {

            String reason = "Unable to obtain XML header";
            Object[] params = { getFileName(), reason };
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6353, nodeID, params, ioEx);
            throw new DacnetException(LogMessage.M6353, params, ioEx);
        }
        finally {
            try {
                fileIn.close();
            }
            catch (IOException ioEx) {
                EventLog.instance().debug("Error closing file stream " + getFilePath() + " while reading XML log header","DataAcquisition",ioEx);
            }
        }

        // End of file was reached without the closing tag, so there is no complete header to copy
        // and the rollover is abandoned.
        if (!done) {

            String reason = "Error reading XML header";
            Object[] params = { getFileName(), reason };
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6357, nodeID, params);
            throw new DacnetException(LogMessage.M6353, params);
        }

        // Bytes read past the closing tag are frame data and are cut off, so the new file receives
        // the header alone.
        return xmlHeader.substring(0, xmlHeader.lastIndexOf(HEADER_DOC_TAG) + HEADER_DOC_TAG.length());
    }

    /**
     * Perform the operations necessary to roll over the current data files.
     */
    private void fileRollOver() {

        // Wall-clock time names the new file and sets the next rollover time, even though a frame
        // timestamp triggered the rollover.
        Date curDate = new Date();
        
        // Save the current file and stream pointers.
        FileOutputStream curFout = fout;
        // The old stream, name and header flag are saved so that a failed rollover can restore
        // them and keep writing to the old file.
        String curFileName = getFileName();
        boolean curWroteHeader = headerWrote();
        
        // Mark the file as closed until all the file roll over activity has been completed.
        setFileIsOpen(false);
        
        // The header must be read before setFileName switches filePath to the new file, because
        // getXMLHeader reads from getFilePath().
        try {
            
            // Copy the xml header from our current file
            String xmlHeader = getXMLHeader();
            
            // FileDestination is auto rolling over its files. So we need to open
            // a new file.
            setFileName(curDate);
            // Here the stream is opened on the unlocked name and the file is renamed afterwards,
            // the reverse of the order in openNewFile.
            privateOpen();
            lock ();
            // Write the contents of the XML header to the data file
            writeHeader(xmlHeader);
            // Writing resumes only once the new file holds the copied header.
            setFileIsOpen(true);
        }
        catch (DacnetException dacEx) {
            
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6356, nodeID, getFileName(), dacEx);
            // Back out of this file roll over operation
            if (fout != curFout) {
                try {
                    fout.close();
                } catch (IOException ioEx) {
                    EventLog.instance().debug("Error closing new data log file","DataAcquisition",ioEx);
                }
            }
            fout = curFout;
            setFileName(curFileName);
            setFilePath(curFileName);
            setWroteHeader(curWroteHeader);
            setFileIsOpen(true);
            return;
        }
        
        // Close off the previous file.
        try {
            // The old stream is closed only after the new file is ready, so a failed switch can
            // fall back to it.
            curFout.close();
        }
        catch (IOException ioEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6354, nodeID, getFileName(), ioEx);
        }

        // We are now done with the old file so unlock it
        try {
            // Drops the .lock suffix from the finished file. On failure the file keeps its .lock
            // name and only an error is logged.
            unlock (curFileName);
        } catch (DacnetException dacEx) {
            String nodeID = "DataAcquisition";
            EventLog.instance().error(LogMessage.M6355, nodeID, getFileName(), dacEx);
        }

        // Set flag so that we aren't to do the file roll over again until 
        // midnight of the next day.
        nextFileCreationTime = DacnetUtil.getMidnightNextDay(curDate);
    }
    
    @Override
    public synchronized void acceptFrame(TelemetryFrame telemFrame) {

        if(loggingIsEnabled()){
            AsciiTimeStamp ascStampDefn;
            BinaryTimeStamp binStampDefn;
            TimeStampDefn stampDefn;
            
            // Get the frame's timestamp
            Date frameTimeStamp = telemFrame.getTimeStamp();
            
            // The frame's timestamp, not the clock, triggers rollover. A frame stamped before
            // nextFileCreationTime never triggers it.
            if (fileRolloverEnabled && frameTimeStamp.after(nextFileCreationTime)) {
                fileRollOver();
            }

            // False before open or after close. Such frames are dropped without any error.
            if (getFileIsOpen()) {
                
                TelemetryFrameDefn frameDefn = telemFrame.getFrameDefn();
                stampDefn = frameDefn.getTimeStampDefn();

                try {
                    // Attempt to time-stamp the frame immediately before writing 
                    // the header and the frame.
                    if (timeStamped) {
                        if (stampDefn instanceof AsciiTimeStamp) {
                            ascStampDefn = (AsciiTimeStamp) stampDefn;
                            writeAsciiTimeStamp (ascStampDefn, frameTimeStamp);
                        }
                    }
                        
                    writeDataFrame(telemFrame);
                        
                    // An ASCII stamp therefore precedes the header, while a binary stamp follows
                    // the frame bytes.
                    if (timeStamped) {
                        if (stampDefn instanceof BinaryTimeStamp) {
                            binStampDefn = (BinaryTimeStamp) stampDefn;
                            writeBinaryTimeStamp(binStampDefn, frameTimeStamp);
                        }
                    }

                    fout.flush();
                    
                } catch (IOException ioEx) {
                    // The data frame could not be written, so switch to a new file.
                    openNewFile();
                }
            }
        }
    }

    @Override
    public void pushErrorCondition(String frameID, Message message, Object[] extraInfo) {
      EventLog.instance().debug(message,"DataAcquisition",extraInfo);
    }
}
