/*
 * Lists the supported instrument kinds, each carrying a display name that toString returns instead
 * of the constant name.
 */
package com.lorremex.shared.util;

public enum InstrumentType {
    SUNA("SUNA"), HYDROCAT("HydroCAT"), HYDROCAT_EP("HydroCAT-EP"), ECO("ECO");

    private final String instrTypeName;

    InstrumentType(String instrTypeName) {
        this.instrTypeName = instrTypeName;
    }

    @Override
    public String toString() {
        return this.instrTypeName;
    }
}
