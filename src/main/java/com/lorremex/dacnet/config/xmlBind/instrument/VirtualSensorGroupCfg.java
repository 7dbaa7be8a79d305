/*
 * Binds one VirtualSensorGroup XML element through JAXB field access: the name and type tokens,
 * optional description, units, precision and range, then the VirtualSensorField elements in
 * propOrder order. Scalar properties are nullable references with getter, setter and isSet test,
 * while the field list is created lazily and edited in place, so a group is built by setting the
 * scalars and adding to getVirtualSensorField(). No setter checks its value.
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
 * A group of virtual sensors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtualSensorGroup", propOrder = {"name", "type", "description", "units", "precision", "range", "virtualSensorField"})
public class VirtualSensorGroupCfg implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Name and Type pass through CollapsedStringAdapter, so surrounding whitespace is stripped and
    // inner runs collapse to one space; Description and Units below have no adapter and keep their
    // text exactly as written.
    @XmlElement(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String name;
    @XmlElement(name = "Type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String type;
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "Units")
    protected String units;
    // nonNegativeInteger only describes the schema; the setter accepts any BigInteger, negatives
    // included, and an absent element leaves null rather than 0.
    @XmlElement(name = "Precision")
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger precision;
    // Optional; isSetRange is false both when the element was absent and after setRange(null).
    @XmlElement(name = "Range")
    protected Range range;
    // required=true marks the schema only; a group whose list is null or empty reports false from
    // isSetVirtualSensorField, and the getter then hands back an empty list rather than null.
    @XmlElement(name = "VirtualSensorField", required = true)
    protected List<VirtualSensorField> virtualSensorField;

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
     * Gets the value of the virtualSensorField property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<VirtualSensorField> getVirtualSensorField() {
        // The same list instance comes back on every call until unsetVirtualSensorField drops it,
        // so a list fetched before an unset stops reflecting this object.
        if (virtualSensorField == null) {
            virtualSensorField = new ArrayList<VirtualSensorField>();
        }
        return this.virtualSensorField;
    }

    /**
     * Returns whether the virtualSensorField list is present and not empty.
     */
    public boolean isSetVirtualSensorField() {
        return ((this.virtualSensorField != null) && (!this.virtualSensorField.isEmpty()));
    }

    /**
     * Unsets the virtualSensorField property.
     */
    public void unsetVirtualSensorField() {
        this.virtualSensorField = null;
    }
}
