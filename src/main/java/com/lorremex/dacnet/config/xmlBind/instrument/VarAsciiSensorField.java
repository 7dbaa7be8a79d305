/*
 * Describes one field of a variable ASCII sensor group: its identifier and sequence, how it is
 * plotted, an optional delimiter, a usability flag and a fit. Every element is held in a nullable
 * field whose isSet check tests for null. The exception is isIsUseable, which turns null into
 * false.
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
 * One field of a variable ASCII sensor group. A Delimiter overrides the frame's field delimiter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "varAsciiSensorField", propOrder = {"identifier", "sequence", "plotColour", "plotInverted", "delimiter", "isUseable", "fit"})
public class VarAsciiSensorField implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Required token; CollapsedStringAdapter trims and collapses whitespace on unmarshal, so the
    // identifier compares equal however it was spaced in the file.
    @XmlElement(name = "Identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String identifier;
    // The positiveInteger schema type records that zero and negatives are out of range, but the
    // setter accepts any BigInteger, so only schema validation enforces the range.
    @XmlElement(name = "Sequence", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger sequence;
    // Unmarshals through PlotColour's XmlEnumValue texts, so the element must read exactly "Red",
    // "Gray" and so on.
    @XmlElement(name = "PlotColour")
    @XmlSchemaType(name = "token")
    protected PlotColour plotColour;
    // Boxed so that an absent element reads as null; isPlotInverted returns it raw, so check
    // isSetPlotInverted before unboxing.
    @XmlElement(name = "PlotInverted")
    protected Boolean plotInverted;
    // Deliberately has no CollapsedStringAdapter: a whitespace delimiter such as a single space or
    // a tab survives unmarshalling, where collapsing would turn " " into an empty string.
    @XmlElement(name = "Delimiter")
    protected String delimiter;
    // Stored boxed so that isSetIsUseable can still tell an absent element from an explicit false.
    @XmlElement(name = "IsUseable")
    protected Boolean isUseable;
    // Optional; null when the Fit element is absent, and isSetFit reports that.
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
     * Gets the value of the plotInverted property.
     */
    public Boolean isPlotInverted() {
        return plotInverted;
    }

    /**
     * Sets the value of the plotInverted property.
     */
    public void setPlotInverted(Boolean value) {
        this.plotInverted = value;
    }

    /**
     * Returns whether the plotInverted property is set.
     */
    public boolean isSetPlotInverted() {
        return (this.plotInverted != null);
    }

    /**
     * Gets the value of the delimiter property.
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Sets the value of the delimiter property.
     */
    public void setDelimiter(String value) {
        this.delimiter = value;
    }

    /**
     * Returns whether the delimiter property is set.
     */
    public boolean isSetDelimiter() {
        return (this.delimiter != null);
    }

    /**
     * Gets the value of the isUseable property; an absent element reads as false.
     */
    public boolean isIsUseable() {
        // Converting null to false lets the getter return a primitive without risking an unboxing
        // NullPointerException; use isSetIsUseable to tell an absent element from an explicit
        // false.
        if (isUseable == null) {
            return false;
        }
        return isUseable;
    }

    /**
     * Sets the value of the isUseable property.
     */
    public void setIsUseable(Boolean value) {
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
