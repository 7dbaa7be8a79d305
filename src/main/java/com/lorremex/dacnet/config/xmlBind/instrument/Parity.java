/*
 * Maps the three parity tokens used in the XML to constants. value() gives the exact text written
 * on marshal, and fromValue turns that text back into the constant.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Serial line parity. A token matching no value unmarshals to null.
 */
@XmlType(name = "parity")
@XmlEnum
public enum Parity {

    @XmlEnumValue("None")
    NONE("None"),
    @XmlEnumValue("Even")
    EVEN("Even"),
    @XmlEnumValue("Odd")
    ODD("Odd");

    private final String value;

    Parity(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Throws IllegalArgumentException for a value that names no constant.
     */
    public static Parity fromValue(String v) {
        for (Parity c: Parity.values()) {
            // The comparison is exact and case-sensitive, so "none" finds no constant and throws,
            // and so does a null argument, because equals(null) is false.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
