package com.lorremex.dacnet.util;

import java.io.File;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.RollingFileAppender;

/**
 * Singleton that manages setup of the log4j logger for the package. Will
 * try to read the file etc/log4j.properties for configuration, and if that
 * fails will configure a default appender to the event log file with
 * daily rollover
 * Uses the Apache Log4j implementation. NB : appends ' UTC' to the date
 * pattern
 */
public class EventLog
{
    /**
     * Event log layout pattern
     */
    private static final String CONVERSION_PATTERN = "%d{yyyy-MM-dd HH:mm:ss} UTC, %m%n";

    /**
     * Daily rolling suffix to the standard logging filename
     */
    private static final String DAILY_DATE_PATTERN = "'_'yyyy-MM-dd'.log'";

    /**
     * Use for messages that are not originating from a remote node
     */
    public static final String NO_ENTITY = "Internal";
    
    /**
     * Name of the eventlog directory
     */
    private static final String EVENTLOGS_DIR = "eventlogs";

    /**
     * Display message code integers in a 4-digit format, with leading zeros
     */
    public static final String MSG_CODE_FORMAT = "%04d";
    
    /**
     * Length to pad the node string to
     */
    private static final int NODE_FORMAT_WIDTH = 15;
        
    /**
     * Offset in the log stack trace that will lead to the caller of the eventlog
     */
    private static final int EVENTLOG_CALLER_INDEX = 3;
    
    /**
     * Standard file extension of log file
     */
    public static final String LOG_EXT = ".log";

    /**
     * Directory and name of log4j properties file
     */
    public static final String LOG_PROP_DIR = "etc";
    public static final String LOG_PROP_FN = "log4j.properties";
    private static final String LOG_DEFAULT_OVERRIDE_PROP = "log4j.defaultInitOverride";
    private static final String LOG_OVERRIDE = "true";

    /**
     * The instance to the singleton
     */
    private static final EventLog INSTANCE = new EventLog();

    /**
     * The main log4j logger
     */
    private Logger logger;

    /**
     * PatternLayout
     */
    private final PatternLayout layout = 
            new PatternLayout(CONVERSION_PATTERN);

    /**
     * File where event log is written to disk
     */
    private String eventLogPath;

    /**
     * The directory under which the eventlog files are written
     */
    private File eventLogDir;
    
    /**
     * Flag to differentiate between the initialization of the first steps of the 
     * application and the rest
     */
    private boolean initCompleted = false;

    /**
     * Instantiate the eventlog directory to the current directory in the
     * case that no default one is provided
     */
    protected EventLog()
    {
        this.eventLogDir = new File(".");
    }
    
    /**
     * Static factory method to get the instance of the EventLog
     * @return
     */
    public static EventLog instance()
    {
        return INSTANCE;
    }
    
    /**
     * 
     * @param eventLogParentDir the directory within which the eventlogs directory
     * will reside. If null or non-existent, will default to the current directory
     * @param eventLogBase The (client ID) name of the eventlog to be used
     */
    private boolean initializeEventLogPath(final File eventLogParentDir,
            final String eventLogBase)
    {
        // Cleared first so that a failed call leaves the path null rather than holding the value
        // from an earlier call.
        eventLogPath = null;
        File logParentDir;
        
        // A parent that is null or does not exist falls back to the current directory rather than
        // failing.
        if ( (eventLogParentDir == null) || (!eventLogParentDir.exists()) )
        {
            logParentDir = new File("."); 
        }
        else
        {
            logParentDir = eventLogParentDir;
        }
        
        System.out.println("EventLog Parent Directory is " + 
                    logParentDir.getAbsolutePath());

        File logDir = new File(logParentDir, EVENTLOGS_DIR);
        // logParentDir exists at this point, so mkdir only has to create the last level.
        if (!logDir.exists() && logParentDir.isDirectory())
        {
            System.out.println("Creating directory " + logDir.getAbsolutePath());
            if (!logDir.mkdir())
            {
                System.out.println("Unable to create directory " + 
                        logDir.getAbsolutePath());
                return false;
            }
        }
        
        setEventLogDir(logDir);

        // Example: base "client1" under parent /opt gives /opt/eventlogs/client1.log. A null base
        // gives "null.log".
        String eventLogFn = eventLogBase + LOG_EXT;
        eventLogPath = logDir.getAbsolutePath()+File.separator+eventLogFn;
        System.out.println("Full EventLog path is " + eventLogPath);
        
        return true;
    }
    
