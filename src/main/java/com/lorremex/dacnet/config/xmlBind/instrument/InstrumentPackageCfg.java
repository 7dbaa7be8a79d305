/*
 * Wraps a SciencePackageCfg as the value of the InstrumentPackage root element, so JAXB can
 * marshal it with its element name and namespace. The no-argument constructor leaves the value
 * null for the unmarshaller or a later setValue to fill.
 */
package com.lorremex.dacnet.config.xmlBind.instrument;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * The InstrumentPackage root element, whose value is the sciencePackage content. Unmarshalling a
 * package document returns an instance of this class.
 */
public class InstrumentPackageCfg extends JAXBElement<SciencePackageCfg> {

    private final static long serialVersionUID = 12343L;
    protected final static QName NAME = new QName("http://www.lorremex.com/instrument", "InstrumentPackage");

    public InstrumentPackageCfg(SciencePackageCfg value) {
        // A null scope is treated by JAXBElement as global scope, so the element is top-level
        // rather than local to another type.
        super(NAME, ((Class) SciencePackageCfg.class), null, value);
    }

    public InstrumentPackageCfg() {
        super(NAME, ((Class) SciencePackageCfg.class), null, null);
    }

}
