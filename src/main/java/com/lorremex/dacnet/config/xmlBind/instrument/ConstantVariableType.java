/*
 * A derivation variable whose number is fixed in the configuration. It is read from a Value
 * element into a double, alongside the BaseVariableType fields.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A derivation variable with a constant value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "constantVariableType", propOrder = {"value"})
public class ConstantVariableType extends BaseVariableType implements Serializable {

    private final static long serialVersionUID = 12343L;
    // There is no isSet method, so an absent Value reads as 0.0 and cannot be told apart from an
    // explicit zero.
    @XmlElement(name = "Value", required = true)
    protected double value;

    /**
     * Gets the value of the value property.
     */
    public double getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     */
    public void setValue(double value) {
        this.value = value;
    }
}
