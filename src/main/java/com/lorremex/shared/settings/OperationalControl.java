package com.lorremex.shared.settings;

import com.lorremex.dacnet.util.InvalidParamException;

/**
 * Enum for operational mode
 */
public enum OperationalControl
{

    /** Duration allows for timed sampling e.g 20 seconds*/
    Duration ("duration"),
    /** Samples allows for directed number of samples e.g collect 5 samples*/
    Samples ("samples");

    /**
     * getValue matches against this lower-case string, not against the mixed-case constant name.
     */
    private final String ctrlType;


    /**
     * Constructor.
     * 
     * @param ctrlType
     *            the ctrlype
     */
    OperationalControl (final String ctrlType)
    {
        this.ctrlType = ctrlType;
    }


/**
 * Get the type of control
 * @return the control type
 */
    public String getCtrlType ()
    {
        return this.ctrlType;
    }


    /**
     * Convert valid String value to instance
     * 
     * @param value
     *            the value
     * @return the enum type
     */
    public static OperationalControl getValue (final String value) throws InvalidParamException
    {
        for (final OperationalControl type : OperationalControl.values ())
        {
            // Ignores case, so "DURATION" gives Duration. A null value never matches and ends in
            // InvalidParamException.
            if (type.getCtrlType ().equalsIgnoreCase (value))
            {
                return type;
            }
        }

        throw new InvalidParamException ("Invalid control type value");
    }

}
