/*
 * Maps each numeric command error code to a short description string. Each constant carries an int
 * code and text, and getError turns a raw code into that text by scanning every constant. Codes
 * are grouped into ranges by category, such as file errors from 1001 and config errors from 2001,
 * and the values within a range are not contiguous. toString returns the description instead of
 * the constant name.
 */
package com.lorremex.isus.sunacom.response;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Error code definitions for command responses.
 */
public enum ErrorCode
{
   CEC_Ok(0, "Ok"),
   CEC_Failed(1, "Unknown"),

   /* Failure errors;  unknown parameters/command */
   CEC_CmdUnknown(2, "CmdUnknown"),
   /**
    * The numbering skips values, for example 3 to 8. getError has no constant to match for them
    * and returns its fallback text, so getError(5) yields "No Description for code 5.".
    */
   CEC_CmdNotImplemented(9, "CmdNotImplemented"),
   CEC_CmdListUnknown(11, "CmdListUnknown"),
   CEC_CmdRcvUnknown(12, "CmdRcvUnknown"),
   CEC_CmdSndUnknown(13, "CmdSndUnknown"),
   CEC_CmdDelUnknown(14, "CmdDelUnknown"),
   CEC_CmdDspUnknown(15, "CmdDspUnknown"),
   CEC_CmdConfUnknown(21, "CmdConfUnknown"),
   CEC_CmdConfPortUnknown(22, "CmdConfPortUnknown"),
   CEC_CmdPortInvalid(27, "CmdPortInvalid"),
   CEC_CmdInfoUnknown(31, "CmdInfoUnknown"),
   CEC_CmdDACUnknown(41, "CmdDACUnknown"),
   CEC_CmdMissingArg(98, "CmdMissingArg"),
   CEC_CmdMissingValue(99, "CmdMissingValue"),

   /* File errors */
   CEC_FileNotPresent(1001, "FileNotPresent"),
   CEC_FilesNotPresent(1002, "FilesNotPresent"),  // Cal file(s)
   CEC_FileExists(1003, "FileExists"),
   CEC_RcvFailed(1004, "RcvFailed"),
   CEC_RcvFileTooBig(1005, "RcvFileTooBig"),
   CEC_RcvTimeout(1006, "RcvTimeout"),
   CEC_SndFailed(1007, "SndFailed"),
   CEC_SndTimeout(1008, "SndTimeout"),
   CEC_FailedChecksum(1009, "FailedChecksum"),
   CEC_DspFailed(1010, "DspFailed"),
   CEC_InvalidCalFileLetter(1011, "InvalidCalFileLetter"),
   CEC_InvalidLogFileLetter(1012, "InvalidLogFileLetter"),
   CEC_InvalidDataFileCounter(1013, "InvalidDataFileCounter"),
   CEC_InvalidSettings(1014, "InvalidSettings"),
   CEC_FailedPicoVersion(1015, "FailedPicoVersion"),
   CEC_FileEraseFailed(1199, "FileEraseFailed"),  // SUNA
   CEC_MissingFileName(1200, "MissingFileName"),  // SUNA

   /* Config errors */
   CEC_ConfigFailedToSave(2001, "ConfigFailedToSave"),
   CEC_BaudrateInvalid(2011, "BaudrateInvalid"),
   CEC_DeployCntInvalid(2012, "DeployCntInvalid"),  // SUNA
   CEC_AdminModeRequired(2600, "AdminModeRequired"),   // nSUNA 2600 defs

   /* Config SUNA-specific */
   CEC_InvalidSerialNumber(2601, "InvalidSerialNumber"),
   CEC_InvalidLampTime(2602, "InvalidLampTime"),
   CEC_InvalidOpMode(2603, "InvalidOpMode"),
   CEC_InvalidTFMode(2604, "InvalidTFMode"),
   CEC_InvalidFixedTime(2605, "InvalidFixedTime"),
   CEC_InvalidBLOrder(2606, "InvalidBLOrder"),
   CEC_InvalidFitMin(2607, "InvalidFitMin"),
   CEC_InvalidFitMax(2608, "InvalidFitMax"),
   CEC_InvalidIntPeriod(2609, "InvalidIntPeriod"),
   CEC_InvalidNumLightFrames(2610, "InvalidNumLightFrames"),
   CEC_InvalidNumDarkFrames(2611, "InvalidNumDarkFrames"),
   CEC_InvalidValue(2612, "InvalidValue"),
   CEC_InvalidWaterType(2613, "InvalidWaterType"),
   CEC_InvalidExtThreshold(2614, "InvalidExtThreshold"),

   /* nSUNA time errors */
   CEC_InvalidTime(4001, "InvalidTime"),
   CEC_InvalidTimeString(4002, "InvalidTimeString"),

   /* DAC Processing Errors */
   CEC_InvalidDACMax(6500, "InvalidDACMax"),
   CEC_InvalidDACMin(6501, "InvalidDACMin"),
   CEC_DACInvalidUnits(6502, "DACInvalidUnits"),

