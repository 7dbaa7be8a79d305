package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Type is a child element and timeZone is an attribute. propOrder lists only elements, so timeZone
 * does not appear in it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "timeFit", propOrder = {"type"})
public class TimeFit implements Serializable {

    private final static long serialVersionUID = 12343L;
    // Collapsed on unmarshal, so " linear " from a file reads as "linear".
    @XmlElement(name = "Type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String type;
    // Required attribute with no adapter, so its text is kept exactly as written, including any
    // whitespace.
    @XmlAttribute(name = "timeZone", required = true)
    protected String timeZone;

    /**
     * Gets the value of the type property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the timeZone property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Sets the value of the timeZone property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setTimeZone(String value) {
        this.timeZone = value;
    }

    /**
     * Returns whether the type property is set.
     *
     */
    public boolean isSetType() {
        return (this.type != null);
    }

    /**
     * Returns whether the timeZone property is set.
     *
     */
    public boolean isSetTimeZone() {
        // Null when the attribute was absent, since required is not enforced without a validating
        // Schema.
        return (this.timeZone != null);
    }

}
