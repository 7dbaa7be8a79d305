package com.lorremex.shared.settings;

import com.lorremex.dacnet.util.InvalidParamException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Enum describing nitrate units.
 * The valid elements of this enumeration are the most recent supported unit labels:
 * <code>U_MOLAR, MG_L</code>, which are then converted to readable labels.
 */
public enum NitrateUnits
{
    /** uMOLAR **/
    U_MOLAR ("\u03BCM"),
    
    /** MG_L **/
    MG_L ("mg N/L");

    /**
     * Legacy labels that getValue still accepts. Unlike current labels, they are matched
     * case-sensitively, so "UMOLAR" is rejected.
     */
    public static final String OLD_UMOLAR = "uMolar";
    public static final String OLD_UMOLAR_2 = "uM";
    public static final String OLD_MG_L = "mg/l";
    
    private final String nitrateUnits;

    private NitrateUnits (final String nitrateUnits)
    {
        this.nitrateUnits = nitrateUnits;
    }

    @Override
    public String toString ()
    {
        // U_MOLAR returns the Greek mu followed by 'M'.
        return nitrateUnits;
    }
    
    /**
     * Convert a DAC unit to NitrateUnit object.
     * DAC labels are inconsistent so check for both 'uMolar' and 'uM' old labels
     * @param value
     * @return The NitrateUnit that matches the DAC unit string supplied.
     * @throws InvalidParamException
     */
    public static NitrateUnits getValue (String value) throws InvalidParamException
    {
        // Current labels compare ignoring case, so "MG N/L" gives MG_L. The result does not depend
        // on list order, because an old label returns on the first pass. A null value gets past
        // the first comparison, then throws NullPointerException at the old-label check.
        final Collection<NitrateUnits> units = getAll();
        for (final NitrateUnits unit : units) {
            if (unit.toString ().equalsIgnoreCase (value)) {
                return unit;
            } else if (value.equals(OLD_UMOLAR) || value.equals (OLD_UMOLAR_2)) {
                //valid old label
                return U_MOLAR;
            } else if (value.equals(OLD_MG_L)) {
                //valid label
                return MG_L;
            }
            //omit the label - not applicable
        }
        throw new InvalidParamException(Messages.getString("DACUnits.1"));
    }
    
    /**
     * Get a full list of the elements of the enumeration
     * @return Collection<NitrateUnits>
     */
    public static Collection<NitrateUnits> getAll() 
    {
        final Collection<NitrateUnits> all = new ArrayList<NitrateUnits> ();
        all.add(U_MOLAR);
        all.add(MG_L);
        return all;
    }

}
