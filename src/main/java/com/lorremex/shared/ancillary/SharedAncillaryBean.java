/*
 * Holds status values reported for a device (identity strings, mode flags, disk and lamp counters,
 * clock and package info) as protected mutable fields that subclasses can set directly. The clock
 * is stored only as a string in clockTime. getClockDate parses it and setClockDate produces it,
 * both through the one UTC formatter built in the constructor, so a Date written and read back
 * keeps its instant to the second.
 */
package com.lorremex.shared.ancillary;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public abstract class SharedAncillaryBean implements AncillaryBeanInterface
{
  //////////////////////////////
  // Constants
  //////////////////////////////

  public static final String CLOCK_DATE_ZONE_FORMAT = "yyyy/MM/dd HH:mm:ss zzz";
  /**
   * This pattern has no zone field, so the zone used for parsing and formatting comes only from
   * the time zone set on the formatter in the constructor.
   */
  public static final String CLOCK_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
  /**
   * Passed to TimeZone.getTimeZone so clock strings are read and written as UTC wall time rather
   * than in the JVM default zone.
   */
  private static final String UTC_TZONE_ID = "UTC";

  //////////////////////////////
  // Member data
  //////////////////////////////

  private final DateFormat dateFormat;
  protected String type;
  protected String version;
  protected String serialNumber;
  protected String firmwareRev;
  protected String bootLoaderVer;
  protected String clockTime;
  protected boolean packageFound;
  protected boolean powered;
  protected boolean setupMode;
  protected boolean acquireMode;
  /**
   * The disk and lamp counters start at -1 until a setter stores a reading, while pkgIdentity
   * starts at the Java default of 0.
   */
  protected long totalDiskSpace = -1;
  protected long freeDiskSpace = -1;
  protected long lampTime = -1;
  protected long pkgIdentity;

  //////////////////////////////

  public SharedAncillaryBean()
  {
    // Because the zone is fixed to UTC, a Date at 12:00:00 UTC formats as "... 12:00:00" on any
    // host; milliseconds are dropped by the pattern.
    dateFormat = new SimpleDateFormat(CLOCK_DATE_FORMAT);
    dateFormat.setTimeZone(TimeZone.getTimeZone(UTC_TZONE_ID));
  }

  //////////////////////////////

  public static DateFormat getDateZoneFormat()
  {
    // Builds a new formatter on each call with no zone set, so it formats in the JVM default zone
    // and appends that zone's short name through "zzz".
    return new SimpleDateFormat(CLOCK_DATE_ZONE_FORMAT);
  }

  //////////////////////////////

  public DateFormat getDateFormat()
  {
    // Returns the shared instance rather than a copy, so a caller that changes its zone or pattern
    // also changes how getClockDate and setClockDate behave.
    return dateFormat;
  }

  //////////////////////////////

  @Override
  public void setSetupMode(boolean setupMode)
  {
    this.setupMode = setupMode;
  }

  @Override
  public boolean getSetupMode()
  {
    return setupMode;
  }

  //////////////////////////////

  @Override
  public void setAcquireMode(boolean acquireMode)
  {
    this.acquireMode = acquireMode;
  }

  @Override
  public boolean getAcquireMode()
  {
    return acquireMode;
  }

  //////////////////////////////

  @Override
  public String getType()
  {
    return type;
  }

  @Override
  public void setType(String type)
  {
    this.type = type;
  }

  @Override
  public String getSerialNumber()
  {
    return serialNumber;
  }

  @Override
  public void setSerialNumber(String serialNumber)
  {
    this.serialNumber = serialNumber;
  }

  @Override
  public String getVersion()
  {
    return version;
  }

  @Override
  public void setVersion(String version)
  {
    this.version = version;
  }

  @Override
  public String getFirmwareRev()
  {
    return firmwareRev;
  }

  @Override
  public void setFirmwareRev(String revision)
  {
    firmwareRev = revision;
  }

  /**
   * @return The bootloader version
   */
  public String getBootLoaderVer()
  {
    return bootLoaderVer;
  }

  public void setBootLoaderVer(String version)
  {
    bootLoaderVer = version;
  }

  //////////////////////////////

  public String getClockTime()
  {
    return clockTime;
  }

  public void setClockTime(String clockTime)
  {
    this.clockTime = clockTime;
  }

  //////////////////////////////

  @Override
  public Date getClockDate() throws ParseException
  {
    // Stays null when no clock string has been set, so callers get null rather than an exception.
    Date date = null;

    if (clockTime != null)
    {
      // Throws ParseException if the string does not start with text matching CLOCK_DATE_FORMAT;
      // text after a match is ignored.
      date = getDateFormat().parse(clockTime);
    }

    return date;
  }

  public void setClockDate(Date clockDate)
  {
    // Goes through setClockTime so that clockTime stays the only stored form of the clock.
    setClockTime(dateFormat.format(clockDate));
  }

  //////////////////////////////

  @Override
  public long getLampTime()
  {
    return lampTime;
  }

  @Override
  public void setLampTime(long lampTime)
  {
    this.lampTime = lampTime;
  }

  //////////////////////////////

  @Override
  public long getTotalDiskSpace()
  {
    return totalDiskSpace;
  }

  @Override
  public void setTotalDiskSpace(long totalDiskSpace)
  {
    this.totalDiskSpace = totalDiskSpace;
  }

  @Override
  public long getFreeDiskSpace()
  {
    return freeDiskSpace;
  }

  @Override
  public void setFreeDiskSpace(long freeDiskSpace)
  {
    this.freeDiskSpace = freeDiskSpace;
  }

  //////////////////////////////

  public boolean getPackageFound()
  {
    return packageFound;
  }

  public void setPackageFound(boolean pkgFound)
  {
    this.packageFound = pkgFound;
  }

  //////////////////////////////

  @Override
  public boolean getPowered()
  {
    return powered;
  }

  public void setPowered(boolean powered)
  {
    this.powered = powered;
  }

  //////////////////////////////

  public long getPkgIdentity()
  {
    return pkgIdentity;
  }

  public void setPkgIdentity(long pkgIdentity)
  {
    this.pkgIdentity = pkgIdentity;
  }
}
