/*
 * Maps each ASCII data type token to an enum constant for JAXB. value() gives the token back, and
 * fromValue looks a token up.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * ASCII data types, named as DataType names them. A token matching no value unmarshals to null.
 */
@XmlType(name = "asciiDataTypes")
@XmlEnum
public enum AsciiDataTypes {

    @XmlEnumValue("AI")
    AI("AI"),
    @XmlEnumValue("AF")
    AF("AF"),
    @XmlEnumValue("AU")
    AU("AU"),
    @XmlEnumValue("AS")
    AS("AS"),
    @XmlEnumValue("AHU")
    AHU("AHU"),
    @XmlEnumValue("AHS")
    AHS("AHS"),
    @XmlEnumValue("AHUF")
    AHUF("AHUF"),
    @XmlEnumValue("AHSF")
    AHSF("AHSF");

    /**
     * The XML token, which here matches the constant's own name.
     */
    private final String value;

    AsciiDataTypes(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Throws IllegalArgumentException for a value that names no constant.
     */
    public static AsciiDataTypes fromValue(String v) {
        // A linear, case-sensitive match over all constants: "AHU" returns AHU, while "ahu" or
        // null falls through to the exception.
        for (AsciiDataTypes c: AsciiDataTypes.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
