/*
 * Provides the common base for coefficient bindings. It is abstract, so JAXB creates only its
 * subclasses, whose own elements are written after Name and Description.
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
 * Name and description shared by plain and sensor coefficients.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseCoefficient", propOrder = {"name", "description"})
public abstract class BaseCoefficient implements Serializable {

    // Java serialisation compares this value, so changing it stops previously serialised
    // coefficients from being read back.
    private final static long serialVersionUID = 12343L;
    // Collapsed on read, so a name padded with spaces or split over lines is stored as a
    // single-spaced token.
    @XmlElement(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    // Optional, and kept as written, including line breaks.
    @XmlElement(name = "Description")
    protected String description;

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
     * Gets the value of the description property.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Returns whether the description property is set.
     */
    public boolean isSetDescription() {
        return (this.description != null);
    }
}
