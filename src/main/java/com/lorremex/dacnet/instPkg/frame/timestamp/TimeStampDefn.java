package com.lorremex.dacnet.instPkg.frame.timestamp;

import com.lorremex.dacnet.util.EventLog;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * A telemetry frame may or may not have an embedded timestamp field.
 * The time stamp can represent the time that the data was sampled, transmitted,
 * or received (wrapped) by the DACnet system.  How the time stamp is represented
 * within the frame depends on the instrument and DAQ Controller being used.
 * 
 * This class provides a definition for how to interpret a time stamp field in
 * the output telemetry data messages from an instrument.  Specific time stamp
 * types may be ASCII based or binary based.
 *
 */
public abstract class TimeStampDefn
{
	/* Valid time stamp year range */
	private static final int MIN_VALID_YEAR = 1990;
	/**
	 * Both bounds are exclusive and built in the host zone; set(year, month, day) keeps the
	 * current time of day, so the lower bound is 1 January 1990 at that time.
	 */
	private static final int MAX_VALID_YEAR = 3000;
	
	
	// internal variables 
	private String stampName;
	
	/**
	 * Construct a time stamp definition
	 * 
	 * @param stampName The name for this time stamp mechanism
	 */
	public TimeStampDefn(String stampName)
	{
		this.stampName = stampName;
	}
	
	/**
	 * Get the name of the time stamp definition
	 * 
	 * @return
	 */
	public String getStampName()
	{
		return stampName;
	}
	
	/**
	 * Get the length of the time stamp in bytes (per frame)
	 * 
	 * @return Number of bytes used by the time stamp
	 */
	abstract public int getLength();
	
	/**
	 * Convert a date object to decimal hours
	 * @param dateTime
	 * @return
	 */
	public static double convertToDecimalHours(Date dateTime)
	{
		// Uses the host zone; 13:45:30.250 gives 13 + 0.75 + 0.008333 + 0.0000694 = 13.7584.
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(dateTime);
		
		int hour = calDate.get(Calendar.HOUR_OF_DAY);
		int min = calDate.get(Calendar.MINUTE);
		int sec = calDate.get(Calendar.SECOND);
		int msec = calDate.get(Calendar.MILLISECOND);
		
		double dTime = hour + min / 60.0 + sec / 3600.0 + msec / ( 1000.0 * 3600 );
		
		return dTime;
	}
	
	/**
	 * Convert a date object to UTC decimal hours
	 * @param dateTime
	 * @return
	 */
	public static double convertToDecimalHours_UTC(Date dateTime)
	{
		Calendar calDate = Calendar.getInstance();
		calDate.setTime(dateTime);
		
		// Changing the zone after setTime keeps the instant and recomputes the fields in UTC.
		calDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		int hour = calDate.get(Calendar.HOUR_OF_DAY);
		int min = calDate.get(Calendar.MINUTE);
		int sec = calDate.get(Calendar.SECOND);
		int msec = calDate.get(Calendar.MILLISECOND);
		
		double dTime = hour + min / 60.0 + sec / 3600.0 + msec / ( 1000.0 * 3600 );
		
		return dTime;
	}
	
	/**
	 * Filter out invalid stamp dates
	 * 
	 * @param stampDate
	 * @return
	 */
	public static boolean isWithinValidRange(Date stampDate)
	{
		Calendar minCal = Calendar.getInstance();
		Calendar maxCal = Calendar.getInstance();
		// A null stampDate throws NullPointerException at the after call.
		boolean isValid = false;
		
		// Find dates before 1990
		minCal.set(MIN_VALID_YEAR, 0, 1);
		
		// Find dates after 3000
		maxCal.set(MAX_VALID_YEAR, 0, 1); 
		
		// check to see if the stamp date is out of range
		if (stampDate.after(minCal.getTime()) && stampDate.before(maxCal.getTime()))
		{
			isValid = true;
		}
		else
		{
			// log the invalid year
			Calendar stampCal = Calendar.getInstance();
			stampCal.setTime(stampDate);
			
			// Out-of-range dates are only logged at debug level and reported as false, never
			// thrown.
			EventLog.instance().debug("Invalid Time Stamp Year: " + stampCal.get(Calendar.YEAR), "InstrConfig" );
		}
		
		return isValid;
	}
}
