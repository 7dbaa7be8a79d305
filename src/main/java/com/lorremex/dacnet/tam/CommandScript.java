package com.lorremex.dacnet.tam;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A class for managing the reading of command scripts. The script file is simply
 * a list of one or more command strings, one per line.
 */
public class CommandScript {
	private static final String ESCAPED_ZPS_DATE = "/Z[";
	private static final String ESCAPED_DATE = "/D[";
	private static final String ESCAPED_TIME = "/T[";
	private static final String ESCAPE_END = "]";
	
	/** The script file */
	private final RandomAccessFile scriptFile;
	
	/**
	 * Create a command scripts managed by this class.
	 * @param filePath The complete path to the script file.
	 * @throws FileNotFoundException Thrown if the script file cannot be found.
	 */
	public CommandScript(String filePath) throws FileNotFoundException {
		this.scriptFile = new RandomAccessFile(filePath, "r");
	}
	
	/**
	 * Start a new scan through the script by moving back to the 
	 * beginning of the file.
	 * @throws IOException Thrown by an underlying I/O issue.
	 */
	public void rewind() throws IOException {
		scriptFile.seek(0);
	}
	
	/**
	 * Close the script file.
	 */
	public void close() {
		try {
			scriptFile.close();
		} catch (IOException e) { ; }
	}

	/**
	 * Replaces the first /Z[pattern], /D[pattern] and /T[pattern] escapes, in that order, with the
	 * current time formatted by the bracketed SimpleDateFormat pattern. Each escape needs a
	 * closing "]" after it, or substring throws.
	 */
	public static String convertEscapedParams(String command) throws IllegalArgumentException {
		Date curTime = Calendar.getInstance().getTime();
		
		// Process -- ZPS time field
		int begin = command.indexOf(ESCAPED_ZPS_DATE);
		if (begin >= 0) {
			int end = command.indexOf(ESCAPE_END, begin);
			String pattern = command.substring(begin + ESCAPED_ZPS_DATE.length(), end);
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat(pattern);
			
			// The dreaded pattern for year -1900 processing
			int yndx = pattern.indexOf("yyyy");
			String dateTime = dateTimeFormat.format(curTime);
			int year = Integer.parseInt(dateTime.substring(yndx, yndx + 4));
			// The four-digit year is replaced by the year minus 1900, so the text gets shorter
			// when the result has fewer digits.
			year -= 1900;
			dateTime = dateTime.substring(0, yndx) + year
					+ dateTime.substring(yndx + 4); 
			
			// Only the escape and its "]" are replaced; text on either side is kept.
			command = command.substring(0, begin) + dateTime + command.substring(end + 1);
		}
		
		// Process the instrument Date field
		begin = command.indexOf(ESCAPED_DATE);
		if (begin >= 0) {
			int end = command.indexOf(ESCAPE_END, begin);
			String pattern = command.substring(begin + ESCAPED_DATE.length(), end);
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat(pattern);
			String dateTime = dateTimeFormat.format(curTime);
			command = command.substring(0, begin) + dateTime + command.substring(end + 1);
		}
		
		// Process the instrument Time field
		begin = command.indexOf(ESCAPED_TIME);
		if (begin >= 0) {
			int end = command.indexOf(ESCAPE_END, begin);
			String pattern = command.substring(begin + ESCAPED_TIME.length(), end);
			SimpleDateFormat dateTimeFormat = new SimpleDateFormat(pattern);
			String dateTime = dateTimeFormat.format(curTime);
			command = command.substring(0, begin) + dateTime + command.substring(end + 1);
		}
		
		return command;
	}
	
	/**
	 * Retrieves the next non-empty, trimmed line of the script.
	 * @return A string containing the command line, null if the end
	 * of the script has been reached.
	 * @throws IOException Thrown by an underlying I/O issue.
	 */
	public String getCommand() throws IOException {
		String command;
		
		while (true) {
			// RandomAccessFile.readLine maps each byte to one char, so multi-byte characters are
			// not decoded. Blank and whitespace-only lines are skipped, and null means end of
			// file.
			command = scriptFile.readLine();
			if (command == null) {
				break;
			}
			
			command = command.trim();
			if (!command.equals("")) {
				break;
			}
		} 
				
		return command;
	}
}
