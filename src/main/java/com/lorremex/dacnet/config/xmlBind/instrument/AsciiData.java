/*
 * Binds an asciiData element, which gives the width in bytes of an ASCII field and the
 * AsciiDataTypes value its text is read as. Both elements are required, and JAXB writes Length
 * before Type.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The format of a fixed ASCII group: field length in bytes and ASCII data type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "asciiData", propOrder = {"length", "type"})
public class AsciiData implements Serializable {

    private final static long serialVersionUID = 12343L;
    // A positiveInteger, so validation on read rejects a length of 0. Calling intValue() on a
    // value above Integer.MAX_VALUE would silently wrap.
    @XmlElement(name = "Length", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger length;
    // The token is mapped to an AsciiDataTypes constant through its XmlEnumValue.
    @XmlElement(name = "Type", required = true)
    @XmlSchemaType(name = "token")
    protected AsciiDataTypes type;

    /**
     * Gets the value of the length property.
     */
    public BigInteger getLength() {
        return length;
    }

    /**
     * Sets the value of the length property.
     */
    public void setLength(BigInteger value) {
        this.length = value;
    }

    /**
     * Returns whether the length property is set.
     */
    public boolean isSetLength() {
        return (this.length != null);
    }

    /**
     * Gets the value of the type property.
     */
    public AsciiDataTypes getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(AsciiDataTypes value) {
        this.type = value;
    }

    /**
     * Returns whether the type property is set.
     */
    public boolean isSetType() {
        return (this.type != null);
    }
}
