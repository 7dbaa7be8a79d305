/*
 * Binds a list of VirtualSensorGroup elements through JAXB field access, the only child of this
 * element type; unmarshalling fills the list directly and callers read or edit it in place through
 * the getter.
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
 * The virtual sensor groups of a frame, whose values are derived from other sensors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "virtualGroupListType", propOrder = {"virtualSensorGroup"})
public class VirtualGroupListType implements Serializable {

    private final static long serialVersionUID = 12343L;
    @XmlElement(name = "VirtualSensorGroup", required = true)
    protected List<VirtualSensorGroupCfg> virtualSensorGroup;

    /**
     * Gets the value of the virtualSensorGroup property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<VirtualSensorGroupCfg> getVirtualSensorGroup() {
        // Created lazily so the getter never returns null; an empty list still makes
        // isSetVirtualSensorGroup return false, the same as after unsetVirtualSensorGroup.
        if (virtualSensorGroup == null) {
            virtualSensorGroup = new ArrayList<VirtualSensorGroupCfg>();
        }
        return this.virtualSensorGroup;
    }

    /**
     * Returns whether the virtualSensorGroup list is present and not empty.
     */
    public boolean isSetVirtualSensorGroup() {
        return ((this.virtualSensorGroup != null) && (!this.virtualSensorGroup.isEmpty()));
    }

    /**
     * Unsets the virtualSensorGroup property.
     */
    public void unsetVirtualSensorGroup() {
        // Dropping the reference detaches any list a caller still holds: later edits to it no
        // longer reach this object, and the next getter call makes a new empty list.
        this.virtualSensorGroup = null;
    }
}
