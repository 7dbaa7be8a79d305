package com.lorremex.common.convert;

import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * This utility class attempts to build a calibration file name from
 * properties of the input file.
 */
public class CalFileNameGuesser implements NameGuesser
{

	private int revision   = 1;
	private int serialNumber = 1;
	private String prefix = "SAT";
	
	/**
	 * Guess the name of a calibration file from the name of the orignal file.
	 * 
	 * @param fileName Name of the orginal file provided for conversion
	 */
	public CalFileNameGuesser(String fileName)
	{
		// Example: "QSR0042B.tdf" gives prefix "QSR", revision 2 (from 'B') and serial 42 (from
		// "042"). Any exception stops parsing at that step. Fields already set keep their new
		// values, and the rest keep their defaults.
		try
		{
			String tempPrefix = fileName.substring(0, 4);					
			// Digits are stripped from both ends of the first four characters only. "QSR0" becomes
			// "QSR", and "1234" becomes empty, which keeps "SAT".
			tempPrefix = StringUtils.strip(tempPrefix, "0123456789").trim();
			if (!tempPrefix.equals(""))
				this.prefix = tempPrefix;

			// With no period, revisionIdx is -1, so charAt throws and the defaults from here on
			// are kept.
			int period =  fileName.indexOf(".");
			int revisionIdx = period - 1; 			
			Character version = fileName.charAt(revisionIdx);
			version = Character.toUpperCase(version);			
			// getNumericValue gives 10 for 'A', so letter A is revision 1, B is 2 and C is 3.
			this.revision   = Character.getNumericValue(version) - 9;

			// Assume the serial number is 3 characters precisly
			String tempSN   = fileName.substring(revisionIdx - 3, revisionIdx);
			// Non-digits are dropped before parsing. If nothing remains, the serial stays 1.
			tempSN = tempSN.replaceAll("\\D", "").trim();
			if (!tempSN.equals(""))
				this.serialNumber = Integer.parseInt(tempSN);			
		}
		catch (Exception e)
		{
			// Unable to get the filename from teh original input
			// This is not critical since we set default revision, serial number and prefix
		}
	}
	
	/* (non-Javadoc)
	 * @see com.lorremex.common.convert.NameGuesser#getRevision()
	 */
	@Override
	public int getRevision()
	{
		return revision;
	}
	public void setRevision(int revision)
	{
		this.revision = revision;
	}
	
	/* (non-Javadoc)
	 * @see com.lorremex.common.convert.NameGuesser#getSerialNumber()
	 */
	@Override
	public int getSerialNumber()
	{
		return serialNumber;
	}
		
	public void setSerialNumber(int serialNumber)
	{
		this.serialNumber = serialNumber;
	}
	
	/* (non-Javadoc)
	 * @see com.lorremex.common.convert.NameGuesser#getPrefix()
	 */
	@Override
	public String getPrefix()
	{
		return prefix;
	}
	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	/* (non-Javadoc)
	 * @see com.lorremex.common.convert.NameGuesser#getFileName()
	 */
	@Override
	public String getFileName()
	{
		// Pads to at least three digits: serial 42 and revision 2 give "QSR_042_002.xml". Values
		// above 999 print in full.
		final DecimalFormat serialNumberFormat = new DecimalFormat("000");
		String formattedSerial = serialNumberFormat.format(serialNumber);
		String formattedRev =  serialNumberFormat.format(revision);
		
		String newFileName =  prefix + "_" +  formattedSerial + "_" + formattedRev + ".xml";
		return newFileName;
		
	}
	
	/* (non-Javadoc)
	 * @see com.lorremex.common.convert.NameGuesser#getVersionString()
	 */
	@Override
	public String getVersionString()
	{
		// No padding here, so revision 2 gives "2.0.0".
		final DecimalFormat serialNumberFormat = new DecimalFormat("###");
		String formattedRev =  serialNumberFormat.format(revision);
		return formattedRev + ".0.0";
	}
}
