package com.lorremex.shared.settings;

/**
 * Enum describing conductivity units
 */
public enum ConductivityUnits {

    /**
     * Units in siemans per meter.
     */
    S_M("S/m"),

    /**
     * Units in Milli-Siemans per centimeter.
     */
    M_S_CM("mS/cm"),

    /**
     * Units in Micro-Siemans per centimeter.
     */
    U_S_CM("uS/cm"),

    /**
     * The trailing comma and lone semicolon let constants be appended without editing the line
     * before.
     */
    ;

    /**
     * The conductivity units
     */
    private final String conductivityUnits;


    /**
     * Constructor.
     * 
     * @param conductivityUnits the conductivityUnits
     */
    ConductivityUnits (String conductivityUnits)
    {
        this.conductivityUnits = conductivityUnits;
    }


    /**
     * Get the operating value as a string.
     * 
     * @return the units.
     */
    public String value ()
    {
        // value() and toString() return the same label, for example "mS/cm" for M_S_CM. There is
        // no lookup from a label back to a constant.
        return conductivityUnits;
    }


    @Override
    public String toString ()
    {
        return conductivityUnits;
    }

}
