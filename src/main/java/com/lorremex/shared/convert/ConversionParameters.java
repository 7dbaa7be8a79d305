/*
 * Serializable set of options for a conversion: number format and precision, field delimiter,
 * sensor date and time patterns, and on/off switches. The constructor sets every default, and each
 * setter replaces one value without checking it against the others.
 */
package com.lorremex.shared.convert;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class ConversionParameters implements Serializable
{
  /**
   * The fixed ID lets Java serialization read objects written before a compatible class change.
   */
  private static final long serialVersionUID = -9211811633544442339L;
  /**
   * Day, abbreviated month name and four-digit year; month names follow the default locale at the
   * time the formatter is built.
   */
  private static final String DATE_FORMAT_PATTERN = "dd MMM yyyy";
  /**
   * Uses a 24-hour clock, so "HH" ranges from 00 to 23.
   */
  private static final String TIME_FORMAT_PATTERN = "HH:mm:ss";
  /**
   * Default number of digits after the decimal point, applied by the constructor.
   */
  public static final int DEF_FLOAT_PRECISION = 2;
  private FloatingPointFormat floatFormat;
  /**
   * SimpleDateFormat is Serializable, so both formatters travel with the object when it is
   * serialized.
   */
  private SimpleDateFormat dateSensorFormat;
  private SimpleDateFormat timeSensorFormat;
  private FieldDelimiter fieldDelimiter;
  private boolean enableExtraHeaderInfo;
  private boolean enableFitted;
  private boolean enableTimeSensorFormat;
  private boolean enableOutputTimeStamp;
  private boolean enableFormatTimeStamp;
  private boolean enableSuppressStrings;
  private boolean enableHexFormat;
  private boolean enableErrorFrames;
  private boolean enableApplyImmersion;
  private boolean enableSingleFile;
  private boolean enableCheckSum;
  private boolean enableFrameCounter;
  /**
   * The constructor never assigns this field, so it starts false.
   */
  private boolean enableTimeStampCheck;
  private boolean loadConvertedFile;
  private int floatPrecision;

  //////////////////////////////

  public ConversionParameters()
  {
    // Both formatters take the default locale and zone in effect when this object is constructed.
    dateSensorFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
    timeSensorFormat = new SimpleDateFormat(TIME_FORMAT_PATTERN);

    floatFormat = FloatingPointFormat.DECIMAL;
    fieldDelimiter = FieldDelimiter.COMMA;
    enableExtraHeaderInfo = false;
    enableFitted = true;
    enableTimeSensorFormat = false;
    enableOutputTimeStamp = true;
    enableFormatTimeStamp = false;
    enableSuppressStrings = false;
    enableHexFormat = false;
    enableErrorFrames = false;
    enableApplyImmersion = true;
    enableSingleFile = false;
    enableCheckSum = true;
    enableFrameCounter = true;
    loadConvertedFile = true;

    // The default is 2 digits, so a value such as 3.14159 would be given 2 decimal places.
    floatPrecision = DEF_FLOAT_PRECISION;
  }

  //////////////////////////////

  public void setFloatFormat(FloatingPointFormat floatFormat)
  {
    this.floatFormat = floatFormat;
  }

  //////////////////////////////

  public FloatingPointFormat getFloatFormat()
  {
    return floatFormat;
  }

  //////////////////////////////

  public void setDateSensorFormat(String datePattern)
  {
    // The pattern is compiled at once. An invalid pattern throws IllegalArgumentException and null
    // throws NullPointerException, and in both cases the previous formatter is kept.
    dateSensorFormat = new SimpleDateFormat(datePattern);
  }

  //////////////////////////////

  public SimpleDateFormat getDateSensorFormat()
  {
    // Returns the stored formatter itself, so changes made by a caller affect every later user of
    // these parameters.
    return dateSensorFormat;
  }

  //////////////////////////////

  public void setTimeSensorFormat(String timePattern)
  {
    // The same compile-on-set rules apply here as for the date pattern.
    timeSensorFormat = new SimpleDateFormat(timePattern);
  }

  //////////////////////////////

  public SimpleDateFormat getTimeSensorFormat()
  {
    return timeSensorFormat;
  }

  //////////////////////////////////////////

  public void setFieldDelimiter(FieldDelimiter fieldDelimiter)
  {
    this.fieldDelimiter = fieldDelimiter;
  }

  //////////////////////////////////////////

  public FieldDelimiter getFieldDelimiter()
  {
    return fieldDelimiter;
  }

  //////////////////////////////

  public void setEnableExtraHeaderInfo(boolean enableExtraHeaderInfo)
  {
    this.enableExtraHeaderInfo = enableExtraHeaderInfo;
  }

  //////////////////////////////

  public boolean getEnableExtraHeaderInfo()
  {
    return enableExtraHeaderInfo;
  }

  //////////////////////////////

  public void setEnableFitted(boolean enableFitted)
  {
    this.enableFitted = enableFitted;
  }

  //////////////////////////////

  public boolean getEnableFitted()
  {
    return enableFitted;
  }

  //////////////////////////////

  public void setEnableApplyImmersion(boolean enableApplyImmersion)
  {
    this.enableApplyImmersion = enableApplyImmersion;
  }

  //////////////////////////////

  public boolean getEnableApplyImmersion()
  {
    return enableApplyImmersion;
  }

  //////////////////////////////

  public void setEnableTimeSensorFormat(boolean enableFormat)
  {
    enableTimeSensorFormat = enableFormat;
  }

  //////////////////////////////

  public boolean getEnableTimeSensorFormat()
  {
    return enableTimeSensorFormat;
  }

  //////////////////////////////

  public void setEnableOutputTimeStamp(boolean enableOutput)
  {
    enableOutputTimeStamp = enableOutput;
  }

  //////////////////////////////

  public boolean getEnableOutputTimeStamp()
  {
    return enableOutputTimeStamp;
  }

  //////////////////////////////

  public void setEnableFormatTimeStamp(boolean enableFormat)
  {
    enableFormatTimeStamp = enableFormat;
  }

  //////////////////////////////

  public boolean getEnableFormatTimeStamp()
  {
    return enableFormatTimeStamp;
  }

  //////////////////////////////////////////

  public void setEnableSuppressStrings(boolean enableSuppressStrings)
  {
    this.enableSuppressStrings = enableSuppressStrings;
  }

  //////////////////////////////////////////

  public boolean getEnableSuppressStrings()
  {
    return enableSuppressStrings;
  }

  //////////////////////////////////////////

  public void setEnableHexFormat(boolean enableHexFormat)
  {
    this.enableHexFormat = enableHexFormat;
  }

  //////////////////////////////////////////

  public boolean getEnableHexFormat()
  {
    return enableHexFormat;
  }

  //////////////////////////////////////////

  public void setEnableErrorFrames(boolean enableErrorFrames)
  {
    this.enableErrorFrames = enableErrorFrames;
  }

  //////////////////////////////////////////

  public boolean getEnableErrorFrames()
  {
    return enableErrorFrames;
  }

  //////////////////////////////////////////

  public void setEnableSingleFile(boolean enableSingleFile)
  {
    this.enableSingleFile = enableSingleFile;
  }

  //////////////////////////////////////////

  public boolean getEnableSingleFile()
  {
    return enableSingleFile;
  }

  //////////////////////////////

  public void setEnableCheckSum(boolean enableCheckSum)
  {
    this.enableCheckSum = enableCheckSum;
  }

  //////////////////////////////

  public boolean getEnableCheckSum()
  {
    return enableCheckSum;
  }

  //////////////////////////////

  public void setEnableFrameCounter(boolean enableFrameCounter)
  {
    this.enableFrameCounter = enableFrameCounter;
  }

  //////////////////////////////

  public boolean getEnableFrameCounter()
  {
    return enableFrameCounter;
  }

  //////////////////////////////

  public void setFloatPrecision(int floatPrecision)
  {
    // Not range-checked, so zero or negative values are stored as they are.
    this.floatPrecision = floatPrecision;
  }

  //////////////////////////////

  public int getFloatPrecision()
  {
    return floatPrecision;
  }

  //////////////////////////////

  /**
   * @param enableTimeStampCheck true to enable timestamp checks
   */
  public void setEnableTimeStampCheck(boolean enableTimeStampCheck)
  {
    this.enableTimeStampCheck = enableTimeStampCheck;
  }

  //////////////////////////////

  /**
   * @return true if timestamp checks are enabled
   */
  public boolean getEnableTimeStampCheck()
  {
    return enableTimeStampCheck;
  }

  //////////////////////////////

  public boolean isLoadConvertedFile()
  {
    // Defaults to true from the constructor.
    return loadConvertedFile;
  }

  //////////////////////////////

  public void setLoadConvertedFile(boolean loadConvertedFile)
  {
    this.loadConvertedFile = loadConvertedFile;
  }
}
