/*
 * Binds one fixed-length sensor group, in the order propOrder gives. It holds Name and Type
 * tokens, an optional description, units, precision and range, the format elements, and the
 * ordered SensorField list. Each optional element stays null when absent and has an isSet test.
 * The three format fields are independent, so code reading a group finds the given format by
 * testing isSetASCIIData, isSetBinaryIntegerData and isSetBinaryFloatingPointData. The sensor
 * field list is created lazily by its getter and shared live with callers.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A sensor group of fixed length. Exactly one of ASCIIData, BinaryIntegerData and
 * BinaryFloatingPointData gives the format of its fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fixedSensorGroup", propOrder = {"name", "type", "description", "units", "precision", "range", "asciiData", "binaryIntegerData", "binaryFloatingPointData", "sensorField"})
public class FixedSensorGroupCfg implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Name and Type are whitespace-collapsed tokens, so "  T  1 " is stored as "T 1". The required
    // flag affects only the schema, so either may still be null after reading a document that
    // omits it.
    @XmlElement(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    @XmlElement(name = "Type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String type;
    // Description and Units are plain strings with no adapter, so the whitespace inside these
    // elements is kept as written.
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "Units")
    protected String units;
    // Bound from a nonNegativeInteger element, so the schema allows 0. The setter accepts any
    // BigInteger, including null.
    @XmlElement(name = "Precision")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger precision;
    // Null when there is no Range element.
    @XmlElement(name = "Range")
    protected Range range;
    // The Java name asciiData maps to the ASCIIData element, and its accessors keep the upper-case
    // ASCII spelling of the element name.
    @XmlElement(name = "ASCIIData")
    protected AsciiData asciiData;
    @XmlElement(name = "BinaryIntegerData")
    protected BinaryIntegerData binaryIntegerData;
    @XmlElement(name = "BinaryFloatingPointData")
    @XmlSchemaType(name = "token")
    protected BinaryFloatingPointData binaryFloatingPointData;
    // Every SensorField element in the group binds into this one list in document order, so the
    // first SensorField read is at index 0.
    @XmlElement(name = "SensorField", required = true)
    protected List<FixedSensorField> sensorField;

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
     * Gets the value of the type property.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Returns whether the type property is set.
     */
    public boolean isSetType() {
        return (this.type != null);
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

    /**
     * Gets the value of the units property.
     */
    public String getUnits() {
        return units;
    }

    /**
     * Sets the value of the units property.
     */
    public void setUnits(String value) {
        this.units = value;
    }

    /**
     * Returns whether the units property is set.
     */
    public boolean isSetUnits() {
        return (this.units != null);
    }

    /**
     * Gets the value of the precision property.
     */
    public BigInteger getPrecision() {
        return precision;
    }

    /**
     * Sets the value of the precision property.
     */
    public void setPrecision(BigInteger value) {
        this.precision = value;
    }

    /**
     * Returns whether the precision property is set.
     */
    public boolean isSetPrecision() {
        return (this.precision != null);
    }

    /**
     * Gets the value of the range property.
     */
    public Range getRange() {
        return range;
    }

    /**
     * Sets the value of the range property.
     */
    public void setRange(Range value) {
        this.range = value;
    }

    /**
     * Returns whether the range property is set.
     */
    public boolean isSetRange() {
        return (this.range != null);
    }

    /**
     * Gets the value of the asciiData property.
     */
    public AsciiData getASCIIData() {
        // Returns null unless an ASCIIData element was read or setASCIIData was called.
        return asciiData;
    }

    /**
     * Sets the value of the asciiData property.
     */
    public void setASCIIData(AsciiData value) {
        this.asciiData = value;
    }

    /**
     * Returns whether the asciiData property is set.
     */
    public boolean isSetASCIIData() {
        return (this.asciiData != null);
    }

    /**
     * Gets the value of the binaryIntegerData property.
     */
    public BinaryIntegerData getBinaryIntegerData() {
        return binaryIntegerData;
    }

    /**
     * Sets the value of the binaryIntegerData property.
     */
    public void setBinaryIntegerData(BinaryIntegerData value) {
        this.binaryIntegerData = value;
    }

    /**
     * Returns whether the binaryIntegerData property is set.
     */
    public boolean isSetBinaryIntegerData() {
        return (this.binaryIntegerData != null);
    }

    /**
     * Gets the value of the binaryFloatingPointData property.
     */
    public BinaryFloatingPointData getBinaryFloatingPointData() {
        return binaryFloatingPointData;
    }

    /**
     * Sets the value of the binaryFloatingPointData property.
     */
    public void setBinaryFloatingPointData(BinaryFloatingPointData value) {
        this.binaryFloatingPointData = value;
    }

    /**
     * Returns whether the binaryFloatingPointData property is set.
     */
    public boolean isSetBinaryFloatingPointData() {
        return (this.binaryFloatingPointData != null);
    }

    /**
     * Gets the value of the sensorField property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<FixedSensorField> getSensorField() {
        // Creates the list on first call, so getSensorField never returns null. Items added to the
        // returned list become part of this group.
        if (sensorField == null) {
            sensorField = new ArrayList<FixedSensorField>();
        }
        return this.sensorField;
    }

    /**
     * Returns whether the sensorField list is present and not empty.
     */
    public boolean isSetSensorField() {
        // Returns false for an unread group and also for one whose list the getter created but
        // left empty.
        return ((this.sensorField != null) && (!this.sensorField.isEmpty()));
    }

    /**
     * Unsets the sensorField property.
     */
    public void unsetSensorField() {
        // Drops the list, so the next getSensorField starts a new empty one. Lists already handed
        // out are no longer attached to this group.
        this.sensorField = null;
    }
}
