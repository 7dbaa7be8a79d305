package com.lorremex.dacnet.config.xmlBind.telemSource;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for udpSource complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="udpSource">
 *   &lt;complexContent>
 *     &lt;extension base="tcpSource">
 *       &lt;sequence>
 *         &lt;element name="CommandPort" type="{http://www.w3.org/2001/XMLSchema}positiveInteger"/>
 *       &lt;/sequence>
 *     &lt;/extension>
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
@XmlType(name = "udpSource", propOrder = {
    "commandPort"
})
public class UDPSourceCfg extends TCPSourceCfg implements Serializable
{

    private static final long serialVersionUID = 12343L;
    
        // Only commandPort is listed, because the inherited Host and Port are written first. The
        // element order is Host, Port, CommandPort.
        @XmlElement(name = "CommandPort", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger commandPort;

    /**
     * Gets the value of the commandPort property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getCommandPort() {
        return commandPort;
    }

    /**
     * Sets the value of the commandPort property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setCommandPort(BigInteger value) {
        this.commandPort = value;
    }

    /**
     * Returns true if commandPort property is set.
     *
     */
    public boolean isSetCommandPort() {
        return (this.commandPort!= null);
    }

}