    /**
     * 
     * @param log4jPropParent Parent directory where the etc directory that contains 
     * the log4j.properties files sits.
     * @param eventLogPathInitialized If no properties file is found, a daily rolling
     * appender will be created if this argument is true. Otherwise, it assumes that the
     * eventlog path could not be created, drops any file appender and just keeps a
     * console destination
     */
    private void configureLog4j(final String log4jPropParent,
            final boolean eventLogPathInitialized, final String loggerName)
    {
        // set the log4j override property to insure that no default 
        // initialization is performed
        System.setProperty(LOG_DEFAULT_OVERRIDE_PROP, LOG_OVERRIDE);

        final String log4jPropDirStr;
        // A null parent means the properties file is looked for directly in the current directory,
        // not under ./etc. Example: "/opt/app" gives /opt/app/etc/log4j.properties.
        if (log4jPropParent == null)
        {                
            log4jPropDirStr = ".";
        }
        else
        {                
            log4jPropDirStr = log4jPropParent + File.separator + LOG_PROP_DIR;                
        }            

        File log4jPropDir = new File(log4jPropDirStr);
        File log4jPropFile = new File(log4jPropDir, LOG_PROP_FN);
        System.out.println("log4j properties file is: " + 
                log4jPropFile.getAbsolutePath());
        if (log4jPropFile.exists())
        {
            System.out.println("Configuring log4j from " + 
                    log4jPropFile.getAbsolutePath());

            // configureAndWatch also re-reads the file periodically, so edits to it take effect
            // without a restart.
            PropertyConfigurator.configureAndWatch(
                    log4jPropFile.getAbsolutePath());
        }
        else
        {
            System.out.println("Unable to configure log4j from properties "
                    + "file. Setting up default appenders");
            
            if (eventLogPathInitialized)
            {
                // No file is set on this appender here. It is found and pointed at eventLogPath by
                // the getFileAppender step below.
                DailyRollingFileAppender dailyAppender = 
                        new DailyRollingFileAppender();
                dailyAppender.setLayout(layout);
                dailyAppender.setDatePattern(DAILY_DATE_PATTERN);
                BasicConfigurator.configure(dailyAppender);
            }
            
            // add a console appender, but always add it
            ConsoleAppender consoleAppender = 
                    new ConsoleAppender(layout, "System.out");
            // BasicConfigurator.configure adds each appender to the root logger, so this one and
            // the daily appender are both attached there.
            BasicConfigurator.configure(consoleAppender);
        }

        // Whichever FileAppender comes first on the root logger is pointed at eventLogPath. This
        // applies whether it came from the properties file or from the defaults above, so a file
        // name set in the properties file is replaced.
        FileAppender fileAppender = getFileAppender();
        if (fileAppender != null)
        {
            if (eventLogPathInitialized)
            {            
                System.out.println("Seting file appender file to " + eventLogPath);

                // activateOptions must follow setFile or the appender keeps writing to its
                // previous file.
                fileAppender.setFile(eventLogPath);
                fileAppender.activateOptions();

            }
            else // eventLogPath could not be set up, get rid of file appender
            {
                System.out.println("Removing file appender as it can't be used");
                Logger.getRootLogger().removeAppender(fileAppender);                
            }
        }
        // The named logger has no appenders of its own. Its events reach the root appenders
        // through log4j additivity.
        this.logger = Logger.getLogger(loggerName);
        
        // During a first initialization initCompleted is still false here, so this message goes to
        // System.out, not to the appenders.
        debug("log4j successfully initialized", loggerName);      
    }

    /**
     * 
     * @param loggerName The name of the logger, also the (client id) 
     * name used for the eventlog files
     */
    public void initalize(final String loggerName)
    {
        // Looks for ./etc/log4j.properties.
        this.initalize(loggerName, ".");
    }

