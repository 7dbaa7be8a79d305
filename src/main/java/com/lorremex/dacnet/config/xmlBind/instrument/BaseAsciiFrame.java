/*
 * Forms the third level of the frame bindings. JAXB writes the BaseFrame elements first, then the
 * BaseFixedFrame ones, then FieldDelimiter and Terminator, because each subclass's properties
 * follow its parent's.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds the field delimiter and the terminator of a delimited ASCII frame. Both are kept as
 * written, with escaped bytes such as \x0D\x0A.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseAsciiFrame", propOrder = {"fieldDelimiter", "terminator"})
public class BaseAsciiFrame extends BaseFixedFrame implements Serializable {

    private final static long serialVersionUID = 12343L;
    // A plain String without whitespace collapsing, so escape text passes through unchanged. This
    // class does not turn escapes into bytes.
    @XmlElement(name = "FieldDelimiter", required = true)
    protected String fieldDelimiter;
    // Required like FieldDelimiter and kept as the same raw, unconverted text.
    @XmlElement(name = "Terminator", required = true)
    protected String terminator;

    /**
     * Gets the value of the fieldDelimiter property.
     */
    public String getFieldDelimiter() {
        return fieldDelimiter;
    }

    /**
     * Sets the value of the fieldDelimiter property.
     */
    public void setFieldDelimiter(String value) {
        this.fieldDelimiter = value;
    }

    /**
     * Returns whether the fieldDelimiter property is set.
     */
    public boolean isSetFieldDelimiter() {
        return (this.fieldDelimiter != null);
    }

    /**
     * Gets the value of the terminator property.
     */
    public String getTerminator() {
        return terminator;
    }

    /**
     * Sets the value of the terminator property.
     */
    public void setTerminator(String value) {
        this.terminator = value;
    }

    /**
     * Returns whether the terminator property is set.
     */
    public boolean isSetTerminator() {
        return (this.terminator != null);
    }
}
