package com.lorremex.shared.util;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.openide.util.NbPreferences;

/**
 * Base class used to keep track of User Settings
 */
public abstract class SharedPreferences {

    /**
     * These strings are the keys under which values persist in the preferences node. Renaming any
     * key makes previously saved values invisible, so the getters fall back to the matching DEF_
     * value.
     */
    private static final String KEY_REPLAY_DIALOG_CHECK_STATE = "REPLAY_DIALOG_CHECK_STATE";
    private static final String KEY_MAX_WAKEUP_ATTEMPTS = "MAX_WAKEUP_ATTEMPTS";
    private static final String COMMAND_RESPONSE_TIME = "COMMAND_RESPONSE_TIME";
    private static final String FILE_LISTING_TIME = "FILE_LISTING_TIME";
    private static final String DEFAULT_DIR = "DEFAULT_DIR";
    private static final String SHOW_DIR_DIALOG = "SHOW_DIR_DIALOG";
    private static final String AUTO_CONNECT = "AUTO_CONNECT";
    private static final String WINDOW_PERSIST = "WINDOW_PERSIST";
    private static final String UTC_TIME_ZONE = "UTC_TIME_ZONE";
    private static final String DECIMAL_PLACES = "DECIMAL_PLACES";
    private static final String SHOW_ADVANCED_UI = "SHOW_ADVANCED_UI";
    private static final String MSG_ERROR_DIALOG = "MSG_ERROR_DIALOG";
    private static final String LOST_BYTES_LOGGED = "LOST_BYTES_LOGGED";
    private static final String MSG_LOG_LEVEL = "MSG_LOG_LEVEL";
    private static final String MSG_FILE_TYPE = "MSG_FILE_TYPE";
    private static final String MAX_LOG_FSIZE = "MAX_LOG_FSIZE";
    private static final String MAX_LOG_FBKUP = "MAX_LOG_FBKUP";
    private static final String SHOW_LONGS_AS_HEX = "SHOW_LONGS_AS_HEX";
    private static final String AUTO_LOGGING_SETTING = "AUTO_LOGGING_SETTING";
    /**
     * The stored key has a doubled underscore, and saved values are found only under this exact
     * string. Changing it makes existing settings unreachable, and the getter would then return
     * the default.
     */
    private static final String AUTO_LOGGING_INTERVAL_SETTING = "AUTO_LOGGING__INTERVAL_SETTING";
    private static final String AUTO_LOGGING_DURATION = "AUTO_LOGGING_DURATION";
    private static final String AUTO_LOGGING_INTERVAL = "AUTO_LOGGING_INTERVAL";
    private static final String TIME_SERIES_AXIS_MINUTES = "TIME_SERIES_AXIS_MINUTES";
    private static final String TIME_SERIES_AXIS_UNLIMITED = "TIME_SERIES_AXIS_UNLIMITED";
    private static final String TIME_SERIES_ENABLE_RANGE_ZOOM = "TIME_SERIES_ENABLE_RANGE_ZOOM";
    private static final String TIME_SERIES_ENABLE_TIME_ZOOM = "TIME_SERIES_ENABLE_TIME_ZOOM";
    private static final String DEPTH_PROFILE_ENABLE_DEPTH_ZOOM = "DEPTH_PROFILE_ENABLE_DEPTH_ZOOM";
    private static final String DEPTH_PROFILE_ENABLE_DOMAIN_ZOOM = "DEPTH_PROFILE_ENABLE_DOMAIN_ZOOM";
    private static final String SPECTRUM_HISTORY_LIMIT = "SPECTRUM_HISTORY_LIMIT";
    private static final String SPECTRUM_HISTORY_UNLIMITED = "SPECTRUM_HISTORY_UNLIMITED";
    private static final String ENABLE_ACQUISITION_WINDOW = "ENABLE_ACQUISITION_WINDOW";
    private static final String ENABLE_ACQUISITION_MONITOR = "ENABLE_ACQUISITION_MONITOR";
    private static final String ENABLE_TIME_SERIES_GRAPH = "ENABLE_TIME_SERIES_GRAPH";
    private static final String ENABLE_SPECTRA_GRAPH = "ENABLE_SPECTRA_GRAPH";
    private static final String MBYTE_ERASURE_TIME = "MBYTE_ERASURE_TIME";

