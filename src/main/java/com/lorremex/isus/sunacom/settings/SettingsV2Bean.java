package com.lorremex.isus.sunacom.settings;

import com.lorremex.dacnet.instPkg.BaudRate;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.settings.DataLogFileType;
import com.lorremex.shared.settings.ExternalDeviceType;
import com.lorremex.shared.settings.OperationalControl;
import com.lorremex.shared.settings.PeriodicInterval;
import com.lorremex.shared.settings.TransferMode;

import java.util.Objects;
import java.util.TreeMap;

import org.apache.commons.lang3.Range;
import org.apache.log4j.Level;

/**
 * Extended instrument settings.
 * 
 */
public class SettingsV2Bean extends SettingsBean 
{
	// Report field keys
	private static final String KEY_FRAME_LOGGING = "FrameLogging";
	/**
	 * These strings become CSV column headers through getReportFields, so changing one renames
	 * that column in every report.
	 */
	private static final String KEY_OPERATION_CONTROL = "OperationControl";
  private static final String KEY_CYCLE_LIGHT_DURATION = "CycleLightDuration";
  private static final String KEY_CYCLE_DARK_DURATION = "CycleDarkDuration";
  private static final String KEY_SPECTRA_IN_LIGHT_AVG = "SpectraInLightAvg";
  private static final String KEY_SPECTRA_IN_DARK_AVG = "SpectraInDarkAvg";
  private static final String KEY_PERIODIC_INTERVAL = "PeriodicInterval";
  private static final String KEY_PERIODIC_OFFSET = "PeriodicOffset";
  private static final String KEY_PERIODIC_DURATION = "PeriodicDuration";
  private static final String KEY_PERIODIC_SAMPLES = "PeriodicSamples";
  private static final String KEY_LOG_FILE_TYPE = "LogFileType";
  private static final String KEY_LOG_FILE_MAX_SZ = "LogFileMaxSz";
  private static final String KEY_ADAPTIVE_INTEGRATION_STATE = "Adaptive Integration";
  private static final String KEY_CAL_FILE_CONCENTRATIONS = "Concentrations Availiable";
  private static final String KEY_BROMIDE_TRACE = "Bromide Trace";
  private static final String KEY_FIT_CONCENTRATIONS = "Concentrations Fitted";
	
  /*
   * Instrument Operational Limitations
   */
  public static final Range<Double> FIXED_OPERATIONAL_TIME_RNG = Range.between(1d, 1e6d);
	/**
	 * Range.between includes both ends. No setter in this class checks values against these
	 * ranges; each stores whatever it is given.
	 */
	public static final Range<Character> SDI12_ADDRESS_RNG = Range.between('0', '9');

	public static final Range<Integer> FRAME_CYCLE_RANGE = Range.between( 1, 65535 );
	public static final Range<Integer> FRAME_AVG_RANGE = Range.between(1, 200);
	public static final Range<Integer> LOG_FILE_MAX_SZ_RNG = Range.between(1, 65);
	public static final Range<Integer> COUNTDOWN_RNG = Range.between(3, 30);
	public static final Range<Integer> NO3_DAC_MAX_RANGE = Range.between(0, 10000);
	
	/**
	 * 86400 seconds is 24 hours, so offset and duration can span up to a full day, zero included.
	 */
	public static final Range<Integer> PERIODIC_OFFSET_RNG = Range.between(0, 86400);
	public static final Range<Integer> PERIODIC_DURATION_RNG = Range.between(0, 86400);
	
	public static final Range<Integer> LIGHT_DURATION_RNG = Range.between(1, 65535);
	public static final Range<Integer> DARK_DURATION_RNG = Range.between(1, 65535);
	
	/**
	 * Unlike LOG_FILE_MAX_SZ_RNG, this range allows 0.
	 */
	public static final Range<Integer> DEVICE_LOG_SZ_RNG = Range.between(0, 65);
	
