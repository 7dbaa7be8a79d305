/*
 * Parses a day, English month abbreviation and four-digit year from a whitespace-separated string
 * into a calendar set to midnight of that day. setTimeZone must be called first, because it is the
 * only place the calendar is created. calibrate fills the calendar and hands the trimmed input
 * back unchanged. getTimeInMillis then reads the parsed instant from that calendar.
 */
package com.lorremex.dacnet.fitType;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;

public class DDMMMYYYY_Zone extends DateTimeFit implements Serializable {

	private static final long serialVersionUID = -3039145834118674936L;
	private static final String FITTED_UNITS = "dd MMM yyyy";
	private static final String MONTH_UNITS = "MMM";
    private GregorianCalendar calendar;

    /**
     * Parses the month token with an English locale and returns Calendar's zero-based month index,
     * so January gives 0 and can go straight into Calendar.MONTH.
     */
    private int parseMonthString(String monthStr) {
        int month = 0;

        try {
            Date tmpDate = new SimpleDateFormat(MONTH_UNITS, Locale.ENGLISH).parse(monthStr);
            Calendar cal = Calendar.getInstance();
            cal.setTime(tmpDate);
            month = cal.get(Calendar.MONTH);

        } catch (ParseException ex) {
            // An unparseable month name falls back to January.
        }
        return month;
    }

    @Override
    public Object calibrate(Object data) throws Exception {

        if (data instanceof String) {
			String formattedDate = ((String) data).trim();
			Scanner dateScanner = new Scanner(formattedDate);
			// Scanner splits on whitespace by default, so the tokens are read in day, month name,
			// year order.
			int monthDay = dateScanner.nextInt();
			int month = parseMonthString(dateScanner.next());
			int year = dateScanner.nextInt();

			calendar.set(Calendar.DAY_OF_MONTH, monthDay);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			// Returns the input string; the parsed result lives only in the calendar and is read
			// through getTimeInMillis.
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