    /**
     * This is stored and read back as the level's text and parsed by getMessageLogLevel. It must
     * stay a name that Level.toLevel recognises.
     */
    private static final String DEF_MSG_LOG_LEVEL = Level.INFO.toString();
    /**
     * This holds only the simple class name, with no package, because storeMessageLogFileType
     * writes names in the same form.
     */
    private static final String DEF_MSG_FILE_TYPE = DailyRollingFileAppender.class.getSimpleName();
    private static final String DEF_AUTO_LOGGING_DURATION = "00:00:00";
    private static final String DEF_AUTO_LOGGING_INTERVAL = "00:00:00";
    private static final boolean DEF_REPLAY_CHECK_STATE = false;
    private static final boolean DEF_SHOW_DIR_DIALOG = true;
    private static final boolean DEF_AUTO_CONNECT = false;
    private static final boolean DEF_WINDOW_PERSIST = true;
    private static final boolean DEF_UTC_TIME_ZONE = true;
    private static final boolean DEF_SHOW_ADVANCED_UI = false;
    private static final boolean DEF_MSG_ERROR_DIALOG = true;
    private static final boolean DEF_LOST_BYTES_LOGGED = false;
    private static final boolean DEF_SHOW_LONGS_AS_HEX = false;
    private static final boolean DEF_AUTO_LOGGING_SETTING = false;
    private static final boolean DEF_AUTO_LOGGING_INTERVAL_SETTING = false;
    private static final boolean DEF_TIME_SERIES_AXIS_UNLIMITED = true;
    private static final boolean DEF_TIME_SERIES_ENABLE_RANGE_ZOOM = false;
    private static final boolean DEF_TIME_SERIES_ENABLE_TIME_ZOOM = true;
    private static final boolean DEF_DEPTH_PROFILE_ENABLE_DOMAIN_ZOOM = false;
    private static final boolean DEF_DEPTH_PROFILE_ENABLE_DEPTH_ZOOM = true;
    private static final boolean DEF_SPECTRUM_HISTORY_UNLIMITED = false;
    private static final boolean DEF_ENABLE_ACQUISITION_WINDOW = true;
    private static final boolean DEF_ENABLE_ACQUISITION_MONITOR = true;
    private static final boolean DEF_ENABLE_TIME_SERIES_GRAPH = true;
    private static final boolean DEF_ENABLE_SPECTRA_GRAPH = true;

    private static final long DEF_COMMAND_RESPONSE_TIME = 5000L;
    private static final long DEF_FILE_LISTING_TIME = 30000L;
    private static final long DEF_MBYTE_ERASURE_TIME = 5000L;

    private static final int DEF_SPECTRUM_HISTORY_LIMIT = 500;
    private static final int DEF_WAKEUP_ATTEMPTS = 10;
    private static final int DEF_MAX_LOG_FSIZE = 256;      // max log file size
    private static final int DEF_MAX_LOG_FBKUP = 10;      // max number of log files
    /**
     * This stays null until initialize runs. Before that, getDefaultDataDirPref returns null
     * whenever no directory has been stored.
     */
    protected static String DEF_DEFAULT_DIR = null;
    /**
     * This is not final, because initDefaultTimeSeriesGraphAxisLimit can replace it. It only
     * affects reads where no value is stored.
     */
    private static int DEF_TIME_SERIES_AXIS_MINUTES = 60;
    /**
     * This is not final, because initDefaultDecimalPlaces can replace it. It only affects reads
     * where no value is stored.
     */
    private static int DEF_DECIMAL_PLACES = 2;

    // Min & max values for command response
    public static final int MIN_COMMAND_RESPONSE_TIME = 5;
    /**
     * No store method in this class checks these bounds, so callers must clamp values before
     * storing them.
     */
    public static final int MAX_COMMAND_RESPONSE_TIME = 10;

