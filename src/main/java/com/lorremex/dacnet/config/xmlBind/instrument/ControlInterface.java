/*
 * An empty binding: propOrder is empty and no fields are bound, so marshalling writes an element
 * with no children.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The control interface of an instrument. Package files give it no content.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "controlInterface", propOrder = {})
public class ControlInterface implements Serializable {

    private final static long serialVersionUID = 12343L;
}