    /**
     * 
     * @param eventLogParentDir The parent directory where the eventlogs 
     * directory will reside
     * @param loggerName The name of the logger, also the (client id) 
     * name used for the eventlog file
     */
    public void initalize(final File eventLogParentDir, final String loggerName)
    {
        this.initalize(eventLogParentDir, loggerName, ".");
    }

    /**
     * This method initializes the logger based on the first parameter, and
     * looks in the second parameter for a {@code etc/log4j.properties}
     * configuration file. If a parent directory is not provided, it is
     * assumed the default directory is the current directory. If a
     * configuration file could not be found in this location, it will fall
     * back to the DEBUG level configuration
     * 
     * @param loggerName The name of the logger, also the (client id) 
     * name used for the eventlog file
     * @param log4jPropParent Parent directory where the etc directory that contains 
     * the log4j.properties files sits.
     */
    public void initalize(final String loggerName, final String log4jPropParent)
    {
        // Event logs go under ./eventlogs.
        this.initalize(new File("."), loggerName, log4jPropParent);
    }

    /**
     * This method initializes the logger based on the second parameter, and
     * looks in the third for a {@code etc/log4j.properties}
     * configuration file. If a parent directory is not provided, it is
     * assumed the default directory is the current directory. If a
     * configuration file could not be found in this location, it will fall
     * back to the DEBUG level configuration
     * 
     * @param eventLogParentDir The parent directory where the eventlogs folder
     * will reside
     * @param loggerName The name of the logger, also the (client id) 
     * name used for the eventlog file
     * @param log4jPropParent Parent directory where the etc directory that contains 
     * the log4j.properties files sits.
     */
    public void initalize(final File eventLogParentDir, final String loggerName,
            final String log4jPropParent)
    {
        // set the log4j override property regardless to insure that no 
        // default initialization is performed
        System.setProperty(LOG_DEFAULT_OVERRIDE_PROP, LOG_OVERRIDE);        
        
        final boolean eventLogPathInitialized = 
                initializeEventLogPath(eventLogParentDir, loggerName);

        configureLog4j(log4jPropParent, eventLogPathInitialized, loggerName);
        
        // Only from here on are log calls handed to log4j; before this they are printed to
        // System.out.
        setInitCompleted(true);
    }

    public synchronized void setInitCompleted(final boolean initCompleted)
    {
        this.initCompleted = initCompleted;
    }

    public synchronized boolean isInitComplete()
    {
        return this.initCompleted;
    }

    /**
     * @return the logger
     */
    public Logger getLogger()
    {
        return logger;
    }

    public synchronized File getEventLogDir()
    {
        return this.eventLogDir;
    }

    public synchronized void setEventLogDir(final File eventLogDir)
    {
        this.eventLogDir = eventLogDir;
    }

    public synchronized String getEventLogPath()
    {
        return this.eventLogPath;
    }

    /**
     * Changes the root logger's level, which affects every logger without a level of its own.
     * setLevel below changes only the named logger.
     */
    public void setLoggerThreshold(final Level threshold)
    {
        /*
         * use the root logger, so that the change is global (could be used
         * in long deployments, or for debugging situations)
         */
        Logger.getRootLogger().setLevel(threshold);
    }

    @SuppressWarnings("unchecked")
    public FileAppender getFileAppender()
    {
        // Returns the first FileAppender on the root logger or null if there is none.
        // DailyRollingFileAppender and RollingFileAppender both extend FileAppender, so either one
        // matches.
        FileAppender fileAppender = null;
        Enumeration<Appender> appenderEnum = 
                Logger.getRootLogger().getAllAppenders();
        Appender appender;
        while (appenderEnum.hasMoreElements())
        {
            appender = appenderEnum.nextElement();
            if (appender instanceof FileAppender)
            {
                fileAppender = (FileAppender)appender;
                break;
            }
        }
        
        return fileAppender;
    }
    