    /**
     * These bounds are not enforced by storeMaxWakeupAttempts. Validation is left to the caller.
     */
    public static final int MIN_WAKEUP_ATTEMPTS = 5;
    public static final int MAX_WAKEUP_ATTEMPTS = 15;

    // Min & max values for maximum size of log files to keep
    public static final int MIN_MAX_LOG_FSIZE = 10;
    public static final int MAX_MAX_LOG_FSIZE = Integer.MAX_VALUE;      // must fit in 4 bytes
    // Min & max values for maximum number of log files to keep
    public static final int MIN_MAX_LOG_FBKUP = 1;      // must keep at least one
    public static final int MAX_MAX_LOG_FBKUP = Integer.MAX_VALUE;      // must fit in 4 bytes

    /**
     * Preferences node holding the shared settings; may be replaced through initialize.
     */
    protected static Preferences preferences = NbPreferences.root().node("sharedPreferences");

    /**
     * Every member is static, so a subclass constructs an instance only for its own use. The
     * stored state is shared by all instances.
     */
    protected SharedPreferences() {
    }

    /**
     * This must run before any stored value is relied on. Values written earlier went to the
     * default NetBeans node and are not visible in the node passed here.
     */
    public static void initialize(Preferences prefs) {
        // The directory is looked up before the node is swapped, so if this call throws, the
        // previous node stays in place.
        File defaultDir = FileSystemView.getFileSystemView().getDefaultDirectory();

        preferences = prefs;
        // This only sets the fallback path. A directory the user has already stored still wins.
        DEF_DEFAULT_DIR = defaultDir.getAbsolutePath();
    }

    /**
     * This changes only the fallback. A stored decimal-places value is left untouched and still
     * takes precedence.
     */
    public static void initDefaultDecimalPlaces(int defaultDecimal) {
        DEF_DECIMAL_PLACES = defaultDecimal;
    }
    
    /**
     * This changes only the fallback used when no axis limit is stored. It is static, so it
     * applies to every later read.
     */
    public static void initDefaultTimeSeriesGraphAxisLimit(int defaultLimit) {
        DEF_TIME_SERIES_AXIS_MINUTES = defaultLimit;
    }

    /**
     * Default data directory selected by user.
     *
     * @param fullPath  Absolute path of the selected directory.
     */
    public static void storeDefaultDataDir(String fullPath) {
        // Preferences.put throws NullPointerException for a null path, so clearing the setting
        // needs remove rather than storing null.
        preferences.put(DEFAULT_DIR, fullPath);
    }

    /**
     * Get the default data directory stored preference.
     *
     * @return The absolute file path of the selected data directory.
     */
    public static String getDefaultDataDirPref() {
        // The value is returned as stored, and the directory is not checked for existence.
        return preferences.get(DEFAULT_DIR, DEF_DEFAULT_DIR);
    }

    /**
     * Stores the auto connect preference setting
     *
     * @param auto automatically connect
     */
    public static void storeAutoConnectPref(boolean auto) {
        preferences.putBoolean(AUTO_CONNECT, auto);
    }

    /**
     * Gets the auto connect preference setting
     */
    public static boolean getAutoConnectPref() {
        return preferences.getBoolean(AUTO_CONNECT, DEF_AUTO_CONNECT);
    }

    public static int getMaxWakeupAttempts() {
        // Preferences.getInt returns the default of 10 when the stored text is missing or cannot
        // be parsed as an int.
        return preferences.getInt(KEY_MAX_WAKEUP_ATTEMPTS, DEF_WAKEUP_ATTEMPTS);
    }

    /**
     * Store the max wakeup attempts the user is willing to accept
     *
     * @param maxAttempts
     */
    public static void storeMaxWakeupAttempts(int maxAttempts) {
        preferences.putInt(KEY_MAX_WAKEUP_ATTEMPTS, maxAttempts);
    }

