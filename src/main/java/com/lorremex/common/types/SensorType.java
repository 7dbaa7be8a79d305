package com.lorremex.common.types;

import java.util.ArrayList;
import java.util.Collection;

public enum SensorType {
    Lu("Lu", "Upwelling Radiance"), Ls("Ls", "Surface Upwelling Radiance"), Ld("Ld", "Surface Downwelling Radiance"), Lt("Lt", "Above Water Total Radiance"), Li(
            "Li", "Sky Radiance"), Eu("Eu", "Upwelling Irradiance"), Es("Es", "Surface Downwelling Irradiance"), Ed("Ed", "Downwelling Irradiance"), Ev(
            "Ev", "Surface Upwelling Irradiance"), Ef("Ef", "Surface Downwelling Diffuse Irradiance");
    private final String type;
    private final String description;

    private SensorType(String type, String description)
    {
        this.type = type;
        this.description = description;
    }

    /**
     * True for Lu, Ls, Ld, Lt and Li, the five codes starting with L.
     */
    public boolean isRadience()
    {
        return (type.startsWith("L") || type.startsWith("l"));
    }

    @Override
    public String toString()
    {
        return this.type;
    }

    /**
     * Joins code and text, e.g. Lu gives "Lu: Upwelling Radiance".
     */
    public String getDescription()
    {
        return type + ": " + description;
    }

    /**
     * Case-insensitive, so "lu" returns Lu; unlike the other type enums it returns null for
     * unknown text instead of throwing, so callers must check the result.
     */
    public static SensorType getFieldType(String fieldType)
    {
        if (fieldType.equalsIgnoreCase("Lu"))
        {
            return Lu;
        }
        else if (fieldType.equalsIgnoreCase("Ls"))
        {
            return Ls;
        }
        else if (fieldType.equalsIgnoreCase("Ld"))
        {
            return Ld;
        }
        else if (fieldType.equalsIgnoreCase("Lt"))
        {
            return Lt;
        }
        else if (fieldType.equalsIgnoreCase("Li"))
        {
            return Li;
        }
        else if (fieldType.equalsIgnoreCase("Eu"))
        {
            return Eu;
        }
        else if (fieldType.equalsIgnoreCase("Es"))
        {
            return Es;
        }
        else if (fieldType.equalsIgnoreCase("Ed"))
        {
            return Ed;
        }
        else if (fieldType.equalsIgnoreCase("Ev"))
        {
            return Ev;
        }
        else if (fieldType.equalsIgnoreCase("Ef"))
        {
            return Ef;
        }
        return null;
    }

    /**
     * Builds a new list on each call in declaration order, so callers may change it without
     * affecting later calls.
     */
    public static Collection<SensorType> getAll()
    {
        Collection<SensorType> all = new ArrayList<SensorType>();
        all.add(Lu);
        all.add(Ls);
        all.add(Ld);
        all.add(Lt);
        all.add(Li);
        all.add(Eu);
        all.add(Es);
        all.add(Ed);
        all.add(Ev);
        all.add(Ef);
        return all;
    }

    /**
     * Tests the last letter of the upper-cased code: Ls, Lt, Li, Es and Ev give true, while Lu,
     * Ld, Eu, Ed and Ef give false.
     */
    public boolean isInAir()
    {
        boolean isInAir = this.toString().toUpperCase().endsWith("S") || this.toString().toUpperCase().endsWith("T")
                || this.toString().toUpperCase().endsWith("I") || this.toString().toUpperCase().endsWith("V");
        return isInAir;
    }

    private static Collection<SensorType> getSensors(boolean getRadience)
    {
        Collection<SensorType> sensors = new ArrayList<SensorType>();
        for (SensorType sensor : getAll())
        {
            // Comparing with getRadience lets one loop serve both the radiance and the irradiance
            // lists, keeping getAll order.
            if (sensor.isRadience() == getRadience)
            {
                sensors.add(sensor);
            }
        }
        return sensors;
    }

    public static Object[] getRadienceValues()
    {
        return getSensors(true).toArray();
    }

    public static Object[] getIrradienceValues()
    {
        return getSensors(false).toArray();
    }
}
