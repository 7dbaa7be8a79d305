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
 * propOrder fixes the output element order: Identifier, Sequence, PlotColour, Delimiter, TimeFit.
 * The optional elements are skipped when null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "varAsciiDateTimeField", propOrder = {"identifier", "sequence", "plotColour", "delimiter", "timeFit"})
public class VarAsciiDateTimeField implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Collapsed on unmarshal like other token IDs, so values read from a file contain no
    // surrounding or doubled spaces.
    @XmlElement(name = "Identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String identifier;
    // positiveInteger means 1 or more, but the binding does not check the range, so 0 or a
    // negative value set through the setter is written unchanged.
    @XmlElement(name = "Sequence", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger sequence;
    // Optional. Null means the PlotColour element is absent. A token matching no PlotColour
    // constant also unmarshals as null, so null alone does not tell the two cases apart.
    @XmlElement(name = "PlotColour")
    @XmlSchemaType(name = "token")
    protected PlotColour plotColour;
    // No adapter here, so whitespace is kept as read, including a delimiter made only of spaces or
    // a tab.
    @XmlElement(name = "Delimiter")
    protected String delimiter;
    // Required by the schema, but null after unmarshalling if the TimeFit element is absent and no
    // Schema is validating.
    @XmlElement(name = "TimeFit", required = true)
    protected TimeFit timeFit;

    /**
     * Gets the value of the identifier property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setIdentifier(String value) {
        this.identifier = value;
    }

    /**
     * Gets the value of the sequence property.
     *
     * @return
     * possible object is
     * {@link BigInteger }
     *
     */
    public BigInteger getSequence() {
        return sequence;
    }

    /**
     * Sets the value of the sequence property.
     *
     * @param value
     * allowed object is
     * {@link BigInteger }
     *
     */
    public void setSequence(BigInteger value) {
        this.sequence = value;
    }

    /**
     * Gets the value of the plotColour property.
     *
     * @return
     * possible object is
     * {@link PlotColour }
     *
     */
    public PlotColour getPlotColour() {
        return plotColour;
    }

    /**
     * Sets the value of the plotColour property.
     *
     * @param value
     * allowed object is
     * {@link PlotColour }
     *
     */
    public void setPlotColour(PlotColour value) {
        this.plotColour = value;
    }

    /**
     * Gets the value of the delimiter property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Sets the value of the delimiter property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setDelimiter(String value) {
        this.delimiter = value;
    }

    /**
     * Gets the value of the timeFit property.
     *
     * @return
     * possible object is
     * {@link TimeFit }
     *
     */
    public TimeFit getTimeFit() {
        return timeFit;
    }

    /**
     * Sets the value of the timeFit property.
     *
     * @param value
     * allowed object is
     * {@link TimeFit }
     *
     */
    public void setTimeFit(TimeFit value) {
        this.timeFit = value;
    }

    /**
     * Returns whether the identifier property is set.
     *
     */
    public boolean isSetIdentifier() {
        return (this.identifier != null);
    }

    /**
     * Returns whether the sequence property is set.
     *
     */
    public boolean isSetSequence() {
        // Null when Sequence was absent or empty in the input.
        return (this.sequence != null);
    }

    /**
     * Returns whether the plotColour property is set.
     *
     */
    public boolean isSetPlotColour() {
        return (this.plotColour != null);
    }

    /**
     * Returns whether the delimiter property is set.
     *
     */
    public boolean isSetDelimiter() {
        // Tests only for null, so a present but empty Delimiter element counts as set with the
        // value "".
        return (this.delimiter != null);
    }

    /**
     * Returns whether the timeFit property is set.
     *
     */
    public boolean isSetTimeFit() {
        return (this.timeFit != null);
    }

}
