/*
 * Parses hour, minute, second and millisecond fields separated by colons and a period into a
 * calendar fixed to the first day of 1970 in the chosen zone. The result is a time of day
 * expressed as epoch milliseconds. setTimeZone creates the calendar and must be called before
 * calibrate. Hour, minute and second all 99 mark the time as missing, and getTimeInMillis then
 * reports 0.
 */
package com.lorremex.dacnet.fitType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.TimeZone;

public class HHMMSSTTT_Zone extends DateTimeFit implements Serializable {

	private static final long serialVersionUID = -3039145834118674936L;
	private static final String FITTED_UNITS = "HH:mm:ss.ttt";
    private GregorianCalendar calendar;
    private boolean missingTime = false;

    @Override
    public Object calibrate(Object data) throws Exception {

        if (data instanceof String) {
			String formattedTime = ((String) data).trim();
			Scanner timeScanner = new Scanner(formattedTime);
			timeScanner.useDelimiter("[\\x3A\\x2E]"); // Delimit on ":" or "."
			int hour = timeScanner.nextInt();
			int minutes = timeScanner.nextInt();
			int seconds = timeScanner.nextInt();
			// The fourth token is read as an integer count of milliseconds, so ".250" adds 250.
			int millisec = timeScanner.nextInt();
			
			if (hour == 99 && minutes == 99 && seconds == 99)
				{
				missingTime = true;
				}
			else
				{
				missingTime = false;
				// Pinning the date means only the time of day varies: in UTC, 12:00:01.250 yields
				// 12*3600000 + 1000 + 250 = 43201250.
				calendar.set(Calendar.YEAR, 1970);
				calendar.set(Calendar.DAY_OF_YEAR, 1);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minutes);
				calendar.set(Calendar.SECOND, seconds);
				calendar.set(Calendar.MILLISECOND, millisec);
				}
			return formattedTime;

		} else {
			throw new Exception(this.getClass().getName() + " unable to cast data object: " + data.getClass().getName());
		}

    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
		calendar = new GregorianCalendar(timeZone);
    }

    @Override
    public TimeZone getTimeZone() {
		return calendar.getTimeZone();
    }

    @Override
    public String getFittedUnits() {
		return FITTED_UNITS;
    }

    @Override
    public long getTimeInMillis() {
		// Returns 0 while the missing-time flag is set; otherwise it returns the calendar's epoch
		// milliseconds.
		long msecTime = 0;
		if (!missingTime)
			{
			msecTime = calendar.getTimeInMillis();
			}
		return msecTime;
    }

}
