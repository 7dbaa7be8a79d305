package com.lorremex.dacnet.instPkg.frame.timestamp;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * AsciiTimeStamp is used for instruments that supply an ASCII based
 * time stamps as part of the rx messages.  The format of the time stamps
 * is currently based on the Java SimpleDateFormat specification.  See the
 * following URL for a description of that format:
 *   http://docs.oracle.com/javase/6/docs/api/java/text/SimpleDateFormat.html
 * The time zone is currently constrained to UTC.
 *
 */
public class AsciiTimeStamp extends TimeStampDefn
{	
	/**
	 * Stamps are always formatted and parsed in UTC, so results do not depend on the host's time
	 * zone.
	 */
	public static final TimeZone DEF_TIME_ZONE = TimeZone.getTimeZone("UTC");	
	public static final String DEF_STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";	
	public static final String DEF_STAMP_NAME = "ASCII TimeStamp";
	public static final Byte DEF_DELIMITER = (byte)',';  // commma by default
	
	// internal variables 
	private SimpleDateFormat timeFormat;
	/**
	 * Held for callers that split fields; convertToDate does not use it.
	 */
	private Byte stampDelimiter;
	/**
	 * Byte count per frame, including one trailing delimiter byte.
	 */
	private int stampLength;
	
	/**
	 * Constructor for an AsciiTimeStamp
	 * 
	 * @param stampName The name of the time stamp
	 * @param stampPattern The ASCII format of the stamp by the java SimpleDateFormat spec
	 * @param delimiter The field delimiter
	 */
	public AsciiTimeStamp(String stampName, String stampPattern, Byte delimiter)
	{
		super(stampName);
			
		stampDelimiter = delimiter;
		
		// The pattern must format to the same width for every date, because the length is taken
		// once from the current date; the default gives 23 characters, so getLength returns 24.
		timeFormat = new SimpleDateFormat(stampPattern);
		timeFormat.setTimeZone(DEF_TIME_ZONE);
		
		// at present we must borrow a date object in order to 
		// compute the string length of the parls timestamp
		stampLength = timeFormat.format(new Date()).length() + 1; // 1 extra for delimiter		
	}
	
	/**
	 * Default Ascii time stamp constructor using the default values of:
	 * <li> Ascii Name: ASCII TimeStamp
	 * <li> Ascii Stamp format: yyyy-MM-dd'T'HH:mm:ss.SSS
	 * <li> Delimiter is a comma
	 */
	public AsciiTimeStamp()
	{
		this(DEF_STAMP_NAME, DEF_STAMP_FORMAT, DEF_DELIMITER);
	}
	
	/**
	 * Get the time format used by this time stamp
	 * @return
	 */
	public SimpleDateFormat getTimeFormat()
	{
		// This is the live formatter, so changing it alters later parsing, but the stored length
		// is not recomputed.
		return timeFormat;
	}
	
	/**
	 * Set the stamp delimiter
	 * @param delimiter
	 */
	public void setDelimiter(Byte delimiter)
	{
		// Does not change the length, which always counts one delimiter byte.
		stampDelimiter = delimiter;
	}
	
	/**
	 * Get the stamp delimiter
	 * @return
	 */
	public Byte getDelimiter()
	{
		return stampDelimiter;
	}
	
	
	/* (non-Javadoc)
	 * @see com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampDefn#getLength()
	 */
	@Override
	public int getLength()
	{
		return stampLength;
	}
	
	/**
	 * Parse an ASCII time stamp into a date
	 */
	public Date convertToDate(byte[] timeStamp) throws ParseException
	{
		// create the string for the time stamp
		String timeStampText = new String(timeStamp, StandardCharsets.UTF_8); 

		// parse the stamp
		Date dateTime = timeFormat.parse(timeStampText);
		
		// parse reads from the start of the text and need not consume all of it, so a trailing
		// delimiter byte is tolerated; text not matching the pattern throws ParseException instead
		// of giving null.
		return dateTime;
	}
}
