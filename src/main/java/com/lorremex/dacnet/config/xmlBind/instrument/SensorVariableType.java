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
 * Adds SensorID to the content of BaseVariableType. The inherited elements are written first, and
 * this element follows them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sensorVariableType", propOrder = {"sensorID"})
public class SensorVariableType
        extends BaseVariableType
        implements Serializable
{

    private final static long serialVersionUID = 12343L;
    // Declared as a token and collapsed on unmarshal, so surrounding and doubled spaces are gone
    // from values read from a file.
    @XmlElement(name = "SensorID", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String sensorID;

    /**
     * Gets the value of the sensorID property.
     *
     * @return
     *     possible object is
     *     {@link String }
     *
     */
    public String getSensorID() {
        return sensorID;
    }

    /**
     * Sets the value of the sensorID property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setSensorID(String value) {
        this.sensorID = value;
    }

    /**
     * Returns whether the sensorID property is set.
     *
     */
    public boolean isSetSensorID() {
        // False when SensorID was absent, because the required flag is not enforced without schema
        // validation.
        return (this.sensorID != null);
    }

}
