package com.lorremex.dacnet.config.xmlBind.telemDestin;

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
     * Create a new FileDestinationCfg object.
     */
    public FileDestinationCfg createFileDestinationCfg() {
        // Returns a fresh instance with both strings and both paths null and both flags false.
        return new FileDestinationCfg();
    }

    /**
     * Create a new TCPDestinationCfg object.
     */
    public TCPDestinationCfg createTCPDestinationCfg() {
        return new TCPDestinationCfg();
    }

}
