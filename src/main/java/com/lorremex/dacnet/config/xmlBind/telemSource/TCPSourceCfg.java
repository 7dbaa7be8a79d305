package com.lorremex.dacnet.config.xmlBind.telemSource;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tcpSource complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tcpSource">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Host" type="{http://www.w3.org/2001/XMLSchema}token"/>
 *         &lt;element name="Port" type="{http://www.w3.org/2001/XMLSchema}positiveInteger"/>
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
@XmlType(name = "tcpSource", propOrder = {
    "host",
    "port"
})
@XmlSeeAlso({
    // This lets a JAXB context built from TCPSourceCfg also bind the subclass UDPSourceCfg.
    UDPSourceCfg.class
})
public class TCPSourceCfg implements Serializable
{

    // UDPSourceCfg declares the same value for its own class.
    private static final long serialVersionUID = 12343L;
    
        // Unmarshal trims the host and collapses its whitespace. FIELD access bypasses setHost.
        @XmlElement(name = "Host", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String host;
    // The schema requires 1 or more, but nothing here checks it. setPort accepts zero, negative
    // values or null.
    @XmlElement(name = "Port", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger port;

    /**
     * Gets the value of the host property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the value of the host property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHost(String value) {
        this.host = value;
    }

    /**
     * Returns true if host property is set.
     *
     */
    public boolean isSetHost() {
        return (this.host!= null);
    }

    /**
     * Gets the value of the port property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setPort(BigInteger value) {
        this.port = value;
    }

    /**
     * Returns true if port property is set.
     *
     */
    public boolean isSetPort() {
        // Null means absent, including when the Port element was missing from unvalidated input.
        return (this.port!= null);
    }

}
