/*
 * Binds one end of an offset as either a SensorOffset or a SensorGroupOffset element, each kept in
 * its own field. Callers test isSetSensorOffset and isSetSensorGroupOffset to find which form was
 * given. Both are optional and independent, so one, both or neither may be set. When marshalled,
 * SensorOffset is written before SensorGroupOffset.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * One end of a vertical offset: a sensor or a sensor group of an instrument.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "endPoint", propOrder = {"sensorOffset", "sensorGroupOffset"})
public class EndPoint implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Neither element is required, so an EndPoint read from an empty element has both fields null.
    @XmlElement(name = "SensorOffset")
    protected SensorOffset sensorOffset;
    @XmlElement(name = "SensorGroupOffset")
    protected SensorGroupOffset sensorGroupOffset;

    /**
     * Gets the value of the sensorOffset property.
     */
    public SensorOffset getSensorOffset() {
        return sensorOffset;
    }

    /**
     * Sets the value of the sensorOffset property.
     */
    public void setSensorOffset(SensorOffset value) {
        this.sensorOffset = value;
    }

    /**
     * Returns whether the sensorOffset property is set.
     */
    public boolean isSetSensorOffset() {
        return (this.sensorOffset != null);
    }

    /**
     * Gets the value of the sensorGroupOffset property.
     */
    public SensorGroupOffset getSensorGroupOffset() {
        return sensorGroupOffset;
    }

    /**
     * Sets the value of the sensorGroupOffset property.
     */
    public void setSensorGroupOffset(SensorGroupOffset value) {
        this.sensorGroupOffset = value;
    }

    /**
     * Returns whether the sensorGroupOffset property is set.
     */
    public boolean isSetSensorGroupOffset() {
        return (this.sensorGroupOffset != null);
    }
}