	/*
	 * Default Settings
	 */
        private static final AdaptiveIntegration DEF_ADAPTIVE_INTEGRATION = AdaptiveIntegration.ON;
	private static final ExternalDeviceType DEF_EXT_DEVICE_TYPE = ExternalDeviceType.NONE;
	private static final FitConcentrations DEF_FIT_CONCENTRATIONS = FitConcentrations.NO3_Only;
	private static final PeriodicInterval DEF_PERIODIC_INTERVAL = PeriodicInterval.p1h;
	private static final CalFileSpecies DEF_CAL_FILE_SPECIES = CalFileSpecies.FRESH_WATER;
	
	public static final BaudRate DEF_SERIAL_BAUDRATE = BaudRate.B57600;
  private static final Level DEF_DEVICE_LOG_LEVEL = Level.INFO;
  private static final boolean DEF_BROMIDE_TRACE = false;
  private static final char DEF_SDI12_ADDRESS = '0';
  
  public static final int DEF_SPEC_INTEGRATION_PERIOD = 200;
  public static final int DEF_PERIODIC_DURATION = 5;
  public static final int DEF_PERIODIC_SAMPLES = 5;
  public static final int DEF_PERIODIC_OFFSET = 0;
  public static final int DEF_LIGHT_FRAMES = 20;
  public static final int DEF_DARK_FRAMES = 1;
  public static final int DEF_LIGHT_DURATION = 120;
  public static final int DEF_DARK_DURATION = 10;
  public static final int DEF_DARK_AVG = 1;
  public static final int DEF_LIGHT_AVG = 1;
  public static final int DEF_POLLED_TIMEOUT = 0;
  public static final int DEF_DATA_LOG_SIZE = 2;
  public static final int DEF_BURNIN_HOURS = 50;
  public static final int DEF_DEVICE_LOG_SZ = 2;
  public static final int DEF_EXT_DEVICE_TIME = 15;
  public static final int DEF_POLL_TIMEOUT = 5;
  public static final int DEF_COUNTDOWN = 3;

  /*
	 * Constructor
	 */
  public SettingsV2Bean()
  {
    // super() runs first, so the three setters below replace whatever values it set.
    super();
    super.setSerialBaudRate(DEF_SERIAL_BAUDRATE);
    // The dark count comes first: 1 dark frame to 20 light frames.
    super.setOutputCycleFrameRatio(DEF_DARK_FRAMES, DEF_LIGHT_FRAMES);
    super.setSpectIntegrationPeriod(DEF_SPEC_INTEGRATION_PERIOD);
  }
	
  /**
   * The Log Frame Mode for an instrument defaults to full ASCII. return an ENUM for
   * the verbosity of the descriptive data associated with each measurement
   * 
   * @return instLoggingFrameMode
   */
  public TransferMode getInstLoggingFrameMode() 
  {
	  return instLoggingFrameMode;
  }

  /**
   * The Log Frame Mode for an instrument defaults to full ASCII. Set an ENUM
   * for the verbosity of the descriptive data associated with each measurement
   * 
   * @param mode
   */
  public void setInstLoggingFrameMode(TransferMode mode) 
  {
	  instLoggingFrameMode = mode;
  }
	
  /**
   * The value indicates the maximum size of the log file where data samples are stored
   * 
   * @return int Maximum size of data log file
   */
  public int getLogFileMaxSz() {
	  return this.logFileMaxSz;
  }
	  
  /**
   * Set the maximum size of log file where data samples are stored 
   * 
   * @param logFileMaxSz LogFile Maximum size
   */
  public void setLogFileMaxSz(int logFileMaxSz) {
	  this.logFileMaxSz = logFileMaxSz;
  }
	  
  /**
   * The value indicates type of periodic log naming
   * 
   * @return the data log file naming type
   */
  public DataLogFileType getLogFileType() {
	  return this.logFileType;
  }
	    
  /**
   * Set the Periodic Log File type naming 
   * 
   * @param logFileType DataLogFileType used in the file name
   */
  public void setLogFileType(DataLogFileType logFileType) {
	  this.logFileType = logFileType;
  }
  
