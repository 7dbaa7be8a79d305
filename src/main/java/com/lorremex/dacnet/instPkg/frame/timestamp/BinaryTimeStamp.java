package com.lorremex.dacnet.instPkg.frame.timestamp;

import com.lorremex.dacnet.util.DacnetException;

import java.util.Calendar;
import java.util.Date;

/**
 * Fixed-length binary stamp whose byte count comes from its type: 7 for LORREMEX, 8 for
 * UNIX64BIT.
 */
public class BinaryTimeStamp extends TimeStampDefn
{				
	/** Default Binary TimeStamp Name */
	public static final String DEF_STAMP_NAME = "Binary TimeStamp";
	
	// type strings
	public static final String LORREMEX_TYPE = "LORREMEX";
	public static final String UNIX64_TYPE = "UNIX64BIT";
	

	// internal variables
	private final TimeStampType stampType;
	
	/**
	 * Constructor for a Binary TimeStamp
	 * 
	 * @param stampName The name of the time stamp
	 * @param stampType The binary format of the time stamp
	 * @throws DacnetException
	 */
	public BinaryTimeStamp(String stampName, String stampType) throws DacnetException
	{
		super(stampName);
		
		// Throws DacnetException unless the string exactly matches a type name.
		this.stampType = TimeStampType.getValue(stampType);
	}
	
	/**
	 * Constructor for the a Binary TimeStamp
	 * 
	 * @param stampType The TimeStampType describe how to interpret the time stamp
	 */
	public BinaryTimeStamp(TimeStampType stampType)
	{
		super(DEF_STAMP_NAME);
		this.stampType = stampType;
	}
	
	public TimeStampType getStampType()
	{
		return stampType;
	}


	/* (non-Javadoc)
	 * @see com.lorremex.dacnet.instPkg.frame.timestamp.TimeStampDefn#getLength()
	 */
	@Override
	public int getLength()
	{
		return stampType.getLength();
	}
	
