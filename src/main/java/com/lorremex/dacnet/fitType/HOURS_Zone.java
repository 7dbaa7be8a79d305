/*
 * Converts decimal hours into a time of day held in this object's calendar: calibrate sets the
 * calendar and returns its input unchanged, and the caller reads the result through
 * getTimeInMillis. setTimeZone replaces the calendar and discards any parsed value, so it must
 * come before calibrate.
 */
package com.lorremex.dacnet.fitType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Parses a time of day written in decimal hours, e.g. 13.5 for 13:30:00, into milliseconds on
 * 1 January 1970 in the set time zone (UTC until setTimeZone is called, as the instrument writes
 * its TIME field in UTC), so that it adds to the day of a date fit.
 */
public class HOURS_Zone extends DateTimeFit implements Serializable {

	private static final long serialVersionUID = -1942316528307816529L;
	private static final String FITTED_UNITS = "hours";
    private GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));

    @Override
    public Object calibrate(Object data) throws Exception {

        if (data instanceof Number) {
			double hours = ((Number) data).doubleValue();
			// clear() removes the current time the calendar was created with, so only the year and
			// the millisecond offset count.
			calendar.clear();
			calendar.set(Calendar.YEAR, 1970);
			// The lenient calendar carries the milliseconds into seconds, minutes and hours: 13.5
			// gives 48,600,000 ms, and values of 24 hours or more roll into the next day.
			calendar.set(Calendar.MILLISECOND, (int) Math.round(hours * 3600000));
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