    public void setDailyRollingFileAppender()
    {
        
        FileAppender fileAppender = getFileAppender();
        if (fileAppender == null)
        {
            return;
        }
        
        if (fileAppender instanceof DailyRollingFileAppender)
        {
            return;
        }
        
        // Removed from the root logger before it is rolled over and closed, so no event is sent to
        // a closed appender.
        Logger.getRootLogger().removeAppender(fileAppender);
        if (fileAppender instanceof RollingFileAppender)
        {
            RollingFileAppender rollingAppender = 
                    (RollingFileAppender)fileAppender;
            // Rolling over before closing moves the current file to a backup, so the daily appender
            // below starts a fresh file at the same path.
            rollingAppender.rollOver();        
        }
        fileAppender.close();        

        DailyRollingFileAppender dailyAppender = 
                new DailyRollingFileAppender();
        dailyAppender.setLayout(layout);
        dailyAppender.setDatePattern(DAILY_DATE_PATTERN);
        // Same path as before. On each daily rollover the old file is renamed by appending "_",
        // the date in yyyy-MM-dd form and ".log" to eventLogPath.
        dailyAppender.setFile(eventLogPath);
        dailyAppender.activateOptions();
        
        Logger.getRootLogger().addAppender(dailyAppender);
 
    }

    /**
     * maxSize is in kilobytes and maxNum is the number of backup files kept. Example: 1024 and 5
     * roll at "1024KB" and keep five backups.
     */
    public void setRollingFileAppender(final int maxSize, final int maxNum)
    {
        FileAppender fileAppender = getFileAppender();
        if (fileAppender == null)
        {
            return;
        }

        // An existing rolling appender is reconfigured in place, and activateOptions applies the
        // new limits.
        if (fileAppender instanceof RollingFileAppender)
        {
            RollingFileAppender rollingAppender = 
                    (RollingFileAppender)fileAppender;
            rollingAppender.setMaxFileSize(maxSize+"KB");
            rollingAppender.setMaxBackupIndex(maxNum);
            rollingAppender.activateOptions();
        }
        else
        {
            // Any other file appender is closed and replaced by a rolling appender on the same
            // eventLogPath.
            Logger.getRootLogger().removeAppender(fileAppender);
            fileAppender.close();
            
            RollingFileAppender rollingAppender = new RollingFileAppender();
            rollingAppender.setLayout(layout);
            rollingAppender.setMaxFileSize(maxSize+"KB");
            rollingAppender.setMaxBackupIndex(maxNum);
            rollingAppender.setFile(eventLogPath);
            rollingAppender.activateOptions();

            Logger.getRootLogger().addAppender(rollingAppender);
        }
        
    }

/*******************************************************************************
 * Level-specific logging methods
 ******************************************************************************/
    /* 
     * TRACE
     */
    private void trace(final String msg, final String node,
                       final Object[] args, final Throwable t, 
                       final String callerInfo)
    {
        log(Level.TRACE, msg, node, args, t, callerInfo);
    }
    
    public void trace(final String msg, final String node, final Object[] args,
            final Throwable t)
    {
        // getLogCaller must be called directly from these public overloads. Its fixed stack index
        // counts exactly one EventLog frame between it and the caller.
        trace(msg, node, args, t, getLogCaller());        
    }

    public void trace(final String msg, final String node, 
            final Object arg, final Throwable t)
    {
        trace(msg, node, createArgArray(arg), t, getLogCaller());
    }

    public void trace(final String msg, final String node, final Throwable t)
    {
        trace(msg, node, null, t, getLogCaller());        
    }
    
    public void trace(final String msg, final String node, 
            final Object arg)
    {
        // Same result as createArgArray: a null arg logs the message without MessageFormat
        // processing.
        trace(msg, node, (arg == null ? null : new Object[]{arg}), null, 
                getLogCaller());        
    }

    public void trace(final String msg, final String node, final Object[] args)
    {
        trace(msg, node, args, null, getLogCaller());        
    }

    public void trace(final String msg, final String node)
    {
        trace(msg, node, null, null, getLogCaller());        
    }

    /* 
     * DEBUG
     */
    private void debug(final String msg, final String node,
                       final Object[] args, final Throwable t, final String callerInfo)
    {
        log(Level.DEBUG, msg, node, args, t, callerInfo);
    }
    
