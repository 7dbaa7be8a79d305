package com.lorremex.shared.settings;

import com.lorremex.dacnet.util.InvalidParamException;

/**
 * Enum for external device types
 */
public enum ExternalDeviceType
{
    /** NONE */
    NONE ("None"),
    /** PUMP */
    PUMP ("Pump"),
    /** WIPER */
    WIPER ("Wiper");

    private final String textLabel;


    /**
     * Constructor.
     * 
     * @param textLabel
     *            the textLabel
     */
    ExternalDeviceType (String textLabel)
    {
        this.textLabel = textLabel;
    }


    @Override
    public String toString ()
    {
        // The label differs from the constant name only in case.
        return textLabel;
    }


    /**
     * Convert valid String value to instance
     * 
     * @param value
     *            the value
     * @return externalDeviceType
     */
    public static ExternalDeviceType getValue (String value) throws InvalidParamException
    {
        for (ExternalDeviceType externalDeviceType : ExternalDeviceType.values ())
        {
            // Matches the constant name ignoring case, so "pump" and the label "Pump" both give
            // PUMP. A null value throws NullPointerException.
            if (value.equalsIgnoreCase (externalDeviceType.name ()))
            {
                return externalDeviceType;
            }
        }
        throw new InvalidParamException(Messages.getString("ExternalDeviceType.1"));
    }

}
