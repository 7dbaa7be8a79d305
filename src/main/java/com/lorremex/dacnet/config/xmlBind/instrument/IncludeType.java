/*
 * Binds an XInclude include element. The href, parse and xpointer attributes are kept as strings,
 * along with an optional fallback child element in the XInclude namespace. Attribute values are
 * stored as read, with no defaulting or resolution, so a missing attribute leaves null. Callers
 * test isSetHref, isSetParse, isSetXpointer and isSetFallback to learn which parts were present.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * An XInclude include element: the href of the included document, how to parse it, and an optional
 * fallback.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "includeType", propOrder = {"fallback"})
public class IncludeType implements Serializable {

    private final static long serialVersionUID = 12343L;
    // The child binds here only when its namespace matches the one given. A fallback element in
    // any other namespace is not mapped to this field.
    @XmlElement(name = "fallback", namespace = "http://www.w3.org/2001/XInclude")
    protected FallbackType fallback;
    // Declared as anyURI in the schema but held as a plain String. No parsing or resolution
    // against a base URI happens in this class.
    @XmlAttribute(name = "href", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String href;
    // Null when the attribute is absent, because no default value is filled in here.
    @XmlAttribute(name = "parse")
    protected String parse;
    // Null when absent; otherwise holds the raw attribute string, with no parsing.
    @XmlAttribute(name = "xpointer")
    protected String xpointer;

    /**
     * Gets the value of the fallback property.
     */
    public FallbackType getFallback() {
        return fallback;
    }

    /**
     * Sets the value of the fallback property.
     */
    public void setFallback(FallbackType value) {
        this.fallback = value;
    }

    /**
     * Returns whether the fallback property is set.
     */
    public boolean isSetFallback() {
        return (this.fallback != null);
    }

    /**
     * Gets the value of the href property.
     */
    public String getHref() {
        return href;
    }

    /**
     * Sets the value of the href property.
     */
    public void setHref(String value) {
        this.href = value;
    }

    /**
     * Returns whether the href property is set.
     */
    public boolean isSetHref() {
        return (this.href != null);
    }

    /**
     * Gets the value of the parse property.
     */
    public String getParse() {
        return parse;
    }

    /**
     * Sets the value of the parse property.
     */
    public void setParse(String value) {
        this.parse = value;
    }

    /**
     * Returns whether the parse property is set.
     */
    public boolean isSetParse() {
        return (this.parse != null);
    }

    /**
     * Gets the value of the xpointer property.
     */
    public String getXpointer() {
        return xpointer;
    }

    /**
     * Sets the value of the xpointer property.
     */
    public void setXpointer(String value) {
        this.xpointer = value;
    }

    /**
     * Returns whether the xpointer property is set.
     */
    public boolean isSetXpointer() {
        return (this.xpointer != null);
    }
}
