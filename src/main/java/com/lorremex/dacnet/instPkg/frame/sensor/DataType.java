package com.lorremex.dacnet.instPkg.frame.sensor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Enum that contains information on the various Data Types used in DACNet. In
 * addition to the actual data type, an enum can be used to know whether the
 * data type is binary, or otherwise may not be readable text characters.
 *
 */
public enum DataType {

    /**
     * Each constant's string form equals its name; getValue maps that string back to the constant.
     */
    BSLE("BSLE"), BULE("BULE"), BU("BU"), BS("BS"), BF("BF"), BD("BD"), AI("AI"), AF("AF"), AU("AU"), AS("AS"), AHU("AHU"), AHS("AHS"), AHUF("AHUF"), AHSF("AHSF");
    private final String dataType;

    private DataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Gets whether this data type represents a set of bytes that are the result
     * of a binary format/read.
     *
     * @return true if binary, false if not.
     */
    public boolean isBinary() {
        // Only the six B-prefixed types are binary; every A-prefixed type is not.
        return this == DataType.BSLE || this == DataType.BULE || this == DataType.BU
                || this == DataType.BS || this == DataType.BF || this == DataType.BD;
    }

    /**
     * Gets the enum that corresponds to the String representation of this
     * DataType.
     *
     * @param value the representation to use.
     * @return a DataType that represents the representation.
     * @throws Exception if the string representation does not represent an
     * enum.
     */
    public static DataType getValue(String value) throws Exception {
        // Exact, case-sensitive match on the string form; null or unknown input throws a plain
        // Exception.
        for (DataType dt : DataType.getAll()) {
            if (dt.getDataType().equals(value)) {
                return dt;
            }
        }
        throw new Exception("Unsupported Data Type " + value);
    }

    /**
     * The collection of DataType enums.
     *
     * @return non-null.
     */
    public static Collection<DataType> getAll() {
        // A fresh list on each call, so callers may change it freely. AS is listed before AU,
        // unlike the declaration order.
        Collection<DataType> al = new ArrayList<DataType>();
        al.add(BSLE);
        al.add(BULE);
        al.add(BU);
        al.add(BS);
        al.add(BF);
        al.add(BD);
        al.add(AI);
        al.add(AF);
        al.add(AS);
        al.add(AU);
        al.add(AHU);
        al.add(AHS);
        al.add(AHUF);
        al.add(AHSF);
        return al;
    }

    /**
     * The string representation of this DataType.
     *
     * @return the string representation. Non-null
     */
    public String getDataType() {
        return dataType;
    }
}
