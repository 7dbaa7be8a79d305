/*
 * Holds one ordered list in which Coefficient and SensorCoefficient elements are mixed. The
 * XmlElements mapping picks CoefficientType or SensorCoefficientType by element name, and both are
 * stored as BaseCoefficient. The getter creates the list on first use and hands out the live list.
 * Calling unset returns the object to its unread state.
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
 * The coefficients of a fit, plain and sensor coefficients in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "coefficientSetType", propOrder = {"coefficientOrSensorCoefficient"})
public class CoefficientSetType implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Document order is kept. Coefficient, SensorCoefficient, Coefficient reads as a three-item
    // list in that order. On marshalling, each item's class chooses the element name written for
    // it.
    @XmlElements({
        @XmlElement(name = "Coefficient", type = CoefficientType.class),
        @XmlElement(name = "SensorCoefficient", type = SensorCoefficientType.class)
    })
    protected List<BaseCoefficient> coefficientOrSensorCoefficient;

    /**
     * Gets the value of the coefficientOrSensorCoefficient property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<BaseCoefficient> getCoefficientOrSensorCoefficient() {
        // Because of lazy creation, the getter never returns null. isSet still stays false until
        // an item is added to the created list.
        if (coefficientOrSensorCoefficient == null) {
            coefficientOrSensorCoefficient = new ArrayList<BaseCoefficient>();
        }
        return this.coefficientOrSensorCoefficient;
    }

    /**
     * Returns whether the coefficientOrSensorCoefficient list is present and not empty.
     */
    public boolean isSetCoefficientOrSensorCoefficient() {
        return ((this.coefficientOrSensorCoefficient != null) && (!this.coefficientOrSensorCoefficient.isEmpty()));
    }

    /**
     * Unsets the coefficientOrSensorCoefficient property.
     */
    public void unsetCoefficientOrSensorCoefficient() {
        // After this call, isSet returns false and the next get creates a fresh empty list. A list
        // already handed to a caller is no longer attached to this object.
        this.coefficientOrSensorCoefficient = null;
    }
}