    /**
     * Stores the maximum time to wait for command response
     *
     * @param responseTime max response time
     */
    public static void storeMaxCommandResponseTime(long responseTime) {
        // The value is stored unchecked against MIN/MAX_COMMAND_RESPONSE_TIME, and the getter
        // returns it exactly as stored.
        preferences.putLong(COMMAND_RESPONSE_TIME, responseTime);
    }

    public static long getMaxCommandResponseTime() {
        // When nothing is stored, this returns 5000.
        return preferences.getLong(COMMAND_RESPONSE_TIME, DEF_COMMAND_RESPONSE_TIME);
    }

    /**
     * Stores the maximum time to wait for a file listing
     *
     * @param fileListTime max file listing time
     */
    public static void storeMaxFileListingTime(long fileListTime) {
        preferences.putLong(FILE_LISTING_TIME, fileListTime);
    }

    public static long getMaxFileListingTime() {
        // When nothing is stored, this returns 30000.
        return preferences.getLong(FILE_LISTING_TIME, DEF_FILE_LISTING_TIME);
    }

    /**
     * Stores the window persistence preference setting
     *
     * @param persist whether to retain window settings
     */
    public static void storeWindowPersist(boolean persist) {
        preferences.putBoolean(WINDOW_PERSIST, persist);
    }

    /**
     * Gets the window persistence preference setting
     */
    public static boolean getWindowPersistPref() {
        return preferences.getBoolean(WINDOW_PERSIST, DEF_WINDOW_PERSIST);
    }

    public static void storeShowDefaultDirDialog(boolean showDialog) {
        preferences.putBoolean(SHOW_DIR_DIALOG, showDialog);
    }

    public static boolean getShowDefaultDirDialogPref() {
        return preferences.getBoolean(SHOW_DIR_DIALOG, DEF_SHOW_DIR_DIALOG);
    }

    public static void storeDecimalPlacesPref(int decimalPlaces) {
        preferences.putInt(DECIMAL_PLACES, decimalPlaces);
    }

    public static int getDecimalPlacesPref() {
        return preferences.getInt(DECIMAL_PLACES, DEF_DECIMAL_PLACES);
    }

    public static void storeUseUTC(boolean useUTC) {
        preferences.putBoolean(UTC_TIME_ZONE, useUTC);
    }

    public static boolean getUseUTCPref() {
        return preferences.getBoolean(UTC_TIME_ZONE, DEF_UTC_TIME_ZONE);
    }

    public static void storeAdvancedUI(boolean showAdvanced) {
        preferences.putBoolean(SHOW_ADVANCED_UI, showAdvanced);
    }

    public static boolean getAdvancedUI() {
        return preferences.getBoolean(SHOW_ADVANCED_UI, DEF_SHOW_ADVANCED_UI);
    }

    /**
     * Saves the Message Log Level
     *
     * @param logLevel Log Level
     */
    public static void storeMessageLogLevel(Level logLevel) {
        // The level is saved by name, for example "INFO", and a null level throws
        // NullPointerException here.
        preferences.put(MSG_LOG_LEVEL, logLevel.toString());
    }

    /**
     * Gets the Message Log Level
     */
    public static Level getMessageLogLevel() {
        String logLevel = preferences.get(MSG_LOG_LEVEL, DEF_MSG_LOG_LEVEL);
        // Level.toLevel falls back to DEBUG for text it does not recognise, so a corrupted entry
        // loosens logging rather than failing.
        return Level.toLevel(logLevel);
    }

    /**
     * Saves the Message Error Dialog preference setting
     *
     * @param showDialog display error dialog
     */
    public static void storeMessageErrorDialog(boolean showDialog) {
        preferences.putBoolean(MSG_ERROR_DIALOG, showDialog);
    }

    /**
     * Gets the Message Error Dialog preference setting
     */
    public static boolean getMessageErrorDialog() {
        return preferences.getBoolean(MSG_ERROR_DIALOG, DEF_MSG_ERROR_DIALOG);
    }
    
