/*
 * Adds to BaseFixedFrame a list of FixedSensorGroupCfg, one entry per SensorList element in
 * document order. The getter hands out the live list and creates it on first call. unsetSensorList
 * drops the list, so the next get starts empty.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A frame of fixed length; each SensorList element is one sensor group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fixedFrame", propOrder = {"sensorList"})
public class FixedFrame extends BaseFixedFrame implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Repeated SensorList elements all bind into this one list, so three elements give three
    // entries. The required flag shapes only the schema, and the field stays null until the getter
    // runs if no element was read.
    @XmlElement(name = "SensorList", required = true)
    protected List<FixedSensorGroupCfg> sensorList;

    /**
     * Gets the value of the sensorList property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<FixedSensorGroupCfg> getSensorList() {
        if (sensorList == null) {
            sensorList = new ArrayList<FixedSensorGroupCfg>();
        }
        return this.sensorList;
    }

    /**
     * Returns whether the sensorList list is present and not empty.
     */
    public boolean isSetSensorList() {
        // Returns false both for a null list and for one the getter created but nothing was added
        // to.
        return ((this.sensorList != null) && (!this.sensorList.isEmpty()));
    }

    /**
     * Unsets the sensorList property.
     */
    public void unsetSensorList() {
        this.sensorList = null;
    }
}
