/*
 * Splits a packed time-of-day number laid out as HHMMSSsss into hours, minutes, seconds and
 * milliseconds, and keeps them in fields. calibrate must run first, because it fills those fields
 * and returns them as a zero-padded string. getTimeInMillis later reads the same fields to give
 * milliseconds since the epoch for that time of day on 1 January 1970 in UTC, the only time zone
 * this fit uses.
 */
package com.lorremex.dacnet.dataProc;

import com.lorremex.dacnet.fitType.DateTimeFit;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HHMMSSsss extends DateTimeFit implements Serializable  {

	private static final long serialVersionUID = -1628705621705776134L;
	private static final String FITTED_UNITS = "HHMMSSsss";
	private static final String TZ_UTC = "UTC";
	private static final int HOUR_DIVISOR = 10000000;
	private static final int MINUTE_DIVISOR = 100000;
	private static final int SECOND_DIVISOR = 1000;
        
        private final TimeZone utcTimeZone = TimeZone.getTimeZone(TZ_UTC);

	/**
	 * Set by the latest calibrate call and read by getTimeInMillis.
	 */
	private int hours;
	private int minutes;
	private int seconds;
	private int msecs;

	/**
	 * Default constructor; the time zone is always UTC
	 */
	public HHMMSSsss() {

	}

	@Override
	public Object calibrate(Object data) throws Exception {
		Double timeValue = null;
		// Convert the data to a numeric time value
		if (data instanceof Double) {
			timeValue = (Double) data;
                }
                else if (data instanceof Long) {
                    timeValue = ((Long) data).doubleValue();
                }
                else if (data instanceof String) {
                    timeValue = Double.parseDouble((String) data);
                }
                else {
			throw new Exception(getClass().getName()
					+ " unable to cast data object: "
					+ data.getClass().getName());
		}
		
		// Peels fields off from the top with modulo and division. For 123456789 the hours step
		// gives 12 and leaves 3456789, then minutes gives 34 and leaves 56789, then seconds gives
		// 56 and leaves 789 milliseconds.
		double tmpVal = timeValue % HOUR_DIVISOR;
		double tmpVal2 = timeValue - tmpVal;
		hours = (int) tmpVal2 / HOUR_DIVISOR;

		timeValue = tmpVal;
		tmpVal = timeValue % MINUTE_DIVISOR;
		tmpVal2 = timeValue - tmpVal;
		minutes = (int) tmpVal2 / MINUTE_DIVISOR;

		timeValue = tmpVal;
		tmpVal = timeValue % SECOND_DIVISOR;
		tmpVal2 = timeValue - tmpVal;
		seconds = (int) tmpVal2 / SECOND_DIVISOR;

		// tmpVal is already the remaining milliseconds
		msecs = (int) tmpVal;

		// Any fraction below one millisecond is dropped by the int casts, so 123456789.9 also
		// formats as 123456789.
		return String.format("%02d%02d%02d%03d", hours, minutes, seconds, msecs);
	}

	@Override
	public int getMaxCoefficients() {
		return 0;
	}

	@Override
	public void validateParams() throws Exception {
                // no parameters need to be validated
        }

	@Override
	public String getFittedUnits() {
		return FITTED_UNITS;
	}

	@Override
	public long getTimeInMillis() {
		// Starts from the current date and overwrites year, day of year and every time field, so
		// 12:34:56.789 yields 45296789.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeZone(utcTimeZone);
		calendar.set(Calendar.YEAR, 1970);
		calendar.set(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, hours);
		calendar.set(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, seconds);
		calendar.set(Calendar.MILLISECOND, msecs);

		return calendar.getTimeInMillis();
	}

	@Override
	public void setTimeZone(TimeZone timeZone) {
		// The time zone is fixed to UTC, so any attempt to change it is refused.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public TimeZone getTimeZone() {
		return utcTimeZone;
	}
}
