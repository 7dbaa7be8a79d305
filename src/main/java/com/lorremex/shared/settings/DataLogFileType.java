package com.lorremex.shared.settings;

import com.lorremex.dacnet.util.InvalidParamException;

/**
 * Enum for the types of DataLogs
 */
public enum DataLogFileType
{
    /**
     * Acquisition
     */
    ACQUISITION ("By Sample Event"),

    /**
     * Continuous
     */
    CONTINUOUS ("By File Size"),

    /**
     * Daily
     */
    DAILY ("Daily");


    private final String logFileType;


    /**
     * Constructor.
     * 
     * @param logFileType
     *            the logFileType
     */
    DataLogFileType (String logFileType)
    {
        this.logFileType = logFileType;
    }


    /**
     * Convert valid String value to instance
     * 
     * @param value
     *            the value
     * @return fileType
     */
    public static DataLogFileType getValue (String value) throws InvalidParamException
    {
        for (DataLogFileType fileType : DataLogFileType.values ())
        {
            // Matches the constant name ignoring case, not the label. "daily" or "Continuous" is
            // accepted, "By File Size" is not. A null value throws NullPointerException.
            if (value.equalsIgnoreCase (fileType.name ()))
            {
                return fileType;
            }
        }
        throw new InvalidParamException(Messages.getString("DataLogFiletype.1"));
    }


    @Override
    public String toString ()
    {
        // Returns the UI label, which getValue does not accept back except for DAILY.
        return logFileType;
    }

}
