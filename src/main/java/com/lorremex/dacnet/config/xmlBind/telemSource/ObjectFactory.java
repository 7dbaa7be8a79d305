package com.lorremex.dacnet.config.xmlBind.telemSource;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the package. An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * JAXB creates this registry reflectively, so the public no-argument constructor must stay.
     */
    public ObjectFactory() {
    }

    /**
     * Create a new TelemetrySourceCfg object.
     */
    public TelemetrySourceCfg createTelemetrySourceCfg() {
        // The returned object has the identifier and all three sources null.
        return new TelemetrySourceCfg();
    }

    /**
     * Create a new UDPSourceCfg object.
     */
    public UDPSourceCfg createUDPSourceCfg() {
        // UDPSourceCfg is also reachable through the @XmlSeeAlso on TCPSourceCfg.
        return new UDPSourceCfg();
    }

    /**
     * Create a new SerialSourceCfg object.
     */
    public SerialSourceCfg createSerialSourceCfg() {
        return new SerialSourceCfg();
    }

    /**
     * Create a new TCPSourceCfg object.
     */
    public TCPSourceCfg createTCPSourceCfg() {
        return new TCPSourceCfg();
    }

}
