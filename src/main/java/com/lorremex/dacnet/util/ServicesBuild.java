package com.lorremex.dacnet.util;

import java.util.Calendar;

/**
 * ServicesBuild represents information about the build version of a Services
 * build.
 */
public class ServicesBuild {

	/**
	 * Every field starts with this marker, so the formatting methods print "UNKNOWN" rather than
	 * null for anything never assigned.
	 */
	public static final String UNKNOWN_STR = "UNKNOWN";

	public String name = UNKNOWN_STR;
	public String majorVersion = UNKNOWN_STR;
	public String minorVersion = UNKNOWN_STR;

	public String buildNumber = UNKNOWN_STR;
	public String buildDate = UNKNOWN_STR;
	public String copyRight = UNKNOWN_STR;

	/**
	 * Format output.
	 *
	 * @return string
	 */
	public String returnFormattedString() {
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(" Version ").append(getVersion()).append("_").append(getBuildNumber())
				.append(" (").append(buildDate).append(") Copyright ").append(copyRight);
		return sb.toString();
	}

	/**
	 * Get version information.
	 *
	 * @return prefixVersion number.
	 */
	public String getVersionAndBuild() {
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(" ").append(getVersion()).append("_").append(getBuildNumber());
		return sb.toString();
	}

	/**
	 * Get the build time (date).
	 *
	 * @return build date.
	 */
	public String getBuildTime() {
		return buildDate;
	}

	/**
	 * Get the copyright string (manual entry).
	 * 
	 * @return The copyright string.
	 */
	public String getCopyright() {
		return copyRight;
	}

	/**
	 * Return the major version number.
	 *
	 * @return The major version number.
	 */
	public String getMajorVersion() {
		return majorVersion;
	}

	/**
	 * Return the build number.
	 *
	 * @return The build number.
	 */
	public String getBuildNumber() {
		return buildNumber;
	}

	/**
	 * Return the version as majorVersion.minorVersion.
	 */
	public String getVersion() {
		// If neither part is set, this returns "UNKNOWN.UNKNOWN".
		return majorVersion + "." + minorVersion;
	}

	/**
	 * Get the name.
	 *
	 * @return The name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Copyright string - must be set manually.
	 * 
	 * @param companyName The company name to appear in copyright.
	 */
	public void setCopyright(String companyName) {
		// The year comes from the clock at the moment this is called, not from buildDate.
		copyRight = "(c) " + Calendar.getInstance().get(Calendar.YEAR) + ", " + companyName;
	}

}
