/*
 * Parses fit-type names from text into enum constants, and toString gives back the same name, so
 * getFitType(f.toString()) returns f for every constant. Parsing trims the input first, then tests
 * each name in turn, and throws IllegalArgumentException when none matches.
 */
package com.lorremex.common.types;

public enum FitType {
    OPTIC1("OPTIC1"), OPTIC2("OPTIC2"), OPTIC3("OPTIC3"), OPTIC4("OPTIC4"), POLYU("POLYU"), POLYF("POLYF"), POW10("POW10"), GPSTIME("GPSTIME"), GPSPOS("GPSPOS"), GPSHEMI(
            "GPSHEMI"), GPSMODE("GPSMODE"), GPSSTATUS("GPSSTATUS"), DDMM("DDMM"), HHMMSS("HHMMSS"), DDMMYY("DDMMYY"), TIME2("TIME2"), COUNT("COUNT"), NONE(
            "NONE"), THERM1("THERM1"), DELIMITER("DELIMITER");

    /**
     * Holds the exact upper-case name that toString returns.
     */
    private final String fitType;

    private FitType(String fitType)
    {
        this.fitType = fitType;
    }

    @Override
    public String toString()
    {
        return this.fitType;
    }

    /**
     * Returns the constant whose name matches the trimmed text; the enum's built-in valueOf would
     * neither trim nor ignore case.
     */
    public static FitType getFitType(String fieldType)
    {
        // Trimming lets padded input such as " POLYU " match; a null argument throws
        // NullPointerException here.
        fieldType = fieldType.trim();
        // Most names compare ignoring case, so "optic1" returns OPTIC1.
        if (fieldType.equalsIgnoreCase("OPTIC1"))
        {
            return OPTIC1;
        }
        else if (fieldType.equalsIgnoreCase("OPTIC2"))
        {
            return OPTIC2;
        }
        else if (fieldType.equalsIgnoreCase("OPTIC3"))
        {
            return OPTIC3;
        }
        else if (fieldType.equalsIgnoreCase("OPTIC4"))
        {
            return OPTIC4;
        }
        else if (fieldType.equalsIgnoreCase("POLYU"))
        {
            return POLYU;
        }
        else if (fieldType.equalsIgnoreCase("POLYF"))
        {
            return POLYF;
        }
        else if (fieldType.equalsIgnoreCase("POW10"))
        {
            return POW10;
        } 
        else if (fieldType.equalsIgnoreCase("GPSTIME"))
        {
             return GPSTIME;
        } 
        else if (fieldType.equalsIgnoreCase("GPSPOS"))
        {
             return GPSPOS;
        } 
        else if (fieldType.equalsIgnoreCase("GPSHEMI"))
        {
             return GPSHEMI;
        } 
        else if (fieldType.equalsIgnoreCase("GPSMODE"))
        {
             return GPSMODE;
        } 
        else if (fieldType.equalsIgnoreCase("GPSSTATUS"))
        {
             return GPSSTATUS;
        } 
        else if (fieldType.equalsIgnoreCase("DDMM"))
        {
             return DDMM;
        } 
        else if (fieldType.equalsIgnoreCase("HHMMSS"))
        {
             return HHMMSS;
        } 
        else if (fieldType.equalsIgnoreCase("DDMMYY"))
        {
             return DDMMYY;
        } 
        else if (fieldType.equalsIgnoreCase("TIME2"))
        {
             return TIME2;
        } 
        else if (fieldType.equalsIgnoreCase("COUNT"))
        {
             return COUNT;
        } 
        else if (fieldType.equalsIgnoreCase("NONE"))
        {
             return NONE;
        } 
        else if (fieldType.equals("DELIMITER"))
        {
             return DELIMITER;
        }
        else if (fieldType.equals("THERM1"))
        {
             return THERM1;
        }
        // Reached for any unmatched text, including an empty or all-blank string; DELIMITER and
        // THERM1 are compared case-sensitively above, so "delimiter" or "therm1" also ends here.
        throw new IllegalArgumentException("Invalid Fit type");
    }  
}
