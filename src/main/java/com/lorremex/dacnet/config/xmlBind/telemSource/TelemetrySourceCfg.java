package com.lorremex.dacnet.config.xmlBind.telemSource;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for telemetrySource complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="telemetrySource">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Identifier" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="SerialSource" type="serialSource" minOccurs="0"/>
 *         &lt;element name="TCPSource" type="tcpSource" minOccurs="0"/>
 *         &lt;element name="UDPSource" type="udpSource" minOccurs="0"/>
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
@XmlType(name = "telemetrySource", propOrder = {
    "identifier",
    "serialSource",
    "tcpSource",
    "udpSource"
})
public class TelemetrySourceCfg implements Serializable
{

    // This is the same value used across the config classes. Changing it breaks deserializing
    // stored instances.
    private static final long serialVersionUID = 12343L;
    
        // propOrder names these fields, not the getters. Renaming a field requires updating
        // propOrder as well.
        @XmlElement(name = "Identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String identifier;
    // All three source elements are optional, and nothing here requires exactly one. Callers must
    // handle none or several being set.
    @XmlElement(name = "SerialSource")
    protected SerialSourceCfg serialSource;
    // This field is typed TCPSourceCfg, so it can also hold a UDPSourceCfg, which extends it. Any
    // instanceof test must check UDPSourceCfg first.
    @XmlElement(name = "TCPSource")
    protected TCPSourceCfg tcpSource;
    @XmlElement(name = "UDPSource")
    protected UDPSourceCfg udpSource;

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
        return (this.identifier!= null);
    }

    /**
     * Gets the value of the serialSource property.
     * 
     * @return
     *     possible object is
     *     {@link SerialSourceCfg }
     *     
     */
    public SerialSourceCfg getSerialSource() {
        return serialSource;
    }

    /**
     * Sets the value of the serialSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link SerialSourceCfg }
     *     
     */
    public void setSerialSource(SerialSourceCfg value) {
        this.serialSource = value;
    }

    /**
     * Returns true if serialSource property is set.
     *
     */
    public boolean isSetSerialSource() {
        // Null means absent. The isSet checks for the three sources are independent and may all be
        // true at once.
        return (this.serialSource!= null);
    }

    /**
     * Gets the value of the tcpSource property.
     * 
     * @return
     *     possible object is
     *     {@link TCPSourceCfg }
     *     
     */
    public TCPSourceCfg getTCPSource() {
        return tcpSource;
    }

    /**
     * Sets the value of the tcpSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link TCPSourceCfg }
     *     
     */
    public void setTCPSource(TCPSourceCfg value) {
        this.tcpSource = value;
    }

    /**
     * Returns true if tcpSource property is set.
     *
     */
    public boolean isSetTCPSource() {
        return (this.tcpSource!= null);
    }

    /**
     * Gets the value of the udpSource property.
     * 
     * @return
     *     possible object is
     *     {@link UDPSourceCfg }
     *     
     */
    public UDPSourceCfg getUDPSource() {
        return udpSource;
    }

    /**
     * Sets the value of the udpSource property.
     * 
     * @param value
     *     allowed object is
     *     {@link UDPSourceCfg }
     *     
     */
    public void setUDPSource(UDPSourceCfg value) {
        this.udpSource = value;
    }

    /**
     * Returns true if udpSource property is set.
     *
     */
    public boolean isSetUDPSource() {
        return (this.udpSource!= null);
    }

}