    /**
     * Saves the type of file used to keep a log of messages.
     *
     * @param fileAppender the file appender used to write messages
     */
    public static void storeMessageLogFileType(FileAppender fileAppender) {
        // Only the runtime class's simple name is kept. A subclass of DailyRollingFileAppender
        // therefore stores its own name, not "DailyRollingFileAppender".
        String className = fileAppender.getClass().getSimpleName();
        
        preferences.put(MSG_FILE_TYPE, className);
    }
    
    /**
     * Gets the type of file used to write log messages.
     */
    public static String getMessageLogFileType() {
        // This returns a class name to compare against, not an appender instance.
        return preferences.get(MSG_FILE_TYPE, DEF_MSG_FILE_TYPE);
    }
    
    /**
     * Saves the maximum size of log files to keep
     *
     * @param maxFileSize log files will rollover at this size
     */
    public static void storeMaximumLogFileSize(int maxFileSize) {
        // The value is stored without checking MIN_MAX_LOG_FSIZE, so a value below 10 is kept as
        // given.
        preferences.putInt(MAX_LOG_FSIZE, maxFileSize);
    }

    /**
     * Gets the maximum size of the log file
     *
     * @return the size at which log files will rollover
     */
    public static int getMaximumLogFileSize() {
        return preferences.getInt(MAX_LOG_FSIZE, DEF_MAX_LOG_FSIZE);
    }

    /**
     * Saves the maximum number of log files to keep
     *
     * @param maxFileBkup max number of log files
     */
    public static void storeMaximumLogFileBackup(int maxFileBkup) {
        // The value is stored without checking MIN_MAX_LOG_FBKUP, so 0 or a negative count is kept
        // as given.
        preferences.putInt(MAX_LOG_FBKUP, maxFileBkup);
    }

    /**
     * Gets the maximum number of files to keep
     *
     * @return max number of log files
     */
    public static int getMaximumLogFileBackup() {
        return preferences.getInt(MAX_LOG_FBKUP, DEF_MAX_LOG_FBKUP);
    }

    /**
     * Saves the Lost Bytes Logged preference setting
     *
     * @param lostBytesLogged
     */
    public static void storeLostBytesLogged(boolean lostBytesLogged) {
        preferences.putBoolean(LOST_BYTES_LOGGED, lostBytesLogged);
    }

    /**
     * Gets the Lost Bytes Logged preference setting
     */
    public static boolean getLostBytesLogged() {
        return preferences.getBoolean(LOST_BYTES_LOGGED, DEF_LOST_BYTES_LOGGED);
    }
    
    public static void storeTimeSeriesGraphTimeAxisUnlimited(boolean unlimited) {
        preferences.putBoolean(TIME_SERIES_AXIS_UNLIMITED, unlimited);
    }
    
    public static boolean getTimeSeriesGraphTimeAxisUnlimited() {
        return preferences.getBoolean(TIME_SERIES_AXIS_UNLIMITED, DEF_TIME_SERIES_AXIS_UNLIMITED);
    }
    
    public static void storeTimeSeriesGraphTimeAxisLimit(int timeAxisLimit) {
        preferences.putInt(TIME_SERIES_AXIS_MINUTES, timeAxisLimit);
    }
    
    public static int getTimeSeriesGraphTimeAxisLimit() {
        // When nothing is stored, this returns DEF_TIME_SERIES_AXIS_MINUTES, which is 60 unless
        // initDefaultTimeSeriesGraphAxisLimit replaced it.
        return preferences.getInt(TIME_SERIES_AXIS_MINUTES, DEF_TIME_SERIES_AXIS_MINUTES);
    }
    public static void storeTimeSeriesEnableTimeZoom(boolean enableTimeZoom) {
        preferences.putBoolean(TIME_SERIES_ENABLE_TIME_ZOOM, enableTimeZoom);
    }
    
    public static boolean getTimeSeriesGraphEnableTimeZoom() {
        return preferences.getBoolean(TIME_SERIES_ENABLE_TIME_ZOOM, DEF_TIME_SERIES_ENABLE_TIME_ZOOM);
    }
    
    public static void storeTimeSeriesEnableRangeZoom(boolean enableRangeZoom) {
        preferences.putBoolean(TIME_SERIES_ENABLE_RANGE_ZOOM, enableRangeZoom);
    }
    
