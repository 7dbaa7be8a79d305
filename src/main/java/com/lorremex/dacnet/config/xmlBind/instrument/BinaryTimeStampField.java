/*
 * Binds a time stamp field as a Name string plus a BinaryTimeType that selects its encoding, read
 * in that order. Both parts stay null until they are read from XML or set, and isSetName and
 * isSetData report which ones arrived.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * A binary time stamp appended to each frame.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "binaryTimeStampField", propOrder = {"name", "data"})
public class BinaryTimeStampField implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Has no whitespace adapter, unlike the token-typed fields in this package, so spaces around
    // the Name text are kept as written.
    @XmlElement(name = "Name", required = true)
    protected String name;
    // Null when the Data element is absent or its token names no constant, so isSetData is false
    // in both cases.
    @XmlElement(name = "Data", required = true)
    @XmlSchemaType(name = "token")
    protected BinaryTimeType data;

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
     * Gets the value of the data property.
     */
    public BinaryTimeType getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     */
    public void setData(BinaryTimeType value) {
        this.data = value;
    }

    /**
     * Returns whether the data property is set.
     */
    public boolean isSetData() {
        return (this.data != null);
    }
}