    public void debug(final String msg, final String node, final Object[] args,
            final Throwable t)
    {
        debug(msg, node, args, t, getLogCaller());        
    }

    public void debug(final String msg, final String node, 
            final Object arg, final Throwable t)
    {
        debug(msg, node, createArgArray(arg), t, getLogCaller());
    }

    public void debug(final String msg, final String node, final Throwable t)
    {
        debug(msg, node, null, t, getLogCaller());        
    }
    
    public void debug(final String msg, final String node, 
            final Object arg)
    {
        debug(msg, node, (arg == null ? null : new Object[]{arg}), null,
                getLogCaller());        
    }

    public void debug(final String msg, final String node, final Object[] args)
    {
        debug(msg, node, args, null, getLogCaller());        
    }

    public void debug(final String msg, final String node)
    {
        debug(msg, node, null, null, getLogCaller());        
    }
    
    
    /* 
     * DEBUG with Message
     */
    private void debug(final Message msg, final String node,
                       final Object[] args, final Throwable t, final String callerInfo)
    {
        log(Level.DEBUG, msg, node, args, t, callerInfo);
    }
    
    public void debug(final Message msg, final String node, final Object[] args,
            final Throwable t)
    {
        debug(msg, node, args, t, getLogCaller());        
    }

    public void debug(final Message msg, final String node, 
            final Object arg, final Throwable t)
    {
        debug(msg, node, createArgArray(arg), t, getLogCaller());
    }

    public void debug(final Message msg, final String node, final Throwable t)
    {
        debug(msg, node, null, t, getLogCaller());        
    }
    
    public void debug(final Message msg, final String node, final Object[] args)
    {
        debug(msg, node, args, null, getLogCaller());        
    }

    public void debug(final Message msg, final String node, 
            final Object arg)
    {
        debug(msg, node, (arg == null ? null : new Object[]{arg}), null,
                getLogCaller());        
    }

    public void debug(final Message msg, final String node)
    {
        debug(msg, node, null, null, getLogCaller());        
    }

    /* 
     * INFO
     */
    public void info(final Message msg, final String node, final Object arg, 
            final Throwable t)
    {
        info(msg, node, createArgArray(arg), t);
    }

    public void info(final Message msg, final String node, 
            final Object[] args, final Throwable t)
    {
        // info, warn, error and fatal pass no caller info, so only trace and debug lines end with
        // the code location.
        log(Level.INFO, msg, node, args, t);
    }

    public void info(final Message msg, final String node, final Throwable t)
    {
        info(msg, node, null, t);
    }
    
    public void info(final Message msg, final String node, 
            final Object arg)
    {
        info(msg, node, createArgArray(arg), null);
    }

    public void info(final Message msg, final String node, final Object[] args)
    {
        info(msg, node, args, null);
    }

    public void info(final Message msg, final String node, final Object arg1, final Object arg2)
    {
        info(msg, node, new Object[] {arg1, arg2}, null);
    }

    public void info(final Message msg, final String node)
    {
        info(msg, node, null, null);
    }

    /* 
     * WARN
     */
    public void warn(final Message msg, final String node, final Object arg, 
            final Throwable t)
    {
        warn(msg, node, createArgArray(arg), t);
    }

    public void warn(final Message msg, final String node, 
            final Object[] args, final Throwable t)
    {
        log(Level.WARN, msg, node, args, t);
    }

    public void warn(final Message msg, final String node, final Throwable t)
    {
        warn(msg, node, null, t);
    }
    
    public void warn(final Message msg, final String node, 
            final Object arg)
    {
        warn(msg, node, createArgArray(arg), null);
    }

    public void warn(final Message msg, final String node, final Object[] args)
    {
        warn(msg, node, args, null);
    }

    public void warn(final Message msg, final String node)
    {
        warn(msg, node, null, null);
    }

    /* 
     * ERROR
     */
    public void error(final Message msg, final String node, final Object arg, 
            final Throwable t)
    {
        error(msg, node, createArgArray(arg), t);
    }

