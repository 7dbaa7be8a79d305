package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Refers to a sensor group and an instrument by ID. Both elements are required and are written
 * with SensorGroupID first, then InstrumentID, as propOrder sets.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sensorGroupOffset", propOrder = {"sensorGroupID", "instrumentID"})
public class SensorGroupOffset implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Collapsed on unmarshal, so " A1 " from a file reads as "A1". A value passed to the setter is
    // stored exactly as given.
    @XmlElement(name = "SensorGroupID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String sensorGroupID;
    // Same token handling as SensorGroupID. Lookups that compare against file-read IDs should use
    // the collapsed form.
    @XmlElement(name = "InstrumentID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String instrumentID;

    /**
     * Gets the value of the sensorGroupID property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getSensorGroupID() {
        return sensorGroupID;
    }

    /**
     * Sets the value of the sensorGroupID property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setSensorGroupID(String value) {
        this.sensorGroupID = value;
    }

    /**
     * Gets the value of the instrumentID property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getInstrumentID() {
        return instrumentID;
    }

    /**
     * Sets the value of the instrumentID property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setInstrumentID(String value) {
        this.instrumentID = value;
    }

    /**
     * Returns whether the sensorGroupID property is set.
     *
     */
    public boolean isSetSensorGroupID() {
        // Tests only for null. A missing element leaves null, because required is not enforced
        // without a validating Schema.
        return (this.sensorGroupID != null);
    }

    /**
     * Returns whether the instrumentID property is set.
     *
     */
    public boolean isSetInstrumentID() {
        return (this.instrumentID != null);
    }

}
