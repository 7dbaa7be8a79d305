/*
 * Binds the Name element common to derivation variables. The class is concrete, and any subclass's
 * elements are written after Name.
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
 * The name every derivation variable has.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseVariableType", propOrder = {"name"})
public class BaseVariableType implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Required and collapsed on read, so a validated document always yields a non-null,
    // single-spaced name, though a bean built in code may still leave it null.
    @XmlElement(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;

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
}