    public static boolean getTimeSeriesGraphEnableRangeZoom() {
        return preferences.getBoolean(TIME_SERIES_ENABLE_RANGE_ZOOM, DEF_TIME_SERIES_ENABLE_RANGE_ZOOM);
    }

    public static void storeDepthProfileEnableDepthZoom(boolean enableDepthZoom) {
        preferences.putBoolean(DEPTH_PROFILE_ENABLE_DEPTH_ZOOM, enableDepthZoom);
    }
    
    public static boolean getDepthProfileGraphEnableDepthZoom() {
        return preferences.getBoolean(DEPTH_PROFILE_ENABLE_DEPTH_ZOOM, DEF_DEPTH_PROFILE_ENABLE_DEPTH_ZOOM);
    }
    
    public static void storeDepthProfileEnableDomainZoom(boolean enableDomainZoom) {
        preferences.putBoolean(DEPTH_PROFILE_ENABLE_DOMAIN_ZOOM, enableDomainZoom);
    }
    
    public static boolean getDepthProfileGraphEnableDomainZoom() {
        return preferences.getBoolean(DEPTH_PROFILE_ENABLE_DOMAIN_ZOOM, DEF_DEPTH_PROFILE_ENABLE_DOMAIN_ZOOM);
    }

    public static void storeSpectrumGraphHistoryUnlimited(boolean unlimited) {
        preferences.putBoolean(SPECTRUM_HISTORY_UNLIMITED, unlimited);
    }
    
    public static boolean getSpectrumGraphHistoryUnlimited() {
        return preferences.getBoolean(SPECTRUM_HISTORY_UNLIMITED, DEF_SPECTRUM_HISTORY_UNLIMITED);
    }
    
    public static void storeSpectrumGraphHistoryLimit(int historyLimit) {
        preferences.putInt(SPECTRUM_HISTORY_LIMIT, historyLimit);
    }
    
    public static int getSpectrumGraphHistoryLimit() {
        // When nothing is stored, this returns 500. The limit is read independently of the
        // unlimited flag.
        return preferences.getInt(SPECTRUM_HISTORY_LIMIT, DEF_SPECTRUM_HISTORY_LIMIT);
    }
    /**
     * Saves the Show Longs as Hex preference setting
     *
     * @param showLongsAsHex
     */
    public static void storeShowLongsAsHex(boolean showLongsAsHex) {
        preferences.putBoolean(SHOW_LONGS_AS_HEX, showLongsAsHex);
    }

    /**
     * Gets the Show Longs as Hex preference setting
     */
    public static boolean getShowLongsAsHex() {
        return preferences.getBoolean(SHOW_LONGS_AS_HEX, DEF_SHOW_LONGS_AS_HEX);
    }

    /**
     * Gets the Auto-Logging preference setting.
     */
    public static boolean isAutoLogging() {
        return preferences.getBoolean(AUTO_LOGGING_SETTING, DEF_AUTO_LOGGING_SETTING);
    }

    /**
     * Gets the Interval Auto-Logging preference setting.
     */
    public static boolean isIntervalAutoLogging() {
        return preferences.getBoolean(AUTO_LOGGING_INTERVAL_SETTING, DEF_AUTO_LOGGING_INTERVAL_SETTING);
    }

    /**
     * Saves the Auto-Logging preference setting
     *
     * @param autoLogging true: auto logging ; false: manual logging
     */
    public static void storeAutoLogging(boolean autoLogging) {
        preferences.putBoolean(AUTO_LOGGING_SETTING, autoLogging);
    }

    /**
     * Saves the Interval Auto-Logging preference setting
     *
     * @param intervalAutoLogging true: interval auto logging ; false: not interval auto logging
     */
    public static void storeIntervalAutoLogging(boolean intervalAutoLogging) {
        preferences.putBoolean(AUTO_LOGGING_INTERVAL_SETTING, intervalAutoLogging);
    }

