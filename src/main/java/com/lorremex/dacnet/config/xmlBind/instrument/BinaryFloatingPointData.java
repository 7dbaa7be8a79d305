/*
 * Maps the two binary floating point tokens to enum constants for JAXB. value() returns the token,
 * and fromValue looks one up.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Binary floating point data: BF is 4 bytes, BD 8. A token matching no value unmarshals to null.
 */
@XmlType(name = "binaryFloatingPointData")
@XmlEnum
public enum BinaryFloatingPointData {

    @XmlEnumValue("BF")
    BF("BF"),
    @XmlEnumValue("BD")
    BD("BD");

    private final String value;

    BinaryFloatingPointData(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Throws IllegalArgumentException for a value that names no constant.
     */
    public static BinaryFloatingPointData fromValue(String v) {
        // An exact, case-sensitive match: "BD" gives BD, while "bd" or null reaches the
        // IllegalArgumentException.
        for (BinaryFloatingPointData c: BinaryFloatingPointData.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
