/*
 * Forms the middle level of the frame bindings. It extends BaseFrame with an optional ASCII time
 * stamp and an optional virtual group list, which are written after BaseFrame's elements.
 * BaseAsciiFrame extends it in turn.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Adds the ASCII time stamp and the virtual groups, which fixed and variable ASCII frames may
 * carry.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseFixedFrame", propOrder = {"asciiTimeStamp", "virtualGroupList"})
public class BaseFixedFrame extends BaseFrame implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Optional, and null when the frame carries no ASCII stamp. It is separate from the
    // binaryTimeStamp inherited from BaseFrame.
    @XmlElement(name = "AsciiTimeStamp")
    protected AsciiTimeStampField asciiTimeStamp;
    // A wrapper object holding the virtual groups. It is null when absent, so test
    // isSetVirtualGroupList before walking it.
    @XmlElement(name = "VirtualGroupList")
    protected VirtualGroupListType virtualGroupList;

    /**
     * Gets the value of the asciiTimeStamp property.
     */
    public AsciiTimeStampField getAsciiTimeStamp() {
        return asciiTimeStamp;
    }

    /**
     * Sets the value of the asciiTimeStamp property.
     */
    public void setAsciiTimeStamp(AsciiTimeStampField value) {
        this.asciiTimeStamp = value;
    }

    /**
     * Returns whether the asciiTimeStamp property is set.
     */
    public boolean isSetAsciiTimeStamp() {
        return (this.asciiTimeStamp != null);
    }

    /**
     * Gets the value of the virtualGroupList property.
     */
    public VirtualGroupListType getVirtualGroupList() {
        return virtualGroupList;
    }

    /**
     * Sets the value of the virtualGroupList property.
     */
    public void setVirtualGroupList(VirtualGroupListType value) {
        this.virtualGroupList = value;
    }

    /**
     * Returns whether the virtualGroupList property is set.
     */
    public boolean isSetVirtualGroupList() {
        return (this.virtualGroupList != null);
    }
}