   /* Temperature Sensor Errors */
   CEC_TempSensor1NotFound(7001, "TempSensor1NotFound"),
   CEC_TempSensor1Timeout(7002, "TempSensor1Timeout"),
   CEC_TempSensor1Error(7003, "TempSensor1Error"),

   /* Power board errors */
   CEC_ADCMeasureVMAINError(8001, "ADCMeasureVMAINError"),
   CEC_VMAINOvervoltage(8002, "VMAINOvervoltage"),
   CEC_VMAINUndervoltage(8003, "VMAINUndervoltage"),
   CEC_ADCMeasureREGVError(8011, "ADCMeasureREGVError"),
   CEC_REGVOvervoltage(8012, "REGVOvervoltage"),
   CEC_REGVUndervoltage(8013, "REGVUndervoltage"),
   CEC_ADCMeasureHUMIDITYError(8021, "ADCMeasureHUMIDITYError"),
   CEC_HUMIDITYOvervoltage(8022, "HUMIDITYOvervoltage"),
   CEC_HUMIDITYUndervoltage(8023, "HUMIDITYUndervoltage"),
   CEC_HUMIDITYOverLimit(8024, "HUMIDITYOverLimit"),
   CEC_ADCMeasureLAMP12VError(8031, "ADCMeasureLAMP12VError"),
   CEC_LAMP12VOvervoltage(8032, "LAMP12VOvervoltage"),
   CEC_LAMP12VUndervoltage(8033, "LAMP12VUndervoltage"),

   /* Memory errors */
   CEC_MEMORYWriteFailed(9001, "MEMORYWriteFailed"),
   CEC_MEMORYReadFailed(9002, "MEMORYReadFailed"),
   CEC_MEMORYLoopbackFailed(9003, "MEMORYLoopbackFailed"),

   /* Startup Errors */
   CEC_EXTRAMError(10001, "EXTRAMError"),

   /* SPEC Errors */
   CEC_SPECTimeout(11001, "SPECTimeout"),
   CEC_SPECDarkAveHigh(11002, "SPECDarkAveHigh"),
   CEC_SPECDarkAveLow(11003, "SPECDarkAveLow"),
   CEC_SPECLightAveHigh(11004, "SPECLightAveHigh"),
   CEC_SPECLightAveLow(11005, "SPECLightAveLow"),
   CEC_SPECDarkDataNoisy(11006, "SPECDarkDataNoisy"),
   CEC_SPECNotStarted(11007, "SPECNotStarted"),
   CEC_SPECMinGreaterThanMax(11008, "SPECMinGreaterThanMax"),

   /* Telemetry Errors */
   CEC_TelemNotInitialized(12001, "TelemNotInitialized");

   /**
    * The description is what both toString and getError return. It is the constant name without
    * its CEC_ prefix.
    */
   private final String desc;
   /**
    * This is the value that getError compares against the numeric code taken from a response.
    * Every constant declared here has a different code, so at most one can match.
    */
   private final int code;

	/**
	 * The argument order is code then description, while the fields are declared the other way
	 * round. Enum constructors are implicitly private, so only the constants above create
	 * instances.
	 */
	ErrorCode(int code, String desc)
	{
		this.desc = desc;
		this.code = code;
	}

	public String getDesc()
	{
		return desc;
	}

	public int getCode()
	{
		return code;
	}

   /**
    * Printing CEC_CmdMissingArg gives "CmdMissingArg". Enum.valueOf still expects the full
    * constant name "CEC_CmdMissingArg", so toString output cannot be passed back to valueOf.
    */
   @Override
   public String toString()
   {
      return this.desc;
   }

   /**
    * Method to return a Collection of all ErrorCode objects representing all
    * command error codes.
    * @return Collection
    */
   public static Collection<ErrorCode> getAll()
   {
      // A fresh list is built on every call, in declaration order. Changes a caller makes to it do
      // not touch the enum's own values array.
      Collection<ErrorCode> al = new ArrayList<ErrorCode>();

      for (final ErrorCode value : ErrorCode.values())
      {
         al.add(value);
      }

      return al;
   }

   /**
    * Gets the description of the Error enum value using the integer code
    * for this error.
    * @param codeValue is error code associated with a response.
    * @return the error description, or a "No Description" message if the
    *         code is not found.
    */
   public static String getError(int codeValue) 
   {
      // This is a linear scan over a newly built list on each lookup. Its cost grows with the
      // number of constants, about seventy here.
      for (ErrorCode code : ErrorCode.getAll())
      {
         // For example, a response code of 98 matches CEC_CmdMissingArg, and the method returns
         // "CmdMissingArg".
         if (code.getCode() == codeValue)
         {
            return code.getDesc();
         }
      }
      
      // An unknown code returns a message instead of null or an exception. Callers such as
      // SUNAResponse.getErrorCode therefore always get printable text, even for codes not declared
      // here.
      return "No Description for code " + codeValue + ".";
   }
   
}
