/*
 * Holds the layout of one binary integer sensor group: a byte length and a BinaryIntegerType. They
 * are bound field by field from the Length and Type elements, in that order. Callers read both
 * through getLength and getType after unmarshalling. Only the type has an isSet test, because an
 * int length cannot be absent.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * The format of a binary integer group: field length in bytes and integer type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "binaryIntegerData", propOrder = {"length", "type"})
public class BinaryIntegerData implements Serializable {

    private final static long serialVersionUID = 12343L;
    // A primitive int, so a missing Length element leaves 0 rather than null, and callers cannot
    // tell an absent length from an explicit zero.
    @XmlElement(name = "Length", required = true)
    protected int length;
    // Null when the Type element is missing; check isSetType before using it.
    @XmlElement(name = "Type", required = true)
    @XmlSchemaType(name = "token")
    protected BinaryIntegerType type;

    /**
     * Gets the value of the length property.
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets the value of the length property.
     */
    public void setLength(int value) {
        this.length = value;
    }

    /**
     * Gets the value of the type property.
     */
    public BinaryIntegerType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(BinaryIntegerType value) {
        this.type = value;
    }

    /**
     * Returns whether the type property is set.
     */
    public boolean isSetType() {
        return (this.type != null);
    }
}
