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
 * <p>Java class for serialSource complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="serialSource">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Port" type="{http://www.w3.org/2001/XMLSchema}token"/>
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
@XmlType(name = "serialSource", propOrder = {
    "port"
})
public class SerialSourceCfg implements Serializable{

    // This is the same value used across the config classes. Changing it breaks deserializing
    // stored instances.
    private static final long serialVersionUID = 12343L;
    
        // Port here is a whitespace-collapsed token string, unlike the BigInteger ports of the TCP
        // and UDP types. Callers must not expect a number.
        @XmlElement(name = "Port", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String port;

    /**
     * Gets the value of the port property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPort(String value) {
        this.port = value;
    }

    /**
     * Returns true if port property is set.
     *
     */
    public boolean isSetPort() {
        // Null means absent. If the input is not schema-validated, a missing Port leaves this
        // false.
        return (this.port!= null);
    }
    
}
