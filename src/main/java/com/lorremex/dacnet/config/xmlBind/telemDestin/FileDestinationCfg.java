package com.lorremex.dacnet.config.xmlBind.telemDestin;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for fileDestination complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="fileDestination">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Identifier" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="BaseName" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="AppendMode" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="RelativePath" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="AbsolutePath" type="{http://www.w3.org/2001/XMLSchema}token" minOccurs="0"/>
 *         &lt;element name="TimeStampedTelemetry" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * <p>This class is a JAXB-compliant Java class type which binds the xmlschema to Java class
 * elements using translation xml annotations.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fileDestination", propOrder = {
    "identifier",
    "baseName",
    "appendMode",
    "relativePath",
    "absolutePath",
    "timeStampedTelemetry"
})
public class FileDestinationCfg implements Serializable{

    // Every config class here uses this same value. Changing it makes instances serialized before
    // the change fail to deserialize.
    private static final long serialVersionUID = 12343L;
    
        // Fields must stay in propOrder, because that order fixes the element sequence in written
        // XML. With FIELD access, JAXB reads and writes the fields directly, so the setters are
        // bypassed on unmarshal.
        @XmlElement(name = "Identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String identifier;
    @XmlElement(name = "BaseName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String baseName;
    // This is a primitive, so an absent element reads as false and cannot be told apart from an
    // explicit false.
    @XmlElement(name = "AppendMode")
    protected boolean appendMode;
    // Both path elements are optional, and nothing here chooses between them. Either, both or
    // neither may be set, so callers must decide which one wins.
    @XmlElement(name = "RelativePath")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String relativePath;
    @XmlElement(name = "AbsolutePath")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String absolutePath;
    @XmlElement(name = "TimeStampedTelemetry")
    protected boolean timeStampedTelemetry;

    /**
     * Gets the value of the identifier property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentifier(String value) {
        this.identifier = value;
    }

    /**
     * Returns true if identifier property is set.
     *
     */
    public boolean isSetIdentifier() {
        // Null means absent, and that includes after setIdentifier(null).
        return (this.identifier!= null);
    }

    /**
     * Gets the value of the baseName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBaseName() {
        return baseName;
    }

    /**
     * Sets the value of the baseName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBaseName(String value) {
        this.baseName = value;
    }

    /**
     * Returns true if baseName property is set.
     *
     */
    public boolean isSetBaseName() {
        return (this.baseName!= null);
    }

    /**
     * Gets the value of the appendMode property.
     * 
     */
    public boolean isAppendMode() {
        return appendMode;
    }

    /**
     * Sets the value of the appendMode property.
     * 
     */
    public void setAppendMode(boolean value) {
        this.appendMode = value;
    }

    /**
     * Always return true for primitives
     */
    public boolean isSetAppendMode() {
        // Always returns true because a primitive cannot record absence. This cannot detect a
        // missing AppendMode element.
        return true;
    }

    /**
     * Gets the value of the relativePath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRelativePath() {
        return relativePath;
    }

    /**
     * Sets the value of the relativePath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRelativePath(String value) {
        this.relativePath = value;
    }

    /**
     * Returns true if relativePath property is set.
     *
     */
    public boolean isSetRelativePath() {
        return (this.relativePath!= null);
    }

    /**
     * Gets the value of the absolutePath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Sets the value of the absolutePath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAbsolutePath(String value) {
        this.absolutePath = value;
    }

    /**
     * Returns true if absolutePath property is set.
     *
     */
    public boolean isSetAbsolutePath() {
        return (this.absolutePath!= null);
    }

    /**
     * Gets the value of the timeStampedTelemetry property.
     * 
     */
    public boolean isTimeStampedTelemetry() {
        return timeStampedTelemetry;
    }

    /**
     * Sets the value of the timeStampedTelemetry property.
     * 
     */
    public void setTimeStampedTelemetry(boolean value) {
        this.timeStampedTelemetry = value;
    }

    /**
     * Always return true for primitives
     */
    public boolean isSetTimeStampedTelemetry() {
        // Always returns true for the same reason as isSetAppendMode. A missing element reads as
        // false.
        return true;
    }
    
}
