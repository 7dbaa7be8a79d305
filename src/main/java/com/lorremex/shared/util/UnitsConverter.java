package com.lorremex.shared.util;

import com.lorremex.dacnet.util.InvalidParamException;
import com.lorremex.shared.settings.NitrateUnits;

public class UnitsConverter {

    public static final String NITRATE = "Nitrate";

    private static final double NITRATE_CON_FACTOR = 71.3944;

    /**
     * Calculates the concentration given data in micromolar.
     * 
     * @param uMolar the concentration to be converted in uM
     * @return the value of the specified concentration in mg/L dry mass
     */
    public static double convertNitrateToMilliGramsPerLiter(double uMolar) {
        // Divides by the factor: 142.7888 uM / 71.3944 = 2.0 mg/L.
        return (uMolar / NITRATE_CON_FACTOR);
    }

    /**
     * Calculates nitrate concentration given data in mg/L dry mass
     * 
     * @param mgLiter the concentration to be converted in mg/L
     * @return the value of the specified concentration in uM
     */
    public static double convertNitrateToMicroMolar(double mgLiter) {
        // The inverse of the division above: 2.0 mg/L * 71.3944 = 142.7888 uM.
        return (mgLiter * NITRATE_CON_FACTOR);
    }

    /**
     * Only Nitrate (any case) and only a change between U_MOLAR and MG_L is converted. Same-unit
     * requests, other pairs and other sensor types all throw M1160.
     */
    public double convert(String sensorType, String origUnits, String newUnits, double value)
            throws SharedCoreException {
        if (sensorType.equalsIgnoreCase(NITRATE)) {
            try {
                NitrateUnits newUnitsEnum = NitrateUnits.getValue(newUnits);
                NitrateUnits origUnitsEnum = NitrateUnits.getValue(origUnits);
                if (origUnitsEnum.equals(NitrateUnits.U_MOLAR) && newUnitsEnum.equals(NitrateUnits.MG_L)) {
                    return convertNitrateToMilliGramsPerLiter(value);
                } else if (origUnitsEnum.equals(NitrateUnits.MG_L) && newUnitsEnum.equals(NitrateUnits.U_MOLAR)) {
                    return convertNitrateToMicroMolar(value);
                } else {
                    Object[] evtParams = new Object[3];
                    throw new SharedCoreException(LogMessage.M1160, evtParams);
                }
            } catch (InvalidParamException ex) {
                Object[] evtParams = new Object[3];
                throw new SharedCoreException(LogMessage.M1160, evtParams);
            }
        } else {
            Object[] evtParams = new Object[3];
            throw new SharedCoreException(LogMessage.M1160, evtParams);
        }
    }
}
