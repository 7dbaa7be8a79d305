/*
 * Holds a minimum and a maximum as BigDecimal, each with a nullable getter, a setter and an isSet
 * check that tests for null. Nothing here checks that the minimum is not above the maximum;
 * ordering is left to whatever reads the values.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The expected range of a group's values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "range", propOrder = {"minValue", "maxValue"})
public class Range implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Both bounds are marked required, but JAXB fills them only when the elements are present, so
    // either can be null after unmarshalling; check isSetMinValue and isSetMaxValue before
    // comparing a reading against them.
    @XmlElement(name = "MinValue", required = true)
    protected BigDecimal minValue;
    @XmlElement(name = "MaxValue", required = true)
    protected BigDecimal maxValue;

    /**
     * Gets the value of the minValue property.
     */
    public BigDecimal getMinValue() {
        return minValue;
    }

    /**
     * Sets the value of the minValue property.
     */
    public void setMinValue(BigDecimal value) {
        this.minValue = value;
    }

    /**
     * Returns whether the minValue property is set.
     */
    public boolean isSetMinValue() {
        return (this.minValue != null);
    }

    /**
     * Gets the value of the maxValue property.
     */
    public BigDecimal getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the value of the maxValue property.
     */
    public void setMaxValue(BigDecimal value) {
        this.maxValue = value;
    }

    /**
     * Returns whether the maxValue property is set.
     */
    public boolean isSetMaxValue() {
        return (this.maxValue != null);
    }
}
