/*
 * Binds the two spectrum kind tokens to constants. value() gives the text written on marshal, and
 * fromValue maps that text back to a constant.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Whether a frame holds a light or a dark spectrum. A token matching no value unmarshals to null.
 */
@XmlType(name = "spectrumType")
@XmlEnum
public enum SpectrumTypeCfg {

    @XmlEnumValue("Light")
    LIGHT("Light"),
    @XmlEnumValue("Dark")
    DARK("Dark");

    private final String value;

    SpectrumTypeCfg(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Throws IllegalArgumentException for a value that names no constant.
     */
    public static SpectrumTypeCfg fromValue(String v) {
        // The match is exact and case-sensitive, so "light" or a null argument finds no constant
        // and ends in the exception below.
        for (SpectrumTypeCfg c: SpectrumTypeCfg.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
