/*
 * Binds an asciiTimeStampField element, made of three required strings: the stamp's name, its date
 * format and the delimiter after it. JAXB writes them in that order.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * An ASCII time stamp written in front of each frame: name, date pattern and delimiter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "asciiTimeStampField", propOrder = {"name", "format", "delimiter"})
public class AsciiTimeStampField implements Serializable {

    // Java serialisation compares this value, so changing it stops previously serialised stamps
    // from being read back.
    private final static long serialVersionUID = 12343L;
    // These elements have no whitespace adapter, so leading and trailing spaces are kept as
    // written. This matters most for Delimiter, where a space can itself be the value.
    @XmlElement(name = "Name", required = true)
    protected String name;
    // Held as plain text, and this class neither parses nor checks the pattern.
    @XmlElement(name = "Format", required = true)
    protected String format;
    // A required element may still be empty, which gives an empty String rather than null.
    @XmlElement(name = "Delimiter", required = true)
    protected String delimiter;

    /**
     * Gets the value of the name property.
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Returns whether the name property is set.
     */
    public boolean isSetName() {
        return (this.name != null);
    }

    /**
     * Gets the value of the format property.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the value of the format property.
     */
    public void setFormat(String value) {
        this.format = value;
    }

    /**
     * Returns whether the format property is set.
     */
    public boolean isSetFormat() {
        return (this.format != null);
    }

    /**
     * Gets the value of the delimiter property.
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Sets the value of the delimiter property.
     */
    public void setDelimiter(String value) {
        this.delimiter = value;
    }

    /**
     * Returns whether the delimiter property is set.
     */
    public boolean isSetDelimiter() {
        return (this.delimiter != null);
    }
}
