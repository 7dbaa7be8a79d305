package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Serial line settings. All four elements are required and are written in the order BaudRate,
 * Parity, DataBits, StopBits.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "serialDeviceSettings", propOrder = {"baudRate", "parity", "dataBits", "stopBits"})
public class SerialDeviceSettings implements Serializable {

    private final static long serialVersionUID = 12343L;
    // BigInteger holds any schema positiveInteger without overflow. Converting with intValue keeps
    // only the low 32 bits, so range-check values above Integer.MAX_VALUE first.
    @XmlElement(name = "BaudRate", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger baudRate;
    // Parity is an enum bound from a token, and a token matching no constant unmarshals as null.
    @XmlElement(name = "Parity", required = true)
    @XmlSchemaType(name = "token")
    protected Parity parity;
    // The binding does not check the positiveInteger range, so zero or a negative value passed to
    // the setter is marshalled as-is.
    @XmlElement(name = "DataBits", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger dataBits;
    // No schema type is declared here, so the binding does not exclude zero or negative values.
    @XmlElement(name = "StopBits", required = true)
    protected BigInteger stopBits;

    /**
     * Gets the value of the baudRate property.
     *
     * @return
     * possible object is
     * {@link BigInteger }
     *
     */
    public BigInteger getBaudRate() {
        return baudRate;
    }

    /**
     * Sets the value of the baudRate property.
     *
     * @param value
     * allowed object is
     * {@link BigInteger }
     *
     */
    public void setBaudRate(BigInteger value) {
        this.baudRate = value;
    }

    /**
     * Gets the value of the parity property.
     *
     * @return
     * possible object is
     * {@link Parity }
     *
     */
    public Parity getParity() {
        return parity;
    }

    /**
     * Sets the value of the parity property.
     *
     * @param value
     * allowed object is
     * {@link Parity }
     *
     */
    public void setParity(Parity value) {
        this.parity = value;
    }

    /**
     * Gets the value of the dataBits property.
     *
     * @return
     * possible object is
     * {@link BigInteger }
     *
     */
    public BigInteger getDataBits() {
        return dataBits;
    }

    /**
     * Sets the value of the dataBits property.
     *
     * @param value
     * allowed object is
     * {@link BigInteger }
     *
     */
    public void setDataBits(BigInteger value) {
        this.dataBits = value;
    }

    /**
     * Gets the value of the stopBits property.
     *
     * @return
     * possible object is
     * {@link BigInteger }
     *
     */
    public BigInteger getStopBits() {
        return stopBits;
    }

    /**
     * Sets the value of the stopBits property.
     *
     * @param value
     * allowed object is
     * {@link BigInteger }
     *
     */
    public void setStopBits(BigInteger value) {
        this.stopBits = value;
    }

    /**
     * Returns whether the baudRate property is set.
     *
     */
    public boolean isSetBaudRate() {
        // Null when BaudRate was absent from the input, since required is only checked under
        // schema validation.
        return (this.baudRate != null);
    }

    /**
     * Returns whether the parity property is set.
     *
     */
    public boolean isSetParity() {
        return (this.parity != null);
    }

    /**
     * Returns whether the dataBits property is set.
     *
     */
    public boolean isSetDataBits() {
        return (this.dataBits != null);
    }

    /**
     * Returns whether the stopBits property is set.
     *
     */
    public boolean isSetStopBits() {
        return (this.stopBits != null);
    }

}
