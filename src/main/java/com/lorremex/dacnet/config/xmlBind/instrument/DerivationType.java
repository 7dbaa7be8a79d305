/*
 * Pairs a ClassName token with the VariableSet that the derivation reads, bound in that order.
 * Each part can be checked with an isSet method before use. The class name is whitespace-collapsed
 * during unmarshalling, so padding in the document does not reach the stored string. The variable
 * set is held by reference, so changes made through getVariableSet change this object.
 */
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
 * Names the derivation class of a virtual sensor and the variables it reads.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "derivationType", propOrder = {"className", "variableSet"})
public class DerivationType implements Serializable {

    private final static long serialVersionUID = 12343L;
    // CollapsedStringAdapter trims both ends and folds runs of internal whitespace into one space,
    // so "  a.B \n" is stored as "a.B".
    @XmlElement(name = "ClassName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "token")
    protected String className;
    // Null until a VariableSet element is read or setVariableSet is called. The required flag only
    // shapes the schema and is not enforced on unmarshal.
    @XmlElement(name = "VariableSet", required = true)
    protected VariableSetType variableSet;

    /**
     * Gets the value of the className property.
     */
    public String getClassName() {
        return className;
    }

    /**
     * Sets the value of the className property.
     */
    public void setClassName(String value) {
        this.className = value;
    }

    /**
     * Returns whether the className property is set.
     */
    public boolean isSetClassName() {
        return (this.className != null);
    }

    /**
     * Gets the value of the variableSet property.
     */
    public VariableSetType getVariableSet() {
        return variableSet;
    }

    /**
     * Sets the value of the variableSet property.
     */
    public void setVariableSet(VariableSetType value) {
        this.variableSet = value;
    }

    /**
     * Returns whether the variableSet property is set.
     */
    public boolean isSetVariableSet() {
        return (this.variableSet != null);
    }
}
