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
 * Refers to a single sensor and an instrument by ID. Both elements are required and are written
 * with SensorID first, then InstrumentID.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sensorOffset", propOrder = {"sensorID", "instrumentID"})
public class SensorOffset implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Collapsed on unmarshal, so an ID read from a file holds no leading, trailing or doubled
    // spaces. A value passed to the setter is stored as given.
    @XmlElement(name = "SensorID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String sensorID;
    // Same token handling as SensorID.
    @XmlElement(name = "InstrumentID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String instrumentID;

    /**
     * Gets the value of the sensorID property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getSensorID() {
        return sensorID;
    }

    /**
     * Sets the value of the sensorID property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setSensorID(String value) {
        this.sensorID = value;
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
     * Returns whether the sensorID property is set.
     *
     */
    public boolean isSetSensorID() {
        // Tests only for null. An empty string still counts as set.
        return (this.sensorID != null);
    }

    /**
     * Returns whether the instrumentID property is set.
     *
     */
    public boolean isSetInstrumentID() {
        return (this.instrumentID != null);
    }

}
