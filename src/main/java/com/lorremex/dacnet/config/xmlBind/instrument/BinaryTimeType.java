/*
 * Lists the two time stamp encodings that a Data element may name, and each constant stores its
 * XML token. fromValue turns a token back into a constant by exact match.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The kind of binary time stamp; the constant names are the TimeStampType values. A token matching no value unmarshals to null.
 */
@XmlType(name = "binaryTimeType")
@XmlEnum
public enum BinaryTimeType {

    @XmlEnumValue("LORREMEX")
    LORREMEX("LORREMEX"),
    @XmlEnumValue("UNIX64BIT")
    UNIX64BIT("UNIX64BIT");

    private final String value;

    BinaryTimeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Throws IllegalArgumentException for a value that names no constant.
     */
    public static BinaryTimeType fromValue(String v) {
        // Compares each constant's token with equals. A null v matches nothing, so it ends up in
        // the throw as IllegalArgumentException(null), while unmarshalling gives null instead.
        for (BinaryTimeType c: BinaryTimeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