  /**
   * The value indicates Users SDI12 Address
   * 
   * @return SDI12 Address
   */
  public char getSDI12Address() {
	  return this.sdi12Address;
  }
	    
  /**
   * Set the SDI12 for the User instrument.
   * 
   * @param sdi12Address SDI12 address of the Instrument
   */
  public void setSDI12Address(char sdi12Address) {
	  this.sdi12Address = sdi12Address;
  }

  /*
   * 'Fixed_Duration' defines how long the device operates to get samples.
   */
  @Override
  public int getDeployFixedOperationalTime() {
    // The field is inherited from the superclass; this class does not declare it.
    return deployFixedOperationalTime;
  }

  /*
   * 'Fixed_Duration' defines how long the device operates to get samples.
   */
  @Override
  public void setDeployFixedOperationalTime(int fixedOperationalTime) {
    deployFixedOperationalTime = fixedOperationalTime;
  }

	/**
	 * Supplies FRAME_CYCLE_RANGE, 1 to 65535 inclusive, in place of the superclass range.
	 */
	@Override
	protected Range<Integer> getFrameCycleAllowedRange() {
		return FRAME_CYCLE_RANGE;
	}

  @Override
  public TreeMap<Integer,String> getReportValues()
  {
    // Entry n here is the value for header n from getReportFields, starting at 1. Adding, removing
    // or reordering a line in only one of the two methods shifts every later column under the
    // wrong header.
    TreeMap<Integer, String> values = new TreeMap<Integer, String>();

    int index = 1;
    // Concatenating with "" turns a null setting into the text "null" instead of throwing. The
    // exceptions are the lines that call a method on the result, such as the ranges and
    // calFileSpecies.
    values.put(index++, getSerialBaudRate() + ""); // "SerialBaudRate"
    values.put(index++, getDeployOperationalMode() + ""); // "OperationMode";
    values.put(index++, getDeployFixedOperationalTime() + ""); // "FixedDuration";
    values.put(index++, getOutputTransferFrameMode() + ""); // "FrameTransfer";
    values.put(index++, getInstLoggingFrameMode() + ""); // "FrameLogging";
    values.put(index++, getOperationalControl() + ""); // "OperationControl";
    values.put(index++, getOutputCycleLightFrames() + ""); // "CycleLightFrames";
    values.put(index++, getOutputCycleDarkFrames() + ""); // "CycleDarkFrames";
    values.put(index++, getLightDuration() + ""); // "CycleLightDuration"
    values.put(index++, getDarkDuration() + ""); // "CycleDarkDuration"
    values.put(index++, getSpectBaselineOrder() + ""); // "Baseline"
    values.put(index++, getAdaptiveIntegration()+""); // "Adaptive Integration"
    values.put(index++, getFitConcentrations()+""); // "Concentrations Fitted"
    // This reports the species count from calFileSpecies, not the setting itself. A null
    // calFileSpecies throws NullPointerException here.
    values.put(index++, getCalFileSpecies().getNumCalFileSpecies()+"");  // "Concentrations Availiable"
    values.put(index++, isBromideTrace()+""); // "Bromide Trace"
    values.put(index++, getSpectIntegrationPeriod() + ""); // "IntegPeriod (ms)"
    // The minimum and maximum of the same range are reported as two separate columns.
    values.put(index++, getSpectFittingRange().getMinimum() + ""); // "WavelenMin (nm)"
    values.put(index++, getSpectFittingRange().getMaximum() + ""); // "WavelenMax (nm)"
    values.put(index++, getOutputNitrateDACRange().getMinimum() + ""); // "NO3DacMin"
    values.put(index++, getOutputNitrateDACRange().getMaximum() + ""); // "NO3DacMax"
    values.put(index++, getNumLightAvg() + ""); // SpectraInLightAvg
    values.put(index++, getNumDarkAvg() + ""); // SpectraInDarkAvg
    values.put(index++, getPeriodicInterval() + ""); // PeriodicInterval
    values.put(index++, getPeriodicOffset() + ""); // PeriodicOffset
    values.put(index++, getPeriodicDuration() + ""); // PeriodicDuration
    values.put(index++, getPeriodicSamples() + ""); // PeriodicSamples
    values.put(index++, getLogFileType() + ""); // LogFileType
    values.put(index++, getLogFileMaxSz() + ""); // LogFileMaxSz
    
    return values;
  }
  