    /**
     * Gets the Auto-Logging Interval preference setting
     *
     * @return The time interval between each auto logging session.
     */
    public static String getAutoLoggingInterval() {
        // The text is returned unparsed, with the default "00:00:00". Callers must parse and
        // validate the format themselves.
        return preferences.get(AUTO_LOGGING_INTERVAL, DEF_AUTO_LOGGING_INTERVAL);
    }

    /**
     * Gets the Auto-Logging Duration preference setting
     *
     * @return The auto logging duration
     */
    public static String getAutoLoggingDuration() {
        return preferences.get(AUTO_LOGGING_DURATION, DEF_AUTO_LOGGING_DURATION);
    }

    /**
     * Saves the Auto-Logging Interval preference setting
     *
     * @param autoLoggingInterval The time interval between each auto logging session.
     */
    public static void storeAutoLoggingInterval(String autoLoggingInterval) {
        // The string is stored verbatim, with no format check, and a null interval throws
        // NullPointerException.
        preferences.put(AUTO_LOGGING_INTERVAL, autoLoggingInterval);
    }

    /**
     * Saves the Auto-Logging Duration preference setting
     *
     * @param autoLoggingDuration The duration of the auto logging session.
     */
    public static void storeAutoLoggingDuration(String autoLoggingDuration) {
        // The string is stored verbatim, with no format check, and a null duration throws
        // NullPointerException.
        preferences.put(AUTO_LOGGING_DURATION, autoLoggingDuration);
    }

    public static void storeEnableAcquisitionWindow(boolean enable) {
        preferences.putBoolean(ENABLE_ACQUISITION_WINDOW, enable);
    }

    public static boolean getEnableAcquisitionWindow() {
        return preferences.getBoolean(ENABLE_ACQUISITION_WINDOW, DEF_ENABLE_ACQUISITION_WINDOW);
    }

    public static void storeEnableAcquisitionMonitor(boolean enable) {
        preferences.putBoolean(ENABLE_ACQUISITION_MONITOR, enable);
    }

    public static boolean getEnableAcquisitionMonitor() {
        return preferences.getBoolean(ENABLE_ACQUISITION_MONITOR, DEF_ENABLE_ACQUISITION_MONITOR);
    }

    public static void storeEnableSpectraGraph(boolean enable) {
        preferences.putBoolean(ENABLE_SPECTRA_GRAPH, enable);
    }

    public static boolean getEnableSpectraGraph() {
        return preferences.getBoolean(ENABLE_SPECTRA_GRAPH, DEF_ENABLE_SPECTRA_GRAPH);
    }

    public static void storeEnableTimeSeriesGraph(boolean enable) {
        preferences.putBoolean(ENABLE_TIME_SERIES_GRAPH, enable);
    }

    public static boolean getEnableTimeSeriesGraph() {
        return preferences.getBoolean(ENABLE_TIME_SERIES_GRAPH, DEF_ENABLE_TIME_SERIES_GRAPH);
    }


    /**
     * Stores the maximum time to wait for MByte erasure
     *
     * @param mbyteEraseTime max erasure time
     */
    public static void storeMaxMByteErasureTime(long mbyteEraseTime) {
        preferences.putLong(MBYTE_ERASURE_TIME, mbyteEraseTime);
    }
    public static long getMaxMByteErasureTime() {
        // When nothing is stored, this returns 5000, the same default as the command response
        // time.
        return preferences.getLong(MBYTE_ERASURE_TIME, DEF_MBYTE_ERASURE_TIME);
    }

    public static void storeReplayCheckBoxPref(boolean checkState) {
        preferences.putBoolean(KEY_REPLAY_DIALOG_CHECK_STATE, checkState);
    }

    /**
     * Gets whether or not the ReplayDialog CheckBox has been checked by the user.
     *
     * @return  true if the user has checked the ReplayDialog CheckBox; false otherwise.
     */
    public static boolean getReplayCheckBoxPref() {
        return preferences.getBoolean(KEY_REPLAY_DIALOG_CHECK_STATE, DEF_REPLAY_CHECK_STATE);
    }
}
