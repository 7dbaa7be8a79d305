/*
 * Binds one arraySensorField XML element to a bean that JAXB fills and reads field by field (FIELD
 * access), writing the elements in propOrder sequence. Identifier, Sequence and RefSequence are
 * required by the schema. PlotColour, IsUseable and Fit are optional and stay null when absent,
 * which the isSet methods detect. ArraySensorGroupCfg holds exactly one of these as its
 * SensorField.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The single field of an array group. RefSequence is the sequence of the sensor holding the
 * element count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "arraySensorField", propOrder = {"identifier", "sequence", "refSequence", "plotColour", "isUseable", "fit"})
public class ArraySensorField implements Serializable {

    // Java serialisation compares this value, so changing it stops previously serialised instances
    // from being read back.
    private final static long serialVersionUID = 12343L;
    // Whitespace is collapsed on read, so "  a   b " is stored as "a b".
    @XmlElement(name = "Identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String identifier;
    // Schema validation on read rejects 0 and negative values, but the setter accepts any value,
    // including null.
    @XmlElement(name = "Sequence", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger sequence;
    // Same positiveInteger bound as Sequence, applied by the schema on read and not by the setter.
    @XmlElement(name = "RefSequence", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger refSequence;
    // The token is mapped by JAXB to a PlotColour constant through its XmlEnumValue.
    @XmlElement(name = "PlotColour")
    @XmlSchemaType(name = "token")
    protected PlotColour plotColour;
    // A Boolean rather than a boolean, so an absent element (null) can be told apart from an
    // explicit false through isSetIsUseable.
    @XmlElement(name = "IsUseable")
    protected Boolean isUseable;
    // An optional nested object. The getter returns the stored instance, so changes made through
    // it alter this field.
    @XmlElement(name = "Fit")
    protected Fit fit;

    /**
     * Gets the value of the identifier property.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     */
    public void setIdentifier(String value) {
        this.identifier = value;
    }

    /**
     * Returns whether the identifier property is set.
     */
    public boolean isSetIdentifier() {
        // Null means the element was absent when read or was never set in code. The same holds for
        // every isSet method below.
        return (this.identifier != null);
    }

    /**
     * Gets the value of the sequence property.
     */
    public BigInteger getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     */
    public void setSequence(BigInteger value) {
        this.sequence = value;
    }

    /**
     * Returns whether the sequence property is set.
     */
    public boolean isSetSequence() {
        return (this.sequence != null);
    }

    /**
     * Gets the value of the refSequence property.
     */
    public BigInteger getRefSequence() {
        return refSequence;
    }

    /**
     * Sets the value of the refSequence property.
     */
    public void setRefSequence(BigInteger value) {
        this.refSequence = value;
    }

    /**
     * Returns whether the refSequence property is set.
     */
    public boolean isSetRefSequence() {
        return (this.refSequence != null);
    }

    /**
     * Gets the value of the plotColour property.
     */
    public PlotColour getPlotColour() {
        return plotColour;
    }

    /**
     * Sets the value of the plotColour property.
     */
    public void setPlotColour(PlotColour value) {
        this.plotColour = value;
    }

    /**
     * Returns whether the plotColour property is set.
     */
    public boolean isSetPlotColour() {
        return (this.plotColour != null);
    }

    /**
     * Gets the value of the isUseable property; an absent element reads as false.
     */
    public boolean isIsUseable() {
        // Unboxing a null Boolean would throw NullPointerException, hence the explicit check
        // before returning.
        if (isUseable == null) {
            return false;
        }
        return isUseable;
    }

    /**
     * Sets the value of the isUseable property.
     */
    public void setIsUseable(Boolean value) {
        // Passing null clears the element, so it is omitted when marshalled.
        this.isUseable = value;
    }

    /**
     * Returns whether the isUseable property is set.
     */
    public boolean isSetIsUseable() {
        return (this.isUseable != null);
    }

    /**
     * Gets the value of the fit property.
     */
    public Fit getFit() {
        return fit;
    }

    /**
     * Sets the value of the fit property.
     */
    public void setFit(Fit value) {
        this.fit = value;
    }

    /**
     * Returns whether the fit property is set.
     */
    public boolean isSetFit() {
        return (this.fit != null);
    }
}
