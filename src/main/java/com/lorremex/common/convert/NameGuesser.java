package com.lorremex.common.convert;

/**
 * Generic interface for retrieving attributes of a calibration file name.
 *
 */
public interface NameGuesser
{
	/**
	 * Retrieve the prefix of the name.
	 * 
	 * @return Prefix of file name.
	 */
	public abstract String getPrefix();

	/**
	 * Retrieve the revision number of the file.
	 * 
	 * @return Revision number.
	 */
	public abstract int getRevision();

	/**
	 * Return the conversion generated name of the file.
	 * 
	 * @return File name.
	 */
	public abstract String getFileName();

	/**
	 * Retrieve the version of the calibration file.
	 * 
	 * @return Version string.
	 */
	public abstract String getVersionString();

	/**
	 * Retrieve the current serial number of the calibration file.
	 * 
	 * @return Current serial number.
	 */
	public abstract int getSerialNumber();

}
