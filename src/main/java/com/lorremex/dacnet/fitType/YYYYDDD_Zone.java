/*
 * Converts a year-and-day-of-year number into midnight of that day in this object's calendar:
 * calibrate fills the calendar and returns its input unchanged, getTimeInMillis reads the result,
 * and setTimeZone, which replaces the calendar, must be called before calibrate.
 */
package com.lorremex.dacnet.fitType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Parses a date written as one number of year and day of year, e.g. 2026349, into milliseconds at
 * midnight of that day in the set time zone (UTC until setTimeZone is called, as the instrument
 * writes its DATE field in UTC).
 */
public class YYYYDDD_Zone extends DateTimeFit implements Serializable {

	private static final long serialVersionUID = 4310921617442271330L;
	private static final String FITTED_UNITS = "yyyyDDD";
    private GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

    @Override
    public Object calibrate(Object data) throws Exception {

        if (data instanceof Number) {
			long yearDay = ((Number) data).longValue();
			calendar.clear();
			// Integer division splits the number: 1970032 gives year 1970 and day 32, which in UTC
			// is 31 days, 2,678,400,000 ms, after the epoch; day 0, or a day past the year's end,
			// rolls into the adjacent year through the lenient calendar.
			calendar.set(Calendar.YEAR, (int) (yearDay / 1000));
			calendar.set(Calendar.DAY_OF_YEAR, (int) (yearDay % 1000));
			return data;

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
		return calendar.getTimeInMillis();
    }
}
