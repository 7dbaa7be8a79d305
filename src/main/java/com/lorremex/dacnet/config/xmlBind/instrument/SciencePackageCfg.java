package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * With field access, JAXB reads and writes the fields directly, so getters and setters are not run
 * while marshalling or unmarshalling. propOrder fixes the child element order on output and must
 * name every element field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sciencePackage", propOrder = {"operator", "applicationName", "applicationVersion", "voltage", "current",
    "currentMaximum", "verticalOffset", "serialDeviceSettings", "instrument", "include"})
public class SciencePackageCfg implements Serializable {

    // Changing this value makes previously serialized instances fail to deserialize with
    // InvalidClassException.
    private static final long serialVersionUID = 12343L;

    @XmlElement(name = "Operator")
    protected String operator;
    @XmlElement(name = "ApplicationName")
    protected String applicationName;
    @XmlElement(name = "ApplicationVersion")
    protected String applicationVersion;
    // The schema requires this element, but JAXB does not reject a document that lacks it unless a
    // Schema is set for validation. In that case the field stays null.
    @XmlElement(name = "Voltage", required = true)
    protected BigDecimal voltage;
    @XmlElement(name = "Current", required = true)
    protected BigDecimal current;
    @XmlElement(name = "CurrentMaximum", required = true)
    protected BigDecimal currentMaximum;
    // The lists stay null until first accessed or filled by unmarshalling, and a null or empty
    // list marshals as no elements.
    @XmlElement(name = "VerticalOffset")
    protected List<VerticalOffsetCfg> verticalOffset;
    @XmlElement(name = "SerialDeviceSettings")
    protected SerialDeviceSettings serialDeviceSettings;
    @XmlElement(name = "Instrument")
    protected List<InstrumentCfg> instrument;
    // No name is given, so the element name defaults to the field name "include" in the XInclude
    // namespace.
    @XmlElement(namespace = "http://www.w3.org/2001/XInclude")
    protected List<IncludeType> include;
    // Binds xml:base, which XInclude processing can add to included content to record its source
    // URI.
    @XmlAttribute(name = "base", namespace = "http://www.w3.org/XML/1998/namespace")
    @XmlSchemaType(name = "anyURI")
    protected String base;
    // CollapsedStringAdapter trims the ends and folds inner whitespace runs to one space on
    // unmarshal, so " ab   c " reads as "ab c".
    @XmlAttribute(name = "identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String identifier;
    @XmlAttribute(name = "type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String type;
    @XmlAttribute(name = "description")
    protected String description;
    @XmlAttribute(name = "version", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String version;
    // Bound as xs:date, so only the date part and any timezone are written on output.
    @XmlAttribute(name = "date", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar date;

    /**
     * Gets the value of the operator property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getOperator() {
        return operator;
    }

    /**
     * Sets the value of the operator property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setOperator(String value) {
        this.operator = value;
    }

    /**
     * Gets the value of the applicationName property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Sets the value of the applicationName property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setApplicationName(String value) {
        this.applicationName = value;
    }

    /**
     * Gets the value of the applicationVersion property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * Sets the value of the applicationVersion property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setApplicationVersion(String value) {
        this.applicationVersion = value;
    }

    /**
     * Gets the value of the voltage property.
     *
     * @return
     * possible object is
     * {@link BigDecimal }
     *
     */
    public BigDecimal getVoltage() {
        return voltage;
    }

    /**
     * Sets the value of the voltage property.
     *
     * @param value
     * allowed object is
     * {@link BigDecimal }
     *
     */
    public void setVoltage(BigDecimal value) {
        this.voltage = value;
    }

    /**
     * Gets the value of the current property.
     *
     * @return
     * possible object is
     * {@link BigDecimal }
     *
     */
    public BigDecimal getCurrent() {
        return current;
    }

    /**
     * Sets the value of the current property.
     *
     * @param value
     * allowed object is
     * {@link BigDecimal }
     *
     */
    public void setCurrent(BigDecimal value) {
        this.current = value;
    }

    /**
     * Gets the value of the currentMaximum property.
     *
     * @return
     * possible object is
     * {@link BigDecimal }
     *
     */
    public BigDecimal getCurrentMaximum() {
        return currentMaximum;
    }

    /**
     * Sets the value of the currentMaximum property.
     *
     * @param value
     * allowed object is
     * {@link BigDecimal }
     *
     */
    public void setCurrentMaximum(BigDecimal value) {
        this.currentMaximum = value;
    }

    /**
     * Gets the value of the verticalOffset property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the verticalOffset property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVerticalOffset().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link VerticalOffsetCfg }
     *
     *
     */
    public List<VerticalOffsetCfg> getVerticalOffset() {
        // Lazy creation means this getter never returns null. Calling it on an object with no
        // entries allocates an empty list, which isSetVerticalOffset still reports as unset.
        if (verticalOffset == null) {
            verticalOffset = new ArrayList<VerticalOffsetCfg>();
        }
        return this.verticalOffset;
    }

    /**
     * Gets the value of the serialDeviceSettings property.
     *
     * @return
     * possible object is
     * {@link SerialDeviceSettings }
     *
     */
    public SerialDeviceSettings getSerialDeviceSettings() {
        return serialDeviceSettings;
    }

    /**
     * Sets the value of the serialDeviceSettings property.
     *
     * @param value
     * allowed object is
     * {@link SerialDeviceSettings }
     *
     */
    public void setSerialDeviceSettings(SerialDeviceSettings value) {
        this.serialDeviceSettings = value;
    }

    /**
     * Gets the value of the instrument property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the instrument property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInstrument().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link InstrumentCfg }
     *
     *
     */
    public List<InstrumentCfg> getInstrument() {
        // Same lazy rule as getVerticalOffset: the returned list is live, and adding to it changes
        // what is marshalled.
        if (instrument == null) {
            instrument = new ArrayList<InstrumentCfg>();
        }
        return this.instrument;
    }

    /**
     * Gets the value of the include property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the include property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getInclude().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IncludeType }
     *
     *
     */
    public List<IncludeType> getInclude() {
        // Same lazy rule: entries added here are written as XInclude include elements after the
        // Instrument elements, following propOrder.
        if (include == null) {
            include = new ArrayList<IncludeType>();
        }
        return this.include;
    }

    /**
     * Gets the value of the base property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getBase() {
        return base;
    }

    /**
     * Sets the value of the base property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setBase(String value) {
        this.base = value;
    }

    /**
     * Gets the value of the identifier property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setIdentifier(String value) {
        this.identifier = value;
    }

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
     * Gets the value of the description property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the version property.
     *
     * @return
     * possible object is
     * {@link String }
     *
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     *
     * @param value
     * allowed object is
     * {@link String }
     *
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the date property.
     *
     * @return
     * possible object is
     * {@link XMLGregorianCalendar }
     *
     */
    public XMLGregorianCalendar getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     *
     * @param value
     * allowed object is
     * {@link XMLGregorianCalendar }
     *
     */
    public void setDate(XMLGregorianCalendar value) {
        this.date = value;
    }

    /**
     * Checks whether the verticalOffset list is present and not empty.
     *
     * @return true if the verticalOffset property has been set
     */
    public boolean isSetVerticalOffset() {
        // An empty list counts as unset, so an emptied list and a null one look the same here.
        return ((this.verticalOffset != null) && (!this.verticalOffset.isEmpty()));
    }

    /**
     * Unsets the verticalOffset property.
     *
     * @see SciencePackageCfg#getVerticalOffset
     */
    public void unsetVerticalOffset() {
        // After this call, the next getVerticalOffset creates a new list. A list obtained earlier
        // no longer affects this object.
        this.verticalOffset = null;
    }

    /**
     * Checks whether the instrument list is present and not empty.
     *
     * @return true if the instrument property has been set
     */
    public boolean isSetInstrument() {
        return ((this.instrument != null) && (!this.instrument.isEmpty()));
    }

    /**
     * Unsets the instrument property.
     *
     * @see SciencePackageCfg#getInstrument
     */
    public void unsetInstrument() {
        // Same as unsetVerticalOffset: previously returned instrument lists become detached.
        this.instrument = null;
    }

    /**
     * Checks whether the include list is present and not empty.
     *
     * @return true if the include property has been set
     */
    public boolean isSetInclude() {
        return ((this.include != null) && (!this.include.isEmpty()));
    }

    /**
     * Unsets the include property.
     *
     * @see SciencePackageCfg#getInclude
     */
    public void unsetInclude() {
        // Same as unsetVerticalOffset: previously returned include lists become detached.
        this.include = null;
    }

    /**
     * Returns whether the base property is set.
     *
     */
    public boolean isSetBase() {
        // For single values, set means non-null only, so an empty string still counts as set.
        return (this.base != null);
    }

    /**
     * Returns whether the identifier property is set.
     *
     */
    public boolean isSetIdentifier() {
        return (this.identifier != null);
    }

    /**
     * Returns whether the type property is set.
     *
     */
    public boolean isSetType() {
        return (this.type != null);
    }

    /**
     * Returns whether the description property is set.
     *
     */
    public boolean isSetDescription() {
        return (this.description != null);
    }

    /**
     * Returns whether the version property is set.
     *
     */
    public boolean isSetVersion() {
        return (this.version != null);
    }

    /**
     * Returns whether the date property is set.
     *
     */
    public boolean isSetDate() {
        return (this.date != null);
    }

    /**
     * Returns whether the operator property is set.
     *
     */
    public boolean isSetOperator() {
        return (this.operator != null);
    }

    /**
     * Returns whether the applicationName property is set.
     *
     */
    public boolean isSetApplicationName() {
        return (this.applicationName != null);
    }

    /**
     * Returns whether the applicationVersion property is set.
     *
     */
    public boolean isSetApplicationVersion() {
        return (this.applicationVersion != null);
    }

    /**
     * Returns whether the voltage property is set.
     *
     */
    public boolean isSetVoltage() {
        // Voltage, current and currentMaximum are required by the schema, yet they can be null
        // after unmarshalling without validation, so check before use.
        return (this.voltage != null);
    }

    /**
     * Returns whether the current property is set.
     *
     */
    public boolean isSetCurrent() {
        return (this.current != null);
    }

    /**
     * Returns whether the currentMaximum property is set.
     *
     */
    public boolean isSetCurrentMaximum() {
        return (this.currentMaximum != null);
    }

    /**
     * Returns whether the serialDeviceSettings property is set.
     *
     */
    public boolean isSetSerialDeviceSettings() {
        return (this.serialDeviceSettings != null);
    }
}
