/*
 * Event-log messages for the nitrate library, each pairing a numeric code with a text template
 * whose {0}, {1} and {2} slots take arguments supplied by the caller. Two node-name constants
 * label the log source, for example the trace in CalibrationReport. getCodeString adds the "ISC-"
 * prefix to the code.
 */
package com.lorremex.isus.util;

import com.lorremex.dacnet.util.Message;

/**
 * Event log messages for the nitrate library
 *  
 */
public enum ISUSLogMessage implements Message
{
		/**
		 * Each constant's code repeats the number in its name, and placeholder indices start at 0.
		 */
		M1000(1000, "New nitrate Value = {0}."),
		M1001(1001, "Can not calcualte absorbance for extended wavelengths, Verify full spectrum is availiable."),
		M1100(1100, "Nitrate processing averages calculated from last 20 frames. NO3: {0}, Salinity: {1}, T*Salinity: {2}"),
		M1101(1101, "Nitrate processing completed. Processed {0} of {1} raw data frames."),
		M1400(1400, "Processed frame writer inialization error for {0}"),
		M1401(1401, "Absorbance frame writer inialization error for {0}"),
		M1402(1402, "Frame write initialization error with {0}. Aborting post-processing"),
		M1403(1403, "Frame write initialization error with {0}. Aborting post-processing for file {1}"),
		M1500(1500, "Error calculating Nitrate value at time = {0}."),
		M1501(1501, "Error processing nitrate value from at least one frame. See eventlog for more details."),
		M1510(1510, "Cannot convert identifer {0} to wavelength."),
		M1511(1511, "Error with raw data {0}."),
		M1520(1520, "Problems with baseline order."),
		M1629(1629, "A time sensor value from the past has been detected. Examine Acquisition console and Lost Bytes to see if the instrument has rebooted."),
		M2000(2000, "Cannot find nitrate instrument in XML file"), 
		M2005(2005, "Cannot process data frame at time {0}, min wavelengths required {1}, wavelengths found {2}. Adjust absorbance threshold or fitting range."),
		M2010(2010, "Error processing raw file"),
		M6900(6900, "Processing Error, Invalid baseline order specified."),
		M6901(6901, "Processing Error, Reduced Binary data can not be processed for fresh water."),
		M6905(6905, "Processing Error, No dark data exists in raw data file.");
		
		
		
		/**
		 * Node names passed with log calls, such as EventLog trace, to tag their source.
		 */
		public static final String SHARED_ISUS_CORE_NODE = "NitrateLib";
		public static final String ISUS_COMMON_GUI_NODE = "NitrateModule";

		private final String text;
		private final int code;

		/**
		 * Constructor for Log message.
		 * @param code - Message code.
		 * @param text - Message text.
		 */
		private ISUSLogMessage(int code, String text)
		{
				this.code = code;
				this.text = text;
		}

		@Override
		public String getText()
		{
				return text;
		}

		public int getCode()
		{
				return code;
		}

		public String getCodeString()
		{
				// The code is zero-padded to four digits: 1000 gives "ISC-1000" and 42 would give
				// "ISC-0042", while a five-digit code keeps all its digits.
				String codeStr = "ISC-" + String.format("%04d", getCode());
				return codeStr;
		}


}
