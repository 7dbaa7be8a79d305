/*
 * Keeps the body of a fallback element as a list of text pieces and elements in document order.
 * XmlMixed keeps character data as String items. The lax XmlAnyElement turns elements with a known
 * binding into those objects and keeps all others as DOM elements.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlType;

/**
 * An XInclude fallback element; its content is kept as read.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fallbackType", propOrder = {"content"})
public class FallbackType implements Serializable {

    private final static long serialVersionUID = 12343L;
    // For a fallback element holding "a", then an x child, then "b", the list holds "a", the x
    // element and "b", in that order.
    @XmlMixed
    @XmlAnyElement(lax = true)
    protected List<Object> content;

    /**
     * Gets the value of the content property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<Object> getContent() {
        // Lazy creation means getContent never returns null, and isSetContent stays false until
        // something is added.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    /**
     * Returns whether the content list is present and not empty.
     */
    public boolean isSetContent() {
        return ((this.content != null) && (!this.content.isEmpty()));
    }

    /**
     * Unsets the content property.
     */
    public void unsetContent() {
        this.content = null;
    }
}
