/*
 * Lists the binary integer encodings that a Type token can name, and each constant stores its XML
 * token. fromValue maps a token back to its constant by an exact, case-sensitive match.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Binary integer data types, named as DataType names them. A token matching no value unmarshals to null.
 */
@XmlType(name = "binaryIntegerType")
@XmlEnum
public enum BinaryIntegerType {

    @XmlEnumValue("BSLE")
    BSLE("BSLE"),
    @XmlEnumValue("BULE")
    BULE("BULE"),
    @XmlEnumValue("BU")
    BU("BU"),
    @XmlEnumValue("BS")
    BS("BS");

    private final String value;

    BinaryIntegerType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Throws IllegalArgumentException for a value that names no constant.
     */
    public static BinaryIntegerType fromValue(String v) {
        // Scans values() in declaration order and compares with equals, so "bsle" matches nothing
        // and reaches the throw.
        for (BinaryIntegerType c: BinaryIntegerType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
