/*
 * Forms the root of the frame bindings. It holds the elements every frame starts with (identifier,
 * type, description, frame rate, header, spectrum type and binary time stamp), and JAXB writes
 * them before any subclass element. Being abstract, it is never instantiated by JAXB directly,
 * while BaseFixedFrame and then BaseAsciiFrame add their elements after these. Identifier, Type,
 * FrameRate and Header are required by the schema, and the rest stay null when absent.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * The elements every frame starts with. Abstract: a document holds only the three concrete frames.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseFrame", propOrder = {"identifier", "type", "description", "frameRate", "header", "spectrumType", "binaryTimeStamp"})
public abstract class BaseFrame implements Serializable {

    // Java serialisation compares this value, so changing it stops previously serialised frames
    // from being read back.
    private final static long serialVersionUID = 12343L;
    // Collapsed on read, so identifiers can be compared without trimming or normalising spaces
    // first.
    @XmlElement(name = "Identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String identifier;
    // A free token string rather than an enum, so any schema-valid type text is accepted.
    @XmlElement(name = "Type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String type;
    // Optional and not collapsed, so spacing and line breaks are kept.
    @XmlElement(name = "Description")
    protected String description;
    // A BigDecimal keeps the value exactly as written, with its scale. For example, "0.1" stays
    // exactly 0.1 where a double would round.
    @XmlElement(name = "FrameRate", required = true)
    protected BigDecimal frameRate;
    // A required nested object rather than text. The getter returns the live instance.
    @XmlElement(name = "Header", required = true)
    protected HeaderType header;
    // The token is mapped to a SpectrumTypeCfg constant through its XmlEnumValue.
    @XmlElement(name = "SpectrumType")
    @XmlSchemaType(name = "token")
    protected SpectrumTypeCfg spectrumType;
    // An optional binary stamp. BaseFixedFrame adds a separate ASCII stamp alongside it.
    @XmlElement(name = "BinaryTimeStamp")
    protected BinaryTimeStampField binaryTimeStamp;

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
     * Gets the value of the description property.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Returns whether the description property is set.
     */
    public boolean isSetDescription() {
        return (this.description != null);
    }

    /**
     * Gets the value of the frameRate property.
     */
    public BigDecimal getFrameRate() {
        // Returns the stored BigDecimal. It is immutable, so callers cannot alter the frame's rate
        // through it.
        return frameRate;
    }

    /**
     * Sets the value of the frameRate property.
     */
    public void setFrameRate(BigDecimal value) {
        this.frameRate = value;
    }

    /**
     * Returns whether the frameRate property is set.
     */
    public boolean isSetFrameRate() {
        return (this.frameRate != null);
    }

    /**
     * Gets the value of the header property.
     */
    public HeaderType getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     */
    public void setHeader(HeaderType value) {
        this.header = value;
    }

    /**
     * Returns whether the header property is set.
     */
    public boolean isSetHeader() {
        return (this.header != null);
    }

    /**
     * Gets the value of the spectrumType property.
     */
    public SpectrumTypeCfg getSpectrumType() {
        return spectrumType;
    }

    /**
     * Sets the value of the spectrumType property.
     */
    public void setSpectrumType(SpectrumTypeCfg value) {
        this.spectrumType = value;
    }

    /**
     * Returns whether the spectrumType property is set.
     */
    public boolean isSetSpectrumType() {
        return (this.spectrumType != null);
    }

    /**
     * Gets the value of the binaryTimeStamp property.
     */
    public BinaryTimeStampField getBinaryTimeStamp() {
        return binaryTimeStamp;
    }

    /**
     * Sets the value of the binaryTimeStamp property.
     */
    public void setBinaryTimeStamp(BinaryTimeStampField value) {
        this.binaryTimeStamp = value;
    }

    /**
     * Returns whether the binaryTimeStamp property is set.
     */
    public boolean isSetBinaryTimeStamp() {
        return (this.binaryTimeStamp != null);
    }
}