  /**
   * Expected Parameters to pass in back to CSV file
   */
  @Override
  public TreeMap<Integer,String> getReportFields(String units) 
  {
    // Runs on every call, so each header build is traced.
    EventLog.instance().trace("Entering method getReportFields", "SUNACore");
    
    TreeMap<Integer, String> fields = new TreeMap<Integer, String>();

    int index = 1;
    // Must stay in step with getReportValues, one header per value and in the same order. Both
    // methods currently produce 28 entries.
    fields.put(index++, "SerialBaudRate"); 
    fields.put(index++, "OperationMode");
    fields.put(index++, "FixedDuration");
    fields.put(index++, "FrameTransfer");
    fields.put(index++, KEY_FRAME_LOGGING);
    fields.put(index++, KEY_OPERATION_CONTROL);
    fields.put(index++, "CycleLightFrames");
    fields.put(index++, "CycleDarkFrames");
    fields.put(index++, KEY_CYCLE_LIGHT_DURATION); // "CycleLightDuration"
    fields.put(index++, KEY_CYCLE_DARK_DURATION); // "CycleDarkDuration"
    fields.put(index++, "Baseline");
    fields.put(index++, KEY_ADAPTIVE_INTEGRATION_STATE); // "Adaptive Integration"
    fields.put(index++, KEY_FIT_CONCENTRATIONS); // "Concentrations Fitted"
    fields.put(index++, KEY_CAL_FILE_CONCENTRATIONS); // "Concentrations Availiable"
    fields.put(index++, KEY_BROMIDE_TRACE); // "Bromide Trace"
    fields.put(index++, "IntegPeriod (ms)");
    fields.put(index++, "WavelenMin (nm)");
    fields.put(index++, "WavelenMax (nm)");
    // The caller's units go inside the header. For example, units "mg/L" gives "NO3DacMin (mg/L)".
    fields.put(index++, "NO3DacMin (" + units + ")"); // NO3DAC
    fields.put(index++, "NO3DacMax (" + units + ")");
    fields.put(index++, KEY_SPECTRA_IN_LIGHT_AVG); // "SpectraInLightAvg"
    fields.put(index++, KEY_SPECTRA_IN_DARK_AVG); // "SpectraInDarkAvg"
    fields.put(index++, KEY_PERIODIC_INTERVAL); // "PeriodicInterval"
    fields.put(index++, KEY_PERIODIC_OFFSET); // "PeriodicOffset"
    fields.put(index++, KEY_PERIODIC_DURATION); // "PeriodicDuration"
    fields.put(index++, KEY_PERIODIC_SAMPLES); // "PeriodicSamples"
    fields.put(index++, KEY_LOG_FILE_TYPE); // "LogFileType"
    fields.put(index++, KEY_LOG_FILE_MAX_SZ); // "LogFileMaxSz"

    return fields;
  }

  /**
   * Return the interval for Periodic logging
   * 
   * @return the periodic interval
   */
  public PeriodicInterval getPeriodicInterval() {
    return periodicInterval;
  }

  /**
   * Initialize the Periodic Interval 
   * 
   * @param periodicInterval the periodic interval
   */
  public void setPeriodicInterval(PeriodicInterval periodicInterval) {
    this.periodicInterval = periodicInterval;
  }

  /**
   * Return the PeriodicOffset used in conjunction with Periodic measurements
   * 
   * @return -- in seconds
   */
  public int getPeriodicOffset() {
    return periodicOffset;
  }

  /**
   * Set the periodic offset value
   * 
   * @param periodicOffset Periodic sample offset value in seconds
   */
  public void setPeriodicOffset(Integer periodicOffset) {
    this.periodicOffset = periodicOffset;
  }

