/*
 * Binds a VerticalOffset XML element through JAXB field access: an Offset decimal, then the
 * EndPoint elements, in the order propOrder fixes for marshalling. Unmarshalling fills the fields
 * directly, and code reads or edits them through the getter, setter and live list, with the isSet
 * methods telling absent values from present ones.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A vertical offset between two end points of a package, each a sensor or a sensor group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "verticalOffset", propOrder = {"offset", "endPoint"})
public class VerticalOffsetCfg implements Serializable {

    private final static long serialVersionUID = 12343L;
    // required only marks the element as mandatory in the schema; unmarshalling without schema
    // validation leaves this null when Offset is absent, which isSetOffset reports.
    @XmlElement(name = "Offset", required = true)
    protected BigDecimal offset;
    @XmlElement(name = "EndPoint", required = true)
    protected List<EndPoint> endPoint;

    /**
     * Gets the value of the offset property.
     */
    public BigDecimal getOffset() {
        return offset;
    }

    /**
     * Sets the value of the offset property.
     */
    public void setOffset(BigDecimal value) {
        this.offset = value;
    }

    /**
     * Returns whether the offset property is set.
     */
    public boolean isSetOffset() {
        return (this.offset != null);
    }

    /**
     * Gets the value of the endPoint property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<EndPoint> getEndPoint() {
        // Creating the list on first read lets callers always add to it; after this call the field
        // is non-null, but isSetEndPoint stays false until an element is added.
        if (endPoint == null) {
            endPoint = new ArrayList<EndPoint>();
        }
        return this.endPoint;
    }

    /**
     * Returns whether the endPoint list is present and not empty.
     */
    public boolean isSetEndPoint() {
        return ((this.endPoint != null) && (!this.endPoint.isEmpty()));
    }

    /**
     * Unsets the endPoint property.
     */
    public void unsetEndPoint() {
        this.endPoint = null;
    }
}
