package com.lorremex.dacnet.util;

import java.io.File;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Standalone logger for lost bytes.
 * File, extension .log located in dedicated logger directory
 * specified during initialization. 10 256Kb files are saved by default.
 *
 */
public class LostBytesLog {
   // log pattern, timestamp and message
   private static final String CONVERSION_PATTERN = "%d{yyyy-MM-dd HH:mm:ss} UTC, %m%n"; //pattern
   private static final String SOURCE_TXT = "Source ID: ";
   private static final String FRAME_TXT = " Frame Count: ";
   private static final String LOG_EXT = ".log";
   private static final int LOG_FILE_MAX_SIZE = 256; // KB
   private static final int LOG_FILE_MAX_NUM = 10; // backup files kept
   private static final LostBytesLog instance = new LostBytesLog();
   
   private final PatternLayout layout;
   private Logger logger;
   
   private String logFPath;
   private File outputDir;
   private boolean initComplete = false;
   
   /**
    * A single layout is created once and reused by every appender built in initalize. The output
    * directory is a placeholder until initalize replaces it.
    */
   protected LostBytesLog(){
	   layout = new PatternLayout(CONVERSION_PATTERN);
	   // initialize with the default directory - will be overwritten during initialization
	   outputDir = FileSystemView.getFileSystemView().getDefaultDirectory();
   }
   
   public static LostBytesLog instance(){
	   return instance;
   }
   
   /**
    * 
    * @param outputDir directory where files are saved
    * @param loggerName used to set the name of the log file
    */
	public void initalize(File outputDir, String loggerName){
		this.outputDir = outputDir;
		logFPath = outputDir.getAbsolutePath() + File.separator + loggerName + LOG_EXT;
		// separate instances of the logger per instrument source
		RollingFileAppender rollingAppender = new RollingFileAppender();
		// set appender parameters
		rollingAppender.setLayout(layout);
		// Each file is limited to 256 KB, and rolling keeps the current file plus up to 10
		// numbered backups, which is at most about 2.8 MB per logger.
		rollingAppender.setMaxFileSize(LOG_FILE_MAX_SIZE+"KB");
		rollingAppender.setMaxBackupIndex(LOG_FILE_MAX_NUM);
		
		rollingAppender.setFile(logFPath);
		// Must come after all the setters, because the appender opens the file using the settings
		// in place at this call.
		rollingAppender.activateOptions();
		
		logger = Logger.getLogger(loggerName);
		logger.addAppender(rollingAppender);
		// log all levels
		logger.setLevel(Level.ALL);
		initComplete = true;
	}
	
	public File getOutputDir(){
		return(outputDir);
	}
	
	public boolean isInitComplete() {
		return initComplete;
	}

	public void log(String message){
		logger.log(Level.INFO, message);
	}
	
	public void log(String ident, byte[] bytes, long frameIdx){
		StringBuilder sb = new StringBuilder();
		for (byte lost : bytes) {
			// Masking with 0xFF keeps each byte in the range 0 to 255. Without the mask, byte -1
			// would become char 0xFFFF instead of 0xFF. Each byte is written as one character, so
			// 0x41 is written as 'A'.
			sb.append((char) (lost & 0xFF));
		}
		logger.log(Level.INFO, SOURCE_TXT + ident + FRAME_TXT + frameIdx + " " 
				+ sb.toString());
	}
}