  /**
   * Return the interval in conjunction with Periodic sampling
   * 
   * @return -- in seconds
   */
  public int getPeriodicDuration() {
    return periodicDuration;
  }

  /**
   * Set the periodic duration in seconds
   * 
   * @param periodicDuration in seconds
   */
  public void setPeriodicDuration(Integer periodicDuration) {
    this.periodicDuration = periodicDuration;
  }

  /**
   * Return the samples used in for periodic sampling
   * 
   * @return -- Number of samples
   */
  public int getPeriodicSamples() {
    return periodicSamples;
  }

  /**
   * Set the periodic Samples value
   * 
   * @param periodicSamples the number of samples
   */
  public void setPeriodicSamples(Integer periodicSamples) {
    this.periodicSamples = periodicSamples;
  }

  /**
   * Operational Control Enum
   * 
   * @return
   */
  public OperationalControl getOperationalControl() {
    return this.operationalControl;
  }

  /**
   * Operational Control Enum. Choose between Enum Duration or Continuous.
   * Duration keyword suggests that the device will operate for
   * 'deployFixedOperationalTime' duration. Continuous Duration keyword is where
   * the instrument will not stop sampling until power OFF.
   * 
   * @param opControl
   */
  public void setOperationalControl(OperationalControl opControl) {
    this.operationalControl = opControl;
  }

  /**
   * Returns the light Duration in light measurement cycle.
   * 
   * @return
   */
  public int getLightDuration() {
    return this.lightDuration;
  }

  /**
   * Initializes the light duration of a measurement cycle. This value is to be
   * expected in seconds
   * 
   * @param duration
   */
  public void setLightDuration(int duration) {
    this.lightDuration = duration;
  }

  /**
   * Returns the Dark Duration of a measurement cycle
   * 
   * @return
   */
  public int getDarkDuration() {
    return this.darkDuration;
  }

  /**
   * Initializes the dark duration of a measurement cycle. This value is to be
   * expected in seconds
   * 
   * @param duration
   */
  public void setDarkDuration(int duration) {
    this.darkDuration = duration;
  }

  /**
   * Returns the number of dark Averaged
   * 
   * @return
   */
  public int getNumDarkAvg() {
    return this.numDarkAvg;
  }

  /**
   * Initializes the number of dark Averages.
   * 
   * @param numDarkAvg
   */
  public void setNumDarkAvg(int numDarkAvg) {
    this.numDarkAvg = numDarkAvg;
  }

  /**
   * Returns the number of Light Averaged
   * 
   * @return
   */
  public int getNumLightAvg() {
    return this.numLightAvg;
  }

  /**
   * Initializes the number of light Averages.
   * 
   * @param numLightAvg
   */
  public void setNumLightAvg(int numLightAvg) {
    this.numLightAvg = numLightAvg;
  }

  /**
   * Initialize the External Device Type
   * 
   * @param deviceType
   */
  public void setExtDeviceType(ExternalDeviceType deviceType) {
    this.extDeviceType = deviceType;
  }

  /**
   * The object returned indicates the external Device type selected
   * 
   * @return The external device type
   */
  public ExternalDeviceType getExtDeviceType() {
    return this.extDeviceType;
  }

  /**
   * Initialize the External Device Time. Unit is in seconds
   * 
   * @param time
   */
  public void setExtDeviceTime(int time) {
    this.extDeviceTime = time;
  }

  /**
   * The object returned indicates the timeout period in seconds
   * 
   * @return int
   */
  public int getExtDeviceTime() {
    return this.extDeviceTime;
  }

  /**
   * Set the number of burn-in hours for the instrument
   * 
   * @param burnInHours
   */
  public void setBurnInHours(int burnInHours) {
    this.burnInHours = burnInHours;
  }

  /**
   * The object returned indicates the number of burn-in hours
   * 
   * @return int Burn-in hours
   */
  public int getBurnInHours() {
    return this.burnInHours;
  }

