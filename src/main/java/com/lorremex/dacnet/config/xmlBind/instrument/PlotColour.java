/*
 * Binds the eight plot colour tokens to constants by the text in their XmlEnumValue annotations.
 * value() returns the capitalised text written on marshal, and fromValue searches the constants
 * for a match.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The colour a sensor is plotted in; the values upper-cased are the SensorPlotColour names. A token matching no value unmarshals to null.
 */
@XmlType(name = "plotColour")
@XmlEnum
public enum PlotColour {

    @XmlEnumValue("Black")
    BLACK("Black"),
    @XmlEnumValue("Red")
    RED("Red"),
    @XmlEnumValue("Green")
    GREEN("Green"),
    @XmlEnumValue("Blue")
    BLUE("Blue"),
    @XmlEnumValue("Magenta")
    MAGENTA("Magenta"),
    @XmlEnumValue("Cyan")
    CYAN("Cyan"),
    @XmlEnumValue("Orange")
    ORANGE("Orange"),
    @XmlEnumValue("Gray")
    GRAY("Gray");

    private final String value;

    PlotColour(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Throws IllegalArgumentException for a value that names no constant.
     */
    public static PlotColour fromValue(String v) {
        // Scans the constants in declaration order and compares case-sensitively, so only "Gray"
        // matches GRAY; "grey" and "GRAY" both fall through to the exception.
        for (PlotColour c: PlotColour.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
