package com.lorremex.dacnet.config.xmlBind.telemDestin;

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
 * <p>Java class for tcpDestination complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tcpDestination">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Identifier" type="{http://www.w3.org/2001/XMLSchema}token"/>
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
@XmlType(name = "tcpDestination", propOrder = {
    "identifier",
    "port"
})
public class TCPDestinationCfg implements Serializable{

    // This is the same value used across the config classes. Changing it breaks deserializing
    // previously stored instances.
    private static final long serialVersionUID = 12343L;
    
        // Unmarshal trims the identifier and collapses its whitespace. With FIELD access, the
        // setters are not called during unmarshal.
        @XmlElement(name = "Identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String identifier;
    // The schema type positiveInteger means 1 or more. Neither setPort nor unmarshal without
    // schema validation checks this, so zero or negative values can be held.
    @XmlElement(name = "Port", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger port;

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
        // There is no range check here. Passing null clears the port, and isSetPort then returns
        // false.
        this.port = value;
    }

    /**
     * Returns true if port property is set.
     *
     */
    public boolean isSetPort() {
        return (this.port!= null);
    }
    
}