  /**
   * Utility method used to determine if the instrument has advanced settings
   * that are different from the given base settings.
   * 
   * @return True if the loaded settings are different from the base settings
   */
  public boolean advancedSettingsDifferent(SettingsV2Bean baseSettings) {
    // Only these six settings count as advanced, and the method returns at the first one that
    // differs. Durations, averages and periodic settings never affect the result. A null
    // baseSettings throws NullPointerException.
    if (!baseSettings.getSpectFittingRange().equals(getSpectFittingRange())) {
      return true;
    }
    if (!baseSettings.getOutputNitrateDACRange().equals(getOutputNitrateDACRange())) {
      return true;
    }
    if (baseSettings.getSpectIntegrationPeriod() != getSpectIntegrationPeriod()) {
      return true;
    }
    if (!baseSettings.getAdaptiveIntegration().equals(getAdaptiveIntegration())) {
      return true;
    }
    if (baseSettings.getFitConcentrations() != getFitConcentrations()) {
      return true;
    }
    if (baseSettings.isBromideTrace() != isBromideTrace())
    {
      return true;
    }
    return false;
  }

  /**
   * Setting for application's internal logging level
   * 
   * @param deviceLogLevel
   */
  public void setDeviceLogLevel(Level deviceLogLevel) {
    this.deviceLogLevel = deviceLogLevel;
  }

  /**
   * Returns the application's logging level of detail.
   * 
   * @return The logging level recorded in the application's internal user log
   */
  public Level getDeviceLogLevel() {
    return deviceLogLevel;
  }

  /**
   * Sets the Instrument's number of Log Files to be saved in memory
   * 
   * @param deviceLogSize
   */
  public void setDeviceLogSize(int deviceLogSize) {
    this.deviceLogSize = deviceLogSize;
  }

  /**
   * Returns the nubmer of Log Files kept in memory
   * 
   * @return The amount of Log Files that will be saved in memory
   */
  public int getDeviceLogSize() {
    return this.deviceLogSize;
  }

  /**
   * Sets the value of Adaptive Integration algorithm
   * 
   * @param adaptiveIntegration
   */
  public void setAdaptiveIntegration(AdaptiveIntegration adaptiveIntegration) {
    this.adaptiveIntegration = adaptiveIntegration;
  }

  /**
   * Returns the setting value of Adaptive Integration algorithm
   * 
   * @return the adaptive integration setting
   */
  public AdaptiveIntegration getAdaptiveIntegration() {
    return this.adaptiveIntegration;
  }

  /**
   * Sets the Concentrations that will be fitted by Calibration Files
   * 
   * @param fitConcentrations
   */
  public void setFitConcentrations(FitConcentrations fitConcentrations) {
    this.fitConcentrations = fitConcentrations;
  }

  /**
   * Returns how many concentrations will be fitted
   * 
   * @return fitConcentration value
   */
  public FitConcentrations getFitConcentrations() {
    return this.fitConcentrations;
  }
  
  /**
   * Initialize factory password string
   * 
   * @param password
   */
  public void setFactoryPassword(String password)
  {
    this.password = password;
  }

  /**
   * Returns the Factory password string
   * 
   * @return String 
   */
  public String getFactoryPassword()
  {
    return this.password;
  }
  
  /**
   * Sets the Calibration File Species
   * 
   * @param calFileSpecies
   */
  public void setCalFileSpecies(CalFileSpecies calFileSpecies) {
    this.calFileSpecies = calFileSpecies;
  }

  /**
   * Returns how many concentrations the Calibration File supports to fit
   * 
   * @return calFileSpecies value
   */
  public CalFileSpecies getCalFileSpecies() {
    return this.calFileSpecies;
  }
  
  /**
   * Sets the Bromide Trace Setting
   * 
   * @param bromideTrace
   */
  public void setBromideTrace(boolean bromideTrace) {
    this.bromideTrace = bromideTrace;
  }

  /**
   * Returns whether the Bromide Trace setting is enabled
   * 
   * @return bromideTrace value
   */
  public boolean isBromideTrace() {
    return this.bromideTrace;
  }
  
