/*
 * Names a fit by a Type token and may carry a CoefficientSet, bound in that order. Type is
 * whitespace-collapsed on unmarshal. The coefficient set is optional and stays null when absent,
 * so callers check isSetCoefficientSet before walking its list. Both values are held by reference
 * and can be replaced through the setters.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The fit of a sensor: Type is the simple name of the fit class, the coefficient set is optional.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fit", propOrder = {"type", "coefficientSet"})
public class Fit implements Serializable {

    private final static long serialVersionUID = 12343L;
    // With CollapsedStringAdapter, " Poly \n" is stored as "Poly", so padding around the type name
    // in the document does not affect the string callers compare.
    @XmlElement(name = "Type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String type;
    // When this element is absent the field is null, not an empty set. That differs from
    // CoefficientSetType's own list, which its getter creates on access.
    @XmlElement(name = "CoefficientSet")
    protected CoefficientSetType coefficientSet;

    /**
     * Gets the value of the type property.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Returns whether the type property is set.
     */
    public boolean isSetType() {
        return (this.type != null);
    }

    /**
     * Gets the value of the coefficientSet property.
     */
    public CoefficientSetType getCoefficientSet() {
        return coefficientSet;
    }

    /**
     * Sets the value of the coefficientSet property.
     */
    public void setCoefficientSet(CoefficientSetType value) {
        this.coefficientSet = value;
    }

    /**
     * Returns whether the coefficientSet property is set.
     */
    public boolean isSetCoefficientSet() {
        return (this.coefficientSet != null);
    }
}
