/*
 * Extends BaseFrame with a terminator and one list of sensor groups, where each SensorList element
 * becomes a FixedSensorGroupCfg and each ArraySensorList element an ArraySensorGroupCfg. Items of
 * both kinds share the list in document order, so readers must check each item's class before
 * using it.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * A binary frame of variable length, ended by its terminator. The list keeps fixed groups
 * (SensorList) and array groups (ArraySensorList) in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "varBinaryFrame", propOrder = {"terminator", "sensorList"})
public class VarBinaryFrame extends BaseFrame implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Required, but a frame unmarshalled without it leaves the field null; it has no
    // CollapsedStringAdapter, so whitespace in the terminator text is kept.
    @XmlElement(name = "Terminator", required = true)
    protected String terminator;
    // Typed Serializable because the two group classes share no narrower type here; on marshal,
    // each item's class picks its element name, so a FixedSensorGroupCfg is written as SensorList.
    @XmlElements({
        @XmlElement(name = "SensorList", type = FixedSensorGroupCfg.class),
        @XmlElement(name = "ArraySensorList", type = ArraySensorGroupCfg.class)
    })
    protected List<Serializable> sensorList;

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

    /**
     * Gets the value of the sensorList property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<Serializable> getSensorList() {
        // Created on first access; until a group is added, isSetSensorList stays false.
        if (sensorList == null) {
            sensorList = new ArrayList<Serializable>();
        }
        return this.sensorList;
    }

    /**
     * Returns whether the sensorList list is present and not empty.
     */
    public boolean isSetSensorList() {
        // Counts a null list and an empty list alike as unset.
        return ((this.sensorList != null) && (!this.sensorList.isEmpty()));
    }

    /**
     * Unsets the sensorList property.
     */
    public void unsetSensorList() {
        // Drops the reference; a list fetched earlier is detached, and the next get starts empty.
        this.sensorList = null;
    }
}