    public void error(final Message msg, final String node, 
            final Object[] args, final Throwable t)
    {
        log(Level.ERROR, msg, node, args, t);
    }

    public void error(final Message msg, final String node, final Throwable t)
    {
        error(msg, node, null, t);
    }
    
    public void error(final Message msg, final String node, final Object[] args)
    {
        error(msg, node, args, null);
    }

    public void error(final Message msg, final String node, 
            final Object arg)
    {
        error(msg, node, createArgArray(arg), null);
    }

    public void error(final Message msg, final String node)
    {
        error(msg, node, null, null);
    }

    /* 
     * FATAL
     */
    public void fatal(final Message msg, final String node, final Object arg, 
            final Throwable t)
    {
        fatal(msg, node, createArgArray(arg), t);
    }

    public void fatal(final Message msg, final String node, final Object[] args,
            final Throwable t)
    {
        log(Level.FATAL, msg, node, args, t);
    }

    public void fatal(final Message msg, final String node, final Throwable t)
    {
        fatal(msg, node, null, t);
    }
    
    public void fatal(final Message msg, final String node,
                      final Object arg)
    {
        fatal(msg, node, createArgArray(arg), null);
    }

    public void fatal(final Message msg, final String node, final Object[] args)
    {
        fatal(msg, node, args, null);
    }

    public void fatal(final Message msg, final String node)
    {
        fatal(msg, node, null, null);
    }

/*******************************************************************************
 * Pass-through functions to logger
 ******************************************************************************/

    public boolean isTraceEnabled()
    {
        // logger is set only by configureLog4j, so this and the other pass-through methods throw
        // NullPointerException before initialization.
        return this.logger.isTraceEnabled();
    }

    public boolean isDebugEnabled()
    {
        return this.logger.isDebugEnabled();
    }

    public boolean isInfoEnabled()
    {
        return this.logger.isEnabledFor(Level.INFO);
    }

    public boolean isEnabledFor(final Priority priority)
    {
        return this.logger.isEnabledFor(priority);
    }

    public Level getLevel()
    {
        return this.logger.getLevel();
    }

    public void setLevel(final Level level)
    {
        this.logger.setLevel(level);
    }

/*******************************************************************************
 * Functions to get the caller name
 ******************************************************************************/
    
    /**
     * Looks into the stack at the caller of the EventLog and retrieves the
     * class, method and line number of the call to the logger
     * @return The (class_name.method_name:line_number) for the last logger call
     */
    private String getLogCaller()
    {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 0 is getStackTrace, 1 is getLogCaller, 2 is the public log method and 3 is its
        // caller. Adding another EventLog frame in between would report a location inside
        // EventLog.
        StackTraceElement eventLogCaller = stackTrace[EVENTLOG_CALLER_INDEX];
        
        String classname = eventLogCaller.getClassName();
        String methodName = eventLogCaller.getMethodName();
        int lineNumber = eventLogCaller.getLineNumber();
        
        // Example: "com.example.Foo.run:42".
        return classname+"."+methodName+":"+lineNumber;
    }

/*******************************************************************************
 * Logger functions
 ******************************************************************************/    
    /*
     * Log a message
     */
    private void log(final Priority priority, final Message msg, 
            final String node, final Object[] args, final Throwable t)
    {
        log(priority, msg, node, args, t, null);        
    }

    private void log(final Priority priority, final Message msg, 
            final String node, final Object[] args, final Throwable t,
            final String callerInfo)
    {
        // The message's code string and " ~ " are put in front of its text. The result is then
        // used as a MessageFormat pattern when args are given.
        final String message = formatMessage(node,
                msg.getCodeString()+" ~ "+msg.getText(), args, callerInfo);
        // Before initialization only the text is printed, and the throwable is not printed.
        if (!isInitComplete())
        {
            System.out.println(message);
        }
        else
        {
            logger.log(priority, message, t);
        }
    }
    
