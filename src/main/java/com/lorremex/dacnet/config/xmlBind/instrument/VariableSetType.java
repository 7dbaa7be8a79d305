/*
 * Holds the variables of a derivation in one list typed by BaseVariableType, where each
 * SensorVariable element becomes a SensorVariableType and each ConstantVariable element a
 * ConstantVariableType, kept in document order. The list is created on the first get and counts as
 * unset while null or empty.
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
 * The variables of a derivation, sensor and constant variables in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "variableSetType", propOrder = {"variableList"})
public class VariableSetType implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Element names map to the two concrete classes in both directions, so an item's runtime class
    // decides which element it is written as on marshal.
    @XmlElements({
        @XmlElement(name = "SensorVariable", type = SensorVariableType.class),
        @XmlElement(name = "ConstantVariable", type = ConstantVariableType.class)
    })
    protected List<BaseVariableType> variableList;

    /**
     * Gets the value of the variableList property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<BaseVariableType> getVariableList() {
        // Lazily created so that variables can be appended without a null check; the set check
        // stays false until something is added.
        if (variableList == null) {
            variableList = new ArrayList<BaseVariableType>();
        }
        return this.variableList;
    }

    /**
     * Returns whether the variableList list is present and not empty.
     */
    public boolean isSetVariableList() {
        // A variable set with no variables reports false here, just like one whose list was never
        // created.
        return ((this.variableList != null) && (!this.variableList.isEmpty()));
    }

    /**
     * Unsets the variableList property.
     */
    public void unsetVariableList() {
        // Nulls the reference; a list fetched earlier keeps its variables but is no longer part of
        // this set.
        this.variableList = null;
    }
}
