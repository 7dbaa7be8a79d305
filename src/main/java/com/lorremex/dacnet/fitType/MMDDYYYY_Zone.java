/*
 * Parses month/day/four-digit-year strings into a calendar set to midnight of that day in the
 * chosen zone. setTimeZone creates the calendar and must be called before calibrate. There is no
 * missing-date sentinel here, so getTimeInMillis returns the calendar's time directly.
 */
package com.lorremex.dacnet.fitType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Scanner;
import java.util.TimeZone;

public class MMDDYYYY_Zone extends DateTimeFit implements Serializable {

	private static final long serialVersionUID = 9082608057239695876L;
	private static final String FITTED_UNITS = "MM/dd/yyyy";
    private GregorianCalendar calendar;

    @Override
    public Object calibrate(Object data) throws Exception {

        if (data instanceof String) {
			String formattedDate = ((String) data).trim();
			Scanner dateScanner = new Scanner(formattedDate);
			dateScanner.useDelimiter("/");
			// Month comes before day in this format, unlike the dd/MM readers.
			int month = dateScanner.nextInt();
			int monthDay = dateScanner.nextInt();
			int year = dateScanner.nextInt();

			calendar.set(Calendar.DAY_OF_MONTH, monthDay);
			// Calendar months are zero-based, so a month token of 12 is stored as 11.
			calendar.set(Calendar.MONTH, month-1);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// Returns the trimmed input; the parsed instant is read back through getTimeInMillis.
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
		return calendar.getTimeInMillis();
    }

}
