/*
 * Holds one instrument's configuration as JAXB reads it from and writes it to XML, with field
 * access so the annotations on the fields, not the getters, drive the binding. Each single element
 * maps to a nullable field with a getter, a setter and an isSet check that tests only for null, so
 * an absent optional element stays distinguishable from one that is present. Frames of three
 * element kinds share one list typed by their common base, which keeps them in the order they
 * appear in the document. That list is created on the first get, and its isSet check reports false
 * both before it is created and while it is empty.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * One instrument of a package: its identity, deployment values and frame definitions, the frames
 * in document order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "instrument", propOrder = {"identifier", "type", "description", "manufacturer", "model", "serialNumber", "version", "swVersion", "immersed", "deployedDepth", "referencePressure", "powerUpTime", "fixedFrameOrVarAsciiFrameOrVarBinaryFrame"})
public class InstrumentCfg implements Serializable {

    // Fixed number compared by Java serialization; if it changes, instances serialized under the
    // old number fail to deserialize with InvalidClassException.
    private final static long serialVersionUID = 12343L;
    // Marked required, which JAXB uses for schema generation only; unmarshalling without schema
    // validation does not reject a missing element, so this field can still be null.
    // CollapsedStringAdapter trims the ends and collapses inner whitespace runs, so " A  B " reads
    // as "A B".
    @XmlElement(name = "Identifier", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String identifier;
    // Token handled the same way as Identifier: whitespace is collapsed on unmarshal, so a type
    // written across lines compares equal to its one-line form.
    @XmlElement(name = "Type", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String type;
    // Has no adapter, so the description text keeps its whitespace and line breaks exactly as
    // written, unlike the token fields around it.
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "Manufacturer")
    protected String manufacturer;
    @XmlElement(name = "Model")
    protected String model;
    // Required token, collapsed like Identifier, so stray spaces around a serial number do not
    // make two equal numbers differ.
    @XmlElement(name = "SerialNumber", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String serialNumber;
    // Optional token; null when the element is absent, and collapsed like the other tokens when
    // present.
    @XmlElement(name = "Version")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String version;
    @XmlElement(name = "SwVersion")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String swVersion;
    // Boxed so that absence reads as null rather than false; isImmersed returns the raw value, so
    // unboxing it into a boolean without checking isSetImmersed first throws NullPointerException
    // when the element was absent.
    @XmlElement(name = "Immersed")
    protected Boolean immersed;
    // BigDecimal keeps the decimal exactly as written, including its scale, so "12.50" reads back
    // with scale 2 and marshals as 12.50 rather than 12.5.
    @XmlElement(name = "DeployedDepth")
    protected BigDecimal deployedDepth;
    @XmlElement(name = "ReferencePressure")
    protected BigDecimal referencePressure;
    // The nonNegativeInteger schema type records the allowed range, but the setter does not check
    // it, so a negative value is refused only where a schema validates the document.
    @XmlElement(name = "PowerUpTime", required = true)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger powerUpTime;
    // Each element name selects the concrete class created on unmarshal, so a FixedFrame element
    // becomes a FixedFrame item. On marshal, each item's class selects the element name it is
    // written under.
    @XmlElements({
        @XmlElement(name = "FixedFrame", type = FixedFrame.class),
        @XmlElement(name = "VarAsciiFrame", type = VarAsciiFrame.class),
        @XmlElement(name = "VarBinaryFrame", type = VarBinaryFrame.class)
    })
    protected List<BaseFrame> fixedFrameOrVarAsciiFrameOrVarBinaryFrame;

    /**
     * Gets the value of the identifier property.
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Sets the value of the identifier property.
     */
    public void setIdentifier(String value) {
        this.identifier = value;
    }

    /**
     * Returns whether the identifier property is set.
     */
    public boolean isSetIdentifier() {
        // Only null counts as unset; an empty Identifier element reads as an empty string, and
        // that counts as set.
        return (this.identifier != null);
    }

    /**
     * Gets the value of the type property.
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Returns whether the type property is set.
     */
    public boolean isSetType() {
        return (this.type != null);
    }

    /**
     * Gets the value of the description property.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Returns whether the description property is set.
     */
    public boolean isSetDescription() {
        return (this.description != null);
    }

    /**
     * Gets the value of the manufacturer property.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Sets the value of the manufacturer property.
     */
    public void setManufacturer(String value) {
        this.manufacturer = value;
    }

    /**
     * Returns whether the manufacturer property is set.
     */
    public boolean isSetManufacturer() {
        return (this.manufacturer != null);
    }

    /**
     * Gets the value of the model property.
     */
    public String getModel() {
        return model;
    }

    /**
     * Sets the value of the model property.
     */
    public void setModel(String value) {
        this.model = value;
    }

    /**
     * Returns whether the model property is set.
     */
    public boolean isSetModel() {
        return (this.model != null);
    }

    /**
     * Gets the value of the serialNumber property.
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Sets the value of the serialNumber property.
     */
    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    /**
     * Returns whether the serialNumber property is set.
     */
    public boolean isSetSerialNumber() {
        return (this.serialNumber != null);
    }

    /**
     * Gets the value of the version property.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Returns whether the version property is set.
     */
    public boolean isSetVersion() {
        return (this.version != null);
    }

    /**
     * Gets the value of the swVersion property.
     */
    public String getSwVersion() {
        return swVersion;
    }

    /**
     * Sets the value of the swVersion property.
     */
    public void setSwVersion(String value) {
        this.swVersion = value;
    }

    /**
     * Returns whether the swVersion property is set.
     */
    public boolean isSetSwVersion() {
        return (this.swVersion != null);
    }

    /**
     * Gets the value of the immersed property.
     */
    public Boolean isImmersed() {
        return immersed;
    }

    /**
     * Sets the value of the immersed property.
     */
    public void setImmersed(Boolean value) {
        this.immersed = value;
    }

    /**
     * Returns whether the immersed property is set.
     */
    public boolean isSetImmersed() {
        return (this.immersed != null);
    }

    /**
     * Gets the value of the deployedDepth property.
     */
    public BigDecimal getDeployedDepth() {
        return deployedDepth;
    }

    /**
     * Sets the value of the deployedDepth property.
     */
    public void setDeployedDepth(BigDecimal value) {
        this.deployedDepth = value;
    }

    /**
     * Returns whether the deployedDepth property is set.
     */
    public boolean isSetDeployedDepth() {
        return (this.deployedDepth != null);
    }

    /**
     * Gets the value of the referencePressure property.
     */
    public BigDecimal getReferencePressure() {
        return referencePressure;
    }

    /**
     * Sets the value of the referencePressure property.
     */
    public void setReferencePressure(BigDecimal value) {
        this.referencePressure = value;
    }

    /**
     * Returns whether the referencePressure property is set.
     */
    public boolean isSetReferencePressure() {
        return (this.referencePressure != null);
    }

    /**
     * Gets the value of the powerUpTime property.
     */
    public BigInteger getPowerUpTime() {
        return powerUpTime;
    }

    /**
     * Sets the value of the powerUpTime property.
     */
    public void setPowerUpTime(BigInteger value) {
        this.powerUpTime = value;
    }

    /**
     * Returns whether the powerUpTime property is set.
     */
    public boolean isSetPowerUpTime() {
        return (this.powerUpTime != null);
    }

    /**
     * Gets the value of the fixedFrameOrVarAsciiFrameOrVarBinaryFrame property. The list is live: changes to it change
     * this object, which is why there is no set method.
     */
    public List<BaseFrame> getFixedFrameOrVarAsciiFrameOrVarBinaryFrame() {
        // Creating the list on demand lets callers add frames without a null check. Until
        // something is added, the isSet check stays false even after this call.
        if (fixedFrameOrVarAsciiFrameOrVarBinaryFrame == null) {
            fixedFrameOrVarAsciiFrameOrVarBinaryFrame = new ArrayList<BaseFrame>();
        }
        return this.fixedFrameOrVarAsciiFrameOrVarBinaryFrame;
    }

    /**
     * Returns whether the fixedFrameOrVarAsciiFrameOrVarBinaryFrame list is present and not empty.
     */
    public boolean isSetFixedFrameOrVarAsciiFrameOrVarBinaryFrame() {
        // A null list and an empty list both count as unset, so an instrument whose frame list was
        // fetched but never filled looks the same as one that was never touched.
        return ((this.fixedFrameOrVarAsciiFrameOrVarBinaryFrame != null) && (!this.fixedFrameOrVarAsciiFrameOrVarBinaryFrame.isEmpty()));
    }

    /**
     * Unsets the fixedFrameOrVarAsciiFrameOrVarBinaryFrame property.
     */
    public void unsetFixedFrameOrVarAsciiFrameOrVarBinaryFrame() {
        // Drops the reference rather than clearing the list, so a list already fetched from the
        // getter is detached and keeps its items. The next get starts a new empty list.
        this.fixedFrameOrVarAsciiFrameOrVarBinaryFrame = null;
    }
}
