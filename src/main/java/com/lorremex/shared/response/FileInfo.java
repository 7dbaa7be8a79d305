/*
 * Holds one file listing entry as text (name, size, date, time) plus a FileType, and turns the
 * date and time text into a Date using configurable patterns. The caller then formats that Date
 * with its own formatter. Equality and hashing use the five listing fields and ignore the
 * patterns.
 */
package com.lorremex.shared.response;

import com.lorremex.shared.util.FileType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The class for file information container
 *
 */
public class FileInfo {
	private static final TimeZone TZ_UTC = TimeZone.getTimeZone("UTC");

	private static final String DEF_DATE_PATTERN = "MM-dd-yy";
	private static final String DEF_TIME_PATTERN = "hh:mm a";
	private static final String SPACE_AM = " AM";
	private static final String SPACE_PM = " PM";
	/**
	 * Index just past the five characters of "hh:mm", where a compact time such as "10:30p" keeps
	 * its one-letter marker.
	 */
	private static final int AM_PM_INDEX = 5;

	private String name;
	private String size;
	private String date;
	private String time;
	private FileType type;
	private String datePattern = FileInfo.DEF_DATE_PATTERN;
	private String timePattern = FileInfo.DEF_TIME_PATTERN;


	/**
	 * The constructor of the FileInfo object
	 *
	 * @param name the file name
	 * @param size the file size
	 * @param date the file date
	 * @param time the file time
	 * @param type the file type
	 */
	public FileInfo(String name, String size, String date, String time,
			FileType type) {
		this.name = name;
		this.size = size;
		this.date = date;
		this.time = time;
		this.type = type;
	}

	/**
	 * Replaces the default patterns, so convertToDateUTC parses with these instead.
	 */
	public FileInfo(String name, String size, String date, String time,
			FileType type, String datePatten, String timePattern) {
		this(name, size, date, time, type);
		this.datePattern = datePatten;
		this.timePattern = timePattern;
	}

	public String getName() {
		return name;
	}

	public String getSize() {
		return size;
	}

	/**
	 * Strips commas and spaces and stores the cleaned text back into size, so later getSize,
	 * equals and hashCode see it; "1,234 " becomes "1234" and returns 1234. Non-digit text or a
	 * value past int range throws NumberFormatException.
	 */
	public int getSizeInt() {
		size = size.replace(",", "");
		size = size.replace(" ", "");
		size = size.trim();
		return Integer.parseInt(size);
	}

	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

	public FileType getType() {
		return type;
	}

	private Date convertToDateUTC() {
		SimpleDateFormat timeFormat = new SimpleDateFormat(datePattern + " " + timePattern);
		// The calendar only carries the result: it starts at the current time and is replaced only
		// when parsing succeeds.
		Calendar calendar = Calendar.getInstance(TZ_UTC);

		// expand a short "a"/"p" marker to the AM/PM text the pattern expects
		String convTime = time;
		if (timePattern.startsWith("hh")) {
			// For "10:30p", index 5 is 'p', giving "10:30 PM" to match the "a" field. A time
			// already written as "10:30 PM" has a space there and is left unchanged. A time
			// shorter than six characters throws here.
			if (time.charAt(AM_PM_INDEX) == 'a') {
				convTime = time.replaceFirst("a", SPACE_AM);
			}
			if (time.charAt(AM_PM_INDEX) == 'p') {
				convTime = time.replaceFirst("p", SPACE_PM);
			}
		}

		try {
			// Parsing uses the formatter's default time zone, not the UTC calendar's.
			Date fileTime = timeFormat.parse(date + " " + convTime);
			calendar.setTime(fileTime);
		} catch (ParseException ignored) {
			// unparsable date keeps the current time
		}
		return calendar.getTime();

	}

	public String getDateTimeUTC(SimpleDateFormat dateFormat) {
		Date dateUTC = convertToDateUTC();
		return dateFormat.format(dateUTC);
	}


	@Override
	public boolean equals(Object object) {

		// The pattern fields are excluded, matching hashCode, so equal entries hash alike.
		if (object instanceof FileInfo) {
			FileInfo info = (FileInfo) object;
			return name.equals(info.getName())
						&& size.equals(info.getSize())
						&& date.equals(info.getDate())
						&& type.equals(info.getType())
						&& time.equals(info.getTime());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds each field with multiplier 79, counting a null field as 0.
		int hash = 5;
		hash = 79 * hash + (this.type != null ? this.type.hashCode() : 0);
		hash = 79 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 79 * hash + (this.size != null ? this.size.hashCode() : 0);
		hash = 79 * hash + (this.date != null ? this.date.hashCode() : 0);
		hash = 79 * hash + (this.time != null ? this.time.hashCode() : 0);
		return hash;
	}

}
