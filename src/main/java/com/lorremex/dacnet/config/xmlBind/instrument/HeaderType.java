/*
 * Binds a frame header from the Base, SerialNumber and Postfix elements, kept as three strings in
 * that order. Only SerialNumber is whitespace-collapsed. Base and Postfix are stored exactly as
 * the element text, so leading and trailing spaces survive, and no escape handling happens in this
 * class. Each part has an isSet test, and the two optional parts stay null when absent.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The bytes a frame starts with: base, then serial number, then postfix. Base and postfix may hold
 * escaped bytes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "headerType", propOrder = {"base", "serialNumber", "postfix"})
public class HeaderType implements Serializable {

    private final static long serialVersionUID = 12343L;
    // No adapter is applied, so whitespace counts and " A" and "A" are stored as different bases.
    @XmlElement(name = "Base", required = true)
    protected String base;
    // Collapsed, so a serial number that is padded or split across lines is stored trimmed, with
    // single internal spaces.
    @XmlElement(name = "SerialNumber")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String serialNumber;
    // Optional and null when absent. An empty Postfix element gives an empty string instead, and
    // isSetPostfix is true for it.
    @XmlElement(name = "Postfix")
    protected String postfix;

    /**
     * Gets the value of the base property.
     */
    public String getBase() {
        return base;
    }

    /**
     * Sets the value of the base property.
     */
    public void setBase(String value) {
        this.base = value;
    }

    /**
     * Returns whether the base property is set.
     */
    public boolean isSetBase() {
        return (this.base != null);
    }

    /**
     * Gets the value of the serialNumber property.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the value of the serialNumber property.
     */
    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    /**
     * Returns whether the serialNumber property is set.
     */
    public boolean isSetSerialNumber() {
        return (this.serialNumber != null);
    }

    /**
     * Gets the value of the postfix property.
     */
    public String getPostfix() {
        return postfix;
    }

    /**
     * Sets the value of the postfix property.
     */
    public void setPostfix(String value) {
        this.postfix = value;
    }

    /**
     * Returns whether the postfix property is set.
     */
    public boolean isSetPostfix() {
        return (this.postfix != null);
    }
}
