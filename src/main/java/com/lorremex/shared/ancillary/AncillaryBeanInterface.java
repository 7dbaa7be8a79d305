package com.lorremex.shared.ancillary;

import java.text.ParseException;
import java.util.Date;
import java.util.TreeMap;

/**
 * Holds instrument state read back through AncillaryInterface. AttemptEnterSetup clears setup mode
 * before its attempts and sets it to true once the instrument returns a response to the entry
 * string. Redeclaring equals here adds no contract the compiler enforces: an implementation that
 * does not override it keeps Object's identity comparison. getReportValues returns a TreeMap, so
 * report entries iterate in ascending integer key order. getClockDate can throw ParseException, so
 * callers must handle a clock value that fails to parse.
 */
public interface AncillaryBeanInterface {

    /**
     * Sets the setup mode.
     * 
     * @param inSetupMode
     *            - true if entering setup mode, false if exiting setup mode.
     */
    void setSetupMode(boolean inSetupMode);

    /**
     * Returns the setup mode; true if in setup mode, otherwise false
     * 
     * @return the setup mode
     */
    boolean getSetupMode();

    /**
     * Sets the acquire mode.
     * 
     * @param inAcquireMode
     *            the new acquire mode
     */
    void setAcquireMode(boolean inAcquireMode);

    /**
     * Gets the acquire mode.
     * 
     * @return the acquire mode
     */
    boolean getAcquireMode();

    /**
     * Returns the clock date.
     * 
     * @return the clock date
     * @throws java.text.ParseException
     *             the parse exception
     */
    Date getClockDate() throws ParseException;

    /**
     * Gets the powered.
     * 
     * @return the powered
     */
    boolean getPowered();

    /**
     * Returns the lamp time.
     * 
     * @return the lamp time
     */
    long getLampTime();

    /**
     * Sets the lamp time.
     * 
     * @param lampTime
     *            the new lamp time
     */
    void setLampTime( long lampTime );

    /**
     * Returns the firmware revision.
     * 
     * @return the firmware revision
     */
    String getFirmwareRev();

    /**
     * Sets the firmware revision.
     * 
     * @param firmwareRev
     *            the new firmware revision
     */
    void setFirmwareRev( String firmwareRev );

    /**
     * Returns the total disk space.
     * 
     * @return the total disk space
     */
    long getTotalDiskSpace();

    /**
     * Sets the total disk space.
     * 
     * @param totalDiskSpace
     *            the new total disk space
     */
    void setTotalDiskSpace( long totalDiskSpace );

    /**
     * Returns the free disk space.
     * 
     * @return the free disk space
     */
    long getFreeDiskSpace();

    /**
     * Sets the free disk space.
     * 
     * @param freeDiskSpace
     *            the new free disk space
     */
    void setFreeDiskSpace( long freeDiskSpace );

    /**
     * Returns the type.
     * 
     * @return the type
     */
    String getType();

    /**
     * Sets the type.
     * 
     * @param type
     *            the new type
     */
    void setType( String type );

    /**
     * Returns the serial number.
     * 
     * @return the serial number
     */
    String getSerialNumber();

    /**
     * Sets the serial number.
     * 
     * @param serialNumber
     *            the new serial number
     */
    void setSerialNumber( String serialNumber );

    /**
     * Returns the version.
     * 
     * @return the version
     */
    String getVersion();

    /**
     * Sets the version.
     * 
     * @param version
     *            the new version
     */
    void setVersion( String version );

    /**
     * Returns the report values.
     * 
     * @return the accumulated report values table
     */
    TreeMap<Integer, String> getReportValues();

    /**
     * Equals.
     * 
     * @param aBean
     *            the object to compare against
     * @return true if the objects are equal, otherwise false
     */
    @Override
    boolean equals( Object aBean );

}
