/*
 * Provides the common setup for configuration loaders. The constructor resolves and compiles one
 * XML schema and builds a JAXB context for one binding package, and both are kept for the loader's
 * lifetime. Subclasses then call getUnmarshaller or getMarshaller for each read or write. A
 * missing or unparseable schema becomes DacnetException M5000, and any JAXB failure becomes M5001.
 * Reading, writing to the default place and writing to a given path are left to the subclasses.
 */
package com.lorremex.dacnet.config;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.LogMessage;

import java.io.File;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Base of the configuration loaders: holds the JAXB context of one binding package under
 * com.lorremex.dacnet.config.xmlBind and the schema that the documents read are validated
 * against. The schema files are resources beside this class.
 */
public abstract class ConfigurationLoader {

    /**
     * Joined with pkgName, so "instrument" gives the context path
     * com.lorremex.dacnet.config.xmlBind.instrument.
     */
    private static final String BIND_PKG_PREFIX = "com.lorremex.dacnet.config.xmlBind.";

    private final JAXBContext jaxbContext;
    private final Schema schema;

    /**
     * @param pkgName name of the binding package, e.g. "instrument"
     * @param schemaFileName schema file the documents are validated against
     * @throws DacnetException M5000 if the schema cannot be loaded, M5001 if the context cannot
     * be built
     */
    protected ConfigurationLoader(String pkgName, String schemaFileName) throws DacnetException {

        // A name without a leading slash resolves against this class's package directory. A
        // missing resource yields null rather than an exception, hence the explicit check.
        URL schemaUrl = ConfigurationLoader.class.getResource(schemaFileName);
        if (schemaUrl == null) {
            throw new DacnetException(LogMessage.M5000);
        }
        try {
            SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // Compiled once here and shared by every unmarshaller this loader creates, so the
            // schema is not parsed again on each read.
            schema = factory.newSchema(schemaUrl);
        } catch (SAXException ex) {
            throw new DacnetException(LogMessage.M5000, ex);
        }

        try {
            // The binding classes and the JAXB runtime are found through this module's class
            // loader, which is not the context class loader inside the application.
            jaxbContext = JAXBContext.newInstance(BIND_PKG_PREFIX + pkgName,
                    ConfigurationLoader.class.getClassLoader());
        } catch (JAXBException jaxbEx) {
            throw new DacnetException(LogMessage.M5001, jaxbEx);
        }
    }

    /**
     * A new unmarshaller that validates against the schema.
     */
    protected Unmarshaller getUnmarshaller() throws DacnetException {
        try {
            // A new unmarshaller is made on each call, because JAXB unmarshallers are not
            // thread-safe while the context is.
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            // With a schema set, every read is validated against it and violations are reported as
            // errors rather than silently bound.
            unmarshaller.setSchema(schema);
            return unmarshaller;
        } catch (JAXBException jaxbEx) {
            throw new DacnetException(LogMessage.M5001, jaxbEx);
        }
    }

    /**
     * A new marshaller that writes UTF-8, one element a line.
     */
    protected Marshaller getMarshaller() throws DacnetException {
        try {
            // No schema is set on the marshaller, so written output is not validated against the
            // schema.
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            return marshaller;
        } catch (JAXBException jaxbEx) {
            throw new DacnetException(LogMessage.M5001, jaxbEx);
        }
    }

    public abstract void readConfiguration(File configFile) throws DacnetException;

    public abstract void writeConfiguration() throws DacnetException;

    public abstract void writeConfiguration(String configFilePath) throws DacnetException;
}