    private void log(final Priority priority, final String msg, 
            final String nodeString, final Object[] args, final Throwable t,
            final String callerInfo)
    {
        final String message = formatMessage(nodeString, msg, args, callerInfo);
        if (!isInitComplete())
        {
            System.out.println(message);
        }
        else
        {
            logger.log(priority, message, t);
        }
    }

/*******************************************************************************
 * Formatting functions
 ******************************************************************************/    
    
    /**
     * Format log output with the node (the originator of the message if
     * applicable, or Internal) and any particular parameter strings
     */
    private static String formatMessage(String nodeString, 
            final String messageString, final Object[] args,
            final String callerInfo)
    {
        if (nodeString == null)
        {
            nodeString = NO_ENTITY;
        }
        
        // The node is cut or padded to exactly 15 characters: "Internal" gets seven trailing
        // spaces, and longer names keep their first 15 characters.
        if (nodeString.length() > NODE_FORMAT_WIDTH)
        {
            nodeString = nodeString.substring(0, NODE_FORMAT_WIDTH);
        }
        
        nodeString = StringUtils.rightPad(nodeString, NODE_FORMAT_WIDTH);
        // With args the text is a MessageFormat pattern, so single quotes act as escapes and
        // callerInfo is not appended. Without args the text is used as is.
        if (args != null && args.length > 0)
        {
            MessageFormat fmt = new MessageFormat(messageString,
                    Locale.getDefault());
            // Only an initial capacity; the buffer grows as formatting needs.
            int bufLen = nodeString.length()+
                messageString.length()+2*(args.length);
            StringBuffer sb = new StringBuffer(bufLen);

            // append the node only if it is not already there
            if (!messageString.startsWith(nodeString))
            {
                sb.append(nodeString);
                sb.append(": ");
            }

            fmt.format(args, sb, new FieldPosition(0));

            return sb.toString();
        }
        else
        {
            final int bufLen = nodeString.length() + 
                                (2 * messageString.length());
            StringBuilder sb = new StringBuilder(bufLen);

            // append the node only if it is not already there
            if (!messageString.startsWith(nodeString))
            {
                sb.append(nodeString);
                sb.append(": ");
            }
            sb.append(messageString);
            
            // append the code location when given (trace and debug)
            if (callerInfo != null)
            {
                sb.append(" (").append(callerInfo).append(")");
            }
            
            return sb.toString();
        }
    }
    
    /**
     * Format an event message using the formatting arguments
     * @param  message The message of interest
     * @param  args = format arguments for the {@link java.text.MessageFormat.format} method
     * @return The String representing the formatted message
     */
    public static String formatMessage(final Message message, final Object[] args)
    {
        final String messageString = message.getText();
        // With no args the text is returned unchanged, so braces and quotes in it are not
        // processed.
        if (args != null && args.length > 0)
        {
            MessageFormat fmt = new MessageFormat(messageString,
                    Locale.getDefault());
            int bufLen = messageString.length()+(2*(args.length));
            StringBuffer sb = new StringBuffer(bufLen);

            fmt.format(args, sb, new FieldPosition(0));

            return sb.toString();
        }
        else // no argument, just return the message
        {
            return messageString;
        }
    }

    /**
     * Format an event message using one format argument
     * @param  message The message of interest
     * @param  arg = The single formatting argument for the {@link java.text.MessageFormat.format} method
     * @return The String representing the formatted message
     */
    public static String formatMessage(final Message message, final String arg)
    {
        // A null arg still gives a one-element array, so formatting runs and "{0}" is rendered as
        // "null".
        Object[] args = new Object[1];
        args[0] = arg;
        return formatMessage(message, args);
    }

/*******************************************************************************
 * Private helper functions
 ******************************************************************************/
    
    /**
     * Returns a formatting array for the EventLog's log write methods, given
     * only one argument that might be null. Returns null if arg is null
     * @param arg
     * @return Null is argument is null, an array of size one containing the
     * argument otherwise
     */
    private Object[] createArgArray(final Object arg)
    {
        // Returning null instead of an empty array leaves the text unformatted and lets trace and
        // debug append the caller location.
        Object[] argArray = null;
        if (arg != null)
        {
            argArray = new Object[]{arg};
        }
        
        return argArray;
    }
}
