/*
 * Parses month/day/two-digit-year strings into a calendar set to midnight in the chosen zone, with
 * years taken as 2000 onward. setTimeZone creates the calendar and must be called before
 * calibrate. A month and day of 99 mark the date as missing. In that case getTimeInMillis reports
 * 0 and the calendar keeps its earlier value.
 */
package com.lorremex.dacnet.fitType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.TimeZone;

public class MMDDYY_Zone extends DateTimeFit implements Serializable {

	private static final long serialVersionUID = 7841650983613975388L;
	private static final String FITTED_UNITS = "MM/dd/yy";
	private static final int Y2000 = 2000;
    private GregorianCalendar calendar;
    private boolean missingDate = false;

    @Override
    public Object calibrate(Object data) throws Exception {

        if (data instanceof String) {
			String formattedDate = ((String) data).trim();
			Scanner dateScanner = new Scanner(formattedDate);
			dateScanner.useDelimiter("/");
			int month = dateScanner.nextInt();
			int monthDay = dateScanner.nextInt();
			int year = dateScanner.nextInt();
			
			// The sentinel checks only month and day; the year token is still parsed but then
			// ignored.
			if (month == 99 && monthDay == 99)
				{
				missingDate = true;
				}
			else
				{
				missingDate = false;
				// Adding 2000 maps a two-digit year token yy to 20yy.
				calendar.set(Calendar.YEAR, year+Y2000);
				// Calendar months are zero-based, so month token 1 is stored as 0.
				calendar.set(Calendar.MONTH, month-1);
				calendar.set(Calendar.DAY_OF_MONTH, monthDay);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				}
			return formattedDate;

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
		// Returns 0 while the missing-date flag is set; otherwise it returns the calendar's epoch
		// milliseconds.
		long msecTime = 0;
		if (!missingDate)
			{
			msecTime = calendar.getTimeInMillis();
			}
		return msecTime;
    }

}