	/**
	 * Convert the binary time stamp bytes to a date; only the Lorremex
	 * type is interpreted, other types give null
	 */
	public Date convertToDate(byte[] stampBytes)
			throws Exception
	{
		// Stays null for every type but LORREMEX, so callers must handle a null date.
		Date stampDate = null;  // invalid date
		
		// determine how to interpret the bytes based on stamp type
		switch(stampType)
		{
		case LORREMEX:
			stampDate = convertLorremexToDate(stampBytes);
			break;
			
		case UNIX64BIT:
		default:
			// NOP currently
			break;
		}	
		
		return stampDate;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Utility routines
	//
	///////////////////////////////////////////////////////////////////////////	
	
	public static Date convertLorremexToDate(byte stampBytes[]) throws Exception
	{
		// create a long representation of the date
		long lDate = ((stampBytes[0] & 0xff) << 16) | 
		             ((stampBytes[1] & 0xff) <<  8) |
		             (stampBytes[2] & 0xff);
			
		// parse the date into year and day values
	    int year = (int) (lDate / 1000);
	    // Bytes 0-2 hold year*1000 + day-of-year, big-endian; 2015032 decodes to year 2015, day 32
	    // (1 February).
	    int day = (int) (lDate % 1000);
	    
	    // create a long representation of the time
	    long lTime = ((stampBytes[3] & 0xff) << 24) |
	                 ((stampBytes[4] & 0xff) << 16) |
	                 ((stampBytes[5] & 0xff) <<  8) |
	                 (stampBytes[6] & 0xff);
	    
	    // parse the time into hour, min, sec, msec values
	    long hhmmss = (int) (lTime / 1000);
	    // Bytes 3-6 hold HHMMSSmmm as one decimal number; 134530250 gives hhmmss 134530 and hhmm
	    // 1345, so 13:45:30.250.
	    long hhmm = (int) (lTime / (100 * 1000));

	    int msec = (int) (lTime % 1000);
	    int sec =  (int) (hhmmss % 100);
	    int min = (int) (hhmm % 100);
	    int hour = (int) (hhmm / 100);

	    // build the date object
	    Calendar calDate = Calendar.getInstance();
	    // Non-lenient, so a day of 0 or 367, or an hour of 25, throws IllegalArgumentException at
	    // getTime instead of rolling over.
	    calDate.setLenient(false);
	    calDate.set(Calendar.YEAR, year);
	    calDate.set(Calendar.DAY_OF_YEAR, day);
	    calDate.set(Calendar.HOUR_OF_DAY, hour);
	    calDate.set(Calendar.MINUTE, min);
	    calDate.set(Calendar.SECOND, sec);
	    calDate.set(Calendar.MILLISECOND, msec);
	    
	    Date stampDate = calDate.getTime();	
		return stampDate;
	}
	
	/**
	 * Convert a date object to a Lorremex date long
	 * @param dateTime
	 * @return
	 */
	public static long convertToLorremexDate(Date dateTime)
	{
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(dateTime);
		
		int year = calDate.get(Calendar.YEAR);
		int day = calDate.get(Calendar.DAY_OF_YEAR);
		// Host-zone year and day-of-year, e.g. 2015*1000 + 32 = 2015032, which fits the 3 bytes
		// written by convertDateToLorremex.
		long lDate = year*1000 + day;
		
		return lDate;
	}
	
	/**
	 * Convert a date object to a Satlanstic long time
	 * @param dateTime
	 * @return
	 */
	public static long convertToLorremexTime(Date dateTime)
	{
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(dateTime);
		
		int hour = calDate.get(Calendar.HOUR_OF_DAY);
		int min = calDate.get(Calendar.MINUTE);
		int sec = calDate.get(Calendar.SECOND);
		int msec = calDate.get(Calendar.MILLISECOND);
		// 13:45:30.250 gives 134530250; the largest value, 235959999, still fits int arithmetic
		// and the 4 time bytes.
		long lTime = hour*10000000 + min * 100000 + sec * 1000 + msec;
		
		return lTime;
	}
	
	/**
	 * Convert a date object to a binary Lorremex time stamp
	 * 
	 * @param dateTime
	 * @return 7 bytes
	 */
	public static byte[] convertDateToLorremex(Date dateTime)
	{		
		// Big-endian layout read back by convertLorremexToDate when both run in the same default
		// time zone.
		byte[] timeStamp = new byte[7];

		// get the integer values for the time stamp
		long lDate = BinaryTimeStamp.convertToLorremexDate(dateTime);
	    timeStamp[0] = (byte)((lDate >> 16) & 0xff);
	    timeStamp[1] = (byte)((lDate >> 8) & 0xff);
	    timeStamp[2] = (byte)(lDate & 0xff);
	    
		long lTime = BinaryTimeStamp.convertToLorremexTime(dateTime);	    
	    timeStamp[3] = (byte)((lTime >> 24) & 0xff);
	    timeStamp[4] = (byte)((lTime >> 16) & 0xff);
	    timeStamp[5] = (byte)((lTime >> 8) & 0xff);
	    timeStamp[6] = (byte)(lTime & 0xff);
	    		
		return timeStamp;
	}
	
	/**
	 * Convert a date object to a Unix 64-bit binary stamp
	 * @param dateTime
	 * @return 8 bytes
	 */
	public static byte[] convertDateToUnix64(Date dateTime)
	{
		// Milliseconds since the Unix epoch, most significant byte first.
		byte[] timeStamp = new byte[8];		

		// get the integer values for the time stamp
	    long longTime = dateTime.getTime();
	    timeStamp[0] = (byte)((longTime >> 56) & 0xff);
	    timeStamp[1] = (byte)((longTime >> 48) & 0xff);
	    timeStamp[2] = (byte)((longTime >> 40) & 0xff);
	    timeStamp[3] = (byte)((longTime >> 32) & 0xff);
	    timeStamp[4] = (byte)((longTime >> 24) & 0xff);
	    timeStamp[5] = (byte)((longTime >> 16) & 0xff);
	    timeStamp[6] = (byte)((longTime >> 8) & 0xff);
	    timeStamp[7] = (byte)(longTime & 0xff);
		
		return timeStamp;
	}
}