  /**
   * Warm up time. Value is expected in Seconds or [3...30]
   * 
   * @return int -- seconds representing warm up countdown time
   */
  public int getCountdown() {
    return this.countdown;
  }

  /**
   * Warm up time. Time is expected in Seconds or [3...30]
   * 
   * @param counDown
   */
  public void setCountdown(int counDown) {
    this.countdown = counDown;
  }
  
  /**
   * 
   * @return int -- seconds representing Poll Timeout time
   */
  public int getPollTimeout() {
    return this.pollTimeout;
  }

  /**
   * Poll timeout in seconds
   * 
   * @param timeout
   */
  public void setPollTimeout(int timeout) {
    this.pollTimeout = timeout;
  }
  
  @Override
  public boolean equals(Object object) {
    SettingsV2Bean isusV2SettingsBean;

    // A null argument fails instanceof, so equals(null) returns false. Subclass instances pass
    // this test.
    if (object instanceof SettingsV2Bean) {
      isusV2SettingsBean = (SettingsV2Bean) object;

      // test the parent settings against this object
      if (!super.equals(isusV2SettingsBean))
        return false;

      // check the extended properties against this object
			if (!this.instLoggingFrameMode.equals(isusV2SettingsBean.getInstLoggingFrameMode()))
				return false;
	    // Reference fields are compared through this object's equals, so they must be non-null;
	    // the field initializers set them all. extDeviceTime, burnInHours, pollTimeout, countdown
	    // and password are left out, so beans differing only in those compare equal.
	    if (!this.logFileType.equals(isusV2SettingsBean.getLogFileType()))
	    	return false;
	    if (this.sdi12Address != isusV2SettingsBean.getSDI12Address())
	    	return false;
	    if (this.logFileMaxSz != isusV2SettingsBean.getLogFileMaxSz())
	    	return false;
      if (!this.operationalControl.equals(isusV2SettingsBean.getOperationalControl()))
        return false;
      if (this.lightDuration != isusV2SettingsBean.getLightDuration())
        return false;
      if (this.darkDuration != isusV2SettingsBean.getDarkDuration())
        return false;
      if (this.numLightAvg != isusV2SettingsBean.getNumLightAvg())
        return false;
      if (this.numDarkAvg != isusV2SettingsBean.getNumDarkAvg())
        return false;
      if (!this.periodicInterval.equals(isusV2SettingsBean.getPeriodicInterval()))
        return false;
      if (this.periodicDuration != isusV2SettingsBean.getPeriodicDuration())
        return false;
      if (this.periodicSamples != isusV2SettingsBean.getPeriodicSamples())
        return false;
      if (this.periodicOffset != isusV2SettingsBean.getPeriodicOffset())
        return false;
      if (!this.extDeviceType.equals(isusV2SettingsBean.getExtDeviceType()))
        return false;
      if (!this.deviceLogLevel.equals(isusV2SettingsBean.getDeviceLogLevel()))
        return false;
      if (this.deviceLogSize != isusV2SettingsBean.getDeviceLogSize())
        return false;
      if (!this.fitConcentrations.equals(isusV2SettingsBean.getFitConcentrations()))
        return false;
      if (!this.adaptiveIntegration.equals(isusV2SettingsBean.getAdaptiveIntegration()))
        return false;
      if (!this.calFileSpecies.equals(isusV2SettingsBean.getCalFileSpecies()))
        return false;
      if (this.bromideTrace != isusV2SettingsBean.isBromideTrace())
        return false;
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 13 and adds the next field, starting from 3. The first step gives 39
    // plus the operationalControl hash. Overflow wraps silently, which is harmless for a hash.
    // Superclass fields are left out, which still keeps equal beans with equal hashes.
    int hash = INITIAL_HASH_NUM;
    hash = INCR_HASH_NUM * hash + Objects.hashCode(operationalControl);
    hash = INCR_HASH_NUM * hash + lightDuration;
    hash = INCR_HASH_NUM * hash + darkDuration;
    hash = INCR_HASH_NUM * hash + numLightAvg;
    hash = INCR_HASH_NUM * hash + numDarkAvg;
    hash = INCR_HASH_NUM * hash + Objects.hashCode(instLoggingFrameMode);
    hash = INCR_HASH_NUM * hash + Objects.hashCode(logFileType);
    hash = INCR_HASH_NUM * hash + deviceLogSize;
    // A char adds its character code, so the default '0' contributes 48.
    hash = INCR_HASH_NUM * hash + sdi12Address;
    hash = INCR_HASH_NUM * hash + logFileMaxSz;
    hash = INCR_HASH_NUM * hash + Objects.hashCode(periodicInterval);
    // Objects.hashCode of an Integer is its int value, and null gives 0.
    hash = INCR_HASH_NUM * hash + Objects.hashCode(periodicDuration);
    hash = INCR_HASH_NUM * hash + Objects.hashCode(periodicSamples);
    hash = INCR_HASH_NUM * hash + Objects.hashCode(periodicOffset);
    hash = INCR_HASH_NUM * hash + Objects.hashCode(extDeviceType);
    hash = INCR_HASH_NUM * hash + Objects.hashCode(deviceLogLevel);
    hash = INCR_HASH_NUM * hash + Objects.hashCode(fitConcentrations);
    hash = INCR_HASH_NUM * hash + Objects.hashCode(adaptiveIntegration);
    hash = INCR_HASH_NUM * hash + Objects.hashCode(calFileSpecies);
    // true counts as 1 and false as 0, matching the != test in equals.
    hash = INCR_HASH_NUM * hash + (bromideTrace ? 1 : 0);
    return hash;
  }

	private OperationalControl operationalControl = OperationalControl.Duration; 
	
	private int lightDuration = DEF_LIGHT_DURATION;

	private int darkDuration = DEF_DARK_DURATION;

	private int numLightAvg = DEF_LIGHT_AVG;

	private int numDarkAvg = DEF_DARK_AVG;
	
	private TransferMode instLoggingFrameMode = TransferMode.FULL_ASCII;

	private DataLogFileType logFileType = DataLogFileType.DAILY;

	private char sdi12Address = DEF_SDI12_ADDRESS;

	private int logFileMaxSz = DEF_DATA_LOG_SIZE;

  private PeriodicInterval periodicInterval = DEF_PERIODIC_INTERVAL;
  
  /**
   * The periodic fields are boxed Integer and their setters take Integer. A null passed in is
   * stored, and the int getter then throws NullPointerException while unboxing.
   */
  private Integer periodicDuration = DEF_PERIODIC_DURATION;
  
  private Integer periodicSamples = DEF_PERIODIC_SAMPLES;
  
  private Integer periodicOffset = DEF_PERIODIC_OFFSET;
  
  private ExternalDeviceType extDeviceType = DEF_EXT_DEVICE_TYPE;
  
  private Level deviceLogLevel = DEF_DEVICE_LOG_LEVEL;
  
  private int extDeviceTime = DEF_EXT_DEVICE_TIME;
  
  private int deviceLogSize = DEF_DEVICE_LOG_SZ;
  
  private FitConcentrations fitConcentrations = DEF_FIT_CONCENTRATIONS;
  
  private AdaptiveIntegration adaptiveIntegration = DEF_ADAPTIVE_INTEGRATION;
  
  private CalFileSpecies calFileSpecies = DEF_CAL_FILE_SPECIES;
  
  private boolean bromideTrace = DEF_BROMIDE_TRACE;
  
  private int burnInHours = DEF_BURNIN_HOURS;
  
  private int pollTimeout = DEF_POLL_TIMEOUT;
  
  private int countdown = DEF_COUNTDOWN;

  private String password = "";
  
  /**
   * Hash Code Items
   */
  private static final int INITIAL_HASH_NUM = 3;
  /**
   * Protected, so subclasses can reach the same multiplier.
   */
  protected static final int INCR_HASH_NUM = 13;  
}
