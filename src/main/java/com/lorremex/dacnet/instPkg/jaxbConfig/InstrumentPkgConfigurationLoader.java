package com.lorremex.dacnet.instPkg.jaxbConfig;

import com.lorremex.dacnet.config.ConfigEventHandler;
import com.lorremex.dacnet.config.ConfigurationLoader;
import com.lorremex.dacnet.config.xmlBind.instrument.InstrumentCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.InstrumentPackageCfg;
import com.lorremex.dacnet.config.xmlBind.instrument.SciencePackageCfg;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.EventLog;
import com.lorremex.dacnet.util.LogMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;

/**
 * Access to JAXB config bind and unmarshalling routines to provide a single
 * configuration package bind/unmarshall interface and a configuration handler
 * interface.
 *
 */
public class InstrumentPkgConfigurationLoader extends ConfigurationLoader {

    // Schema file used to validate package and cal files
    private static final String SCHEMA_FILE_NAME = "sciencePkg.xsd";
    // Schema location and file for write methods
    private static final String SCHEMA_LOCATION = "http://www.instrument-maker.example/instrument " + SCHEMA_FILE_NAME;

    private static final String USER_DIR_PROP_NM = "user.dir";
    private static final String PKG_NAME = "instrument";
    private String instrumentPkgCfgPath;
    private InstrumentPackageCfg instrumentPkgCfg;

    /**
     * Holds JAXB object model
     *
     * @throws DacnetException
     */
    public InstrumentPkgConfigurationLoader() throws DacnetException {

        // The package name and schema file name go to the base class, which supplies the
        // marshaller and unmarshaller used below.
        super(PKG_NAME, SCHEMA_FILE_NAME);
    }

    /**
     * Returns a reference to the JAXB model.
     *
     * @return InstrumentPackageCfg JAXB configuration model
     */
    public InstrumentPackageCfg getInstrumentPackage() {

        return instrumentPkgCfg;
    }

    /**
     * Convert the JAXB model to string
     *
     * @return String containing JAXB model document
     * @throws DacnetException
     */
    public String getPackageAsString() throws DacnetException {

        // A StringWriter needs no close. writePackage leaves the writer open, so the text can
        // still be read afterwards.
        Writer string = new StringWriter();

        writePackage(string);

        return string.toString();
    }

    /**
     * Transform an InstrumentPackage into an JAXB model instance
     *
     * @param instrumentPkg InstrumentPackage
     */
    public void setInstrumentPackage(InstrumentPackage instrumentPkg) {

        this.instrumentPkgCfg = InstrumentPkgHandler.createInstrumentPackageCfg(instrumentPkg);
    }

    /**
     * Add an instrument to the Instrument Package JAXB Configuration
     *
     * @param instrumentCfg Instrument Configuration
     * @throws DacnetException
     */
    public void addInstrument(InstrumentCfg instrumentCfg) throws DacnetException {

        // This needs a model from readConfiguration or setInstrumentPackage first. Until then
        // instrumentPkgCfg is null and this line throws NullPointerException.
        SciencePackageCfg sciencePkgCfg = instrumentPkgCfg.getValue();
        List<InstrumentCfg> instrumentList = sciencePkgCfg.getInstrument();

        if (!instrumentList.add(instrumentCfg)) {
            Object[] evtParams = {instrumentCfg.getIdentifier()};
            throw new DacnetException(LogMessage.M5006, evtParams);
        }
    }

    /**
     * Remove an instrument from the Instrument Package JAXB Configuration
     *
     * @param instrumentID of the instrument to be removed from the Instrument Package.
     * @throws DacnetException
     */
    public void removeInstrument(String instrumentID) throws DacnetException {

        SciencePackageCfg sciencePkgCfg = instrumentPkgCfg.getValue();
        List<InstrumentCfg> instrumentList = sciencePkgCfg.getInstrument();
        // Iterate over a copy so matching entries can be removed from the list
        for (InstrumentCfg instrumentCfg : new ArrayList<>(instrumentList)) {
            if (instrumentCfg.getIdentifier().equals(instrumentID)) {
                if (!instrumentList.remove(instrumentCfg)) {
                    Object[] evtParams = {instrumentID};
                    throw new DacnetException(LogMessage.M5007, evtParams);
                }
            }
        }
    }

    /**
     * Ensure that SerialBinary and other fit typesensor's provide a SizeLength for
     * byte length determination.
     *
     * @param packageFile file to be read and checked
     * @throws DacnetException
     */
    public void validatePackageFile(File packageFile) throws DacnetException {

        // As a side effect, validating replaces the loaded model with the contents of packageFile.
        readConfiguration(packageFile);
        SciencePackageCfg sciencePkgCfg = instrumentPkgCfg.getValue();
        InstrumentPkgHandler.validateSensorFitTypes(sciencePkgCfg);
    }

    /**
     * Ensure that SerialBinary and other fit typesensor's provide a SizeLength for
     * byte length determination.
     *
     * @param pkgFileStream input stream containing the package configuration.
     * @param pkgFilePath   path to the package configuration file.
     * @throws DacnetException
     */
    public void validatePackageFile(InputStream pkgFileStream, String pkgFilePath) throws DacnetException {

        readConfiguration(pkgFileStream, pkgFilePath);
        SciencePackageCfg sciencePkgCfg = instrumentPkgCfg.getValue();
        InstrumentPkgHandler.validateSensorFitTypes(sciencePkgCfg);
    }

    /**
     * Adds binary time stamp fields to a sciencePkgCfg JAXB
     * structure. Does not create an InstrPackage.
     */
    public void addLorremexBinaryTimeStampFields() {

        SciencePackageCfg sciencePkgCfg = instrumentPkgCfg.getValue();
        InstrumentPkgHandler.addLorremexTimeStampFields(sciencePkgCfg);
    }

    /**
     * Adds default time stamp fields to a sciencePkgCfg JAXB
     * structure. Does not create an InstrPackage.
     */
    public void addDefaultTimeStampFields() {

        SciencePackageCfg sciencePkgCfg = instrumentPkgCfg.getValue();
        InstrumentPkgHandler.addDefaultTimeStampFields(sciencePkgCfg);
    }

    /**
     * Read the Instrument Package configuration from an input stream
     *
     * @param pkgFileStream input stream containing the package configuration.
     * @param pkgFilePath   path to the package configuration file.
     * @throws DacnetException
     */
    public void readConfiguration(InputStream pkgFileStream, String pkgFilePath) throws DacnetException {

        unmarshal(pkgFileStream, pkgFilePath);
    }

    /**
     * Read the Instrument Package configuration from a string
     *
     * @param pkgFileText String containing the package configuration.
     * @throws DacnetException
     */
    public void readConfiguration(String pkgFileText) throws DacnetException {

        // The text is encoded as UTF-8, the same encoding writeConfiguration writes.
        byte[] pkgText = pkgFileText.getBytes(StandardCharsets.UTF_8);
        InputStream stream = new ByteArrayInputStream(pkgText);
        // The path is only used as the source in error messages. It is the last file path read,
        // and null if no file has been read yet.
        unmarshal(stream, this.instrumentPkgCfgPath);
    }

    /**
     * Read the Instrument Package configuration from a file
     *
     * @param instrumentPkg instrument package configuration to be read from
     * @throws DacnetException
     */
    @Override
    public void readConfiguration(File instrumentPkg) throws DacnetException {

        FileInputStream stream = null;

        // The path is recorded before the open, so a later writeConfiguration() targets this file
        // even if the read fails.
        instrumentPkgCfgPath = instrumentPkg.getAbsolutePath();

        try {

            stream = new FileInputStream(instrumentPkg);

            unmarshal(stream, this.instrumentPkgCfgPath);

        } catch (FileNotFoundException ioEx) {

            Object[] evtParams = {this.instrumentPkgCfgPath};

            throw new DacnetException(LogMessage.M5005, evtParams, ioEx);

        } finally {

            // The stream is null only when the open failed, and that case has already thrown.
            if (stream != null) {

                try {
                    stream.close();
                } catch (IOException ioEx) {

                    // A close failure is only logged at debug level. The model that was read is
                    // kept.
                    String msg = "Read package file close error. File " + instrumentPkg.getAbsolutePath() + ".";
                    EventLog.instance().debug(msg, "InstrConfig", ioEx);
                }
            }
        }
    }

    /**
     * Helper function that performs the Unmarshalling using the configured JAXBContext
     *
     * @param stream Instrument Package configuration read from
     * @param source information containing the source of the configuration
     * @throws DacnetException
     */
    private void unmarshal(InputStream stream, String source) throws DacnetException {

        Unmarshaller unmarsh = getUnmarshaller();
        ConfigEventHandler eventHandler = new ConfigEventHandler();

        try {
            unmarsh.setEventHandler(eventHandler);
        } catch (JAXBException jaxbEx) {
            Object[] evtParams = {"Instrument Package"};
            throw new DacnetException(LogMessage.M5002, evtParams, jaxbEx);
        }

        // --- ERROR caught in the event handler vs exception
        try {

            // The model is assigned only when unmarshal returns. On an exception the previous
            // model stays in place.
            this.instrumentPkgCfg = (InstrumentPackageCfg) unmarsh.unmarshal(stream);

        } catch (JAXBException e) {
            // An ERROR reported to the event handler is processed below. Any other failure is thrown here.
            if (!eventHandler.getErrorCaught()) {
                EventLog.instance().warn(LogMessage.M6001, "InstrConfig", source);
                Object[] evtParams = {source};
                throw new DacnetException(LogMessage.M5008, evtParams, e);
            }
        }

        // Parse errors are detected here through the handler, whether or not unmarshal threw.
        if (eventHandler.getErrorCaught()) {

            EventLog.instance().warn(LogMessage.M6001, "InstrConfig", source);
            Object[] evtParams = {source, eventHandler.getErrorMsg()};
            throw new DacnetException(LogMessage.M5004, evtParams);
        }
    }

    /**
     * Read the Instrument Package configuration from directory and file name
     *
     * @param sciPackagesDir hierarchical directory path where the instPackagePath is referenced from
     * @param instrumentPkgFilename name of the package file within sciPackagesDir
     * @throws DacnetException
     */
    public void readConfiguration(String sciPackagesDir, String instrumentPkgFilename) throws DacnetException {

        String workingDir = System.getProperty(USER_DIR_PROP_NM);
        String filePath = workingDir + File.separator + sciPackagesDir;

        // user.dir points at the package directory while parsing, so references in the file
        // resolve there. Every exit path below restores workingDir.
        System.setProperty(USER_DIR_PROP_NM, filePath);
        // No separator is added between directory and file name, so sciPackagesDir must end with
        // one. For example, user.dir "/opt/app", "pkgs/" and "a.xml" give "/opt/app/pkgs/a.xml".
        this.instrumentPkgCfgPath = filePath + instrumentPkgFilename;

        Unmarshaller unmarsh = getUnmarshaller();
        ConfigEventHandler eventHandler = new ConfigEventHandler();
        try {
            unmarsh.setEventHandler(eventHandler);
        } catch (JAXBException jaxbEx) {
            // user.dir is restored before throwing, because the finally block below does not cover
            // this path.
            System.setProperty(USER_DIR_PROP_NM, workingDir);
            Object[] evtParams = {"Instrument Package"};
            throw new DacnetException(LogMessage.M5002, evtParams, jaxbEx);
        }

        FileInputStream stream;
        try {
            stream = new FileInputStream(filePath + instrumentPkgFilename);
        } catch (FileNotFoundException ioEx) {
            // user.dir is restored here too, because the finally block below is not yet reached
            // when the open fails.
            System.setProperty(USER_DIR_PROP_NM, workingDir);
            Object[] evtParams = {instrumentPkgFilename};
            throw new DacnetException(LogMessage.M5005, evtParams, ioEx);
        }

        try {

            this.instrumentPkgCfg = (InstrumentPackageCfg) unmarsh.unmarshal(stream);

            SciencePackageCfg sciencePkgCfg = this.instrumentPkgCfg.getValue();

            // The base is stored relative to the original working directory, not as the absolute
            // filePath.
            sciencePkgCfg.setBase(sciPackagesDir + instrumentPkgFilename);

        } catch (JAXBException jaxbEx) {
            EventLog.instance().warn(LogMessage.M6001, "InstrConfig", instrumentPkgFilename);
            Object[] evtParams = {instrumentPkgFilename};
            throw new DacnetException(LogMessage.M5008, evtParams, jaxbEx);

        } finally {

            // This runs on success and on failure. The later branches set the same value again.
            System.setProperty(USER_DIR_PROP_NM, workingDir);

            try {
                stream.close();
            } catch (IOException ioEx) {

                String msg = "Read package file close error. File " + instrumentPkgFilename + ".";
                EventLog.instance().debug(msg, "InstrConfig", ioEx);
            }
        }

        // The handler is checked after the model is assigned. A reported error still throws M5004,
        // but instrumentPkgCfg already holds the parsed model.
        if (eventHandler.getErrorCaught()) {

            System.setProperty(USER_DIR_PROP_NM, workingDir);
            EventLog.instance().warn(LogMessage.M6001, "InstrConfig", instrumentPkgFilename);
            Object[] evtParams = {instrumentPkgFilename, eventHandler.getErrorMsg()};
            throw new DacnetException(LogMessage.M5004, evtParams);

        } else {

            System.setProperty(USER_DIR_PROP_NM, workingDir);
        }
    }

    /**
     * Writes the Instrument Package configuration to the path it was last read from
     *
     * @throws DacnetException
     */
    @Override
    public void writeConfiguration() throws DacnetException {

        // This target is set only by readConfiguration(File) and the directory/file overload.
        // Reading from a string or stream does not change it.
        writeConfiguration(this.instrumentPkgCfgPath);
    }

    /**
     * Writes the Instrument Package configuration to the file at configFilePath
     *
     * @param configFilePath which is where the configuration is to be written.
     * @throws DacnetException
     */
    @Override
    public void writeConfiguration(String configFilePath) throws DacnetException {

        OutputStreamWriter writer;
        try {
            // The encoding is set explicitly, so the output does not depend on the platform
            // default charset.
            writer = new OutputStreamWriter(new FileOutputStream(configFilePath), "UTF-8");
        } catch (IOException ioEx) {
            Object[] evtParams = {configFilePath};
            throw new DacnetException(LogMessage.M5009, evtParams, ioEx);
        }

        try {

            writePackage(writer);

        } catch (DacnetException dacEx) {

            // By this point FileOutputStream has already created or truncated the file, so a
            // marshalling failure can leave it empty or partial.
            EventLog.instance().error(LogMessage.M6050, "InstrConfig", configFilePath, dacEx);
            Object[] evtParams = {configFilePath};
            throw new DacnetException(LogMessage.M5010, evtParams, dacEx);

        } finally {

            try {

                writer.close();
            } catch (IOException ioEx) {

                String msg = "Write package file close error. File " + configFilePath + ".";
                EventLog.instance().debug(msg, "InstrConfig", ioEx);
            }
        }
    }

    /**
     * Create an InstrumentPackage from the JAXB configuration.
     *
     * @param addFileHdr Default header necessary or not
     * @return InstrumentPakage
     * @throws DacnetException
     */
    public InstrumentPackage createInstrumentPkg(boolean addFileHdr) throws DacnetException {

        SciencePackageCfg sciencePkgCfg = this.instrumentPkgCfg.getValue();
        InstrumentPackage instrumentPkg = InstrumentPkgHandler.createInstrumentPkg(sciencePkgCfg);
        // The header instrument is appended after the instruments from the configuration.
        if (addFileHdr) {
            InstrumentPkgHandler.addLorremexFileHeaderInstrument(instrumentPkg);
        }

        return instrumentPkg;
    }

    /**
     * By default the file header instrument is included.
     */
    public InstrumentPackage createInstrumentPkg() throws DacnetException {

        InstrumentPackage instrumentPkg = createInstrumentPkg(true);
        return instrumentPkg;
    }

    /**
     * Helper function that performs the Marshalling using the configured
     * JAXBContext and returns document inside of string
     *
     * @param writer Returned package document
     * @throws DacnetException
     */
    public void writePackage(Writer writer) throws DacnetException {

        Marshaller marsh = getMarshaller();
        ConfigEventHandler eventHandler = new ConfigEventHandler();

        try {
            marsh.setEventHandler(eventHandler);
        } catch (JAXBException jaxbEx) {
            Object[] evtParams = {"Instrument Package"};
            throw new DacnetException(LogMessage.M5002, evtParams, jaxbEx);
        }

        // Set schemaLocation to our schema file
        try {
            // The root element gets an xsi:schemaLocation that pairs the namespace with
            // sciencePkg.xsd. That relative name resolves against the written document's location.
            marsh.setProperty("jaxb.schemaLocation", SCHEMA_LOCATION);
        } catch (PropertyException jaxbEx) {
            throw new DacnetException(LogMessage.M5001, jaxbEx);
        }

        try {

            // The writer is neither flushed nor closed here. Closing it is the caller's job.
            marsh.marshal(this.instrumentPkgCfg, writer);
        } catch (JAXBException e) {
            // An ERROR reported to the event handler is processed below. Any other failure is thrown here.
            if (!eventHandler.getErrorCaught()) {
                Object[] evtParams = {e.getMessage()};
                throw new DacnetException(LogMessage.M5003, evtParams, e);
            }
        }

        // As when reading, marshalling errors reported to the handler are detected here.
        if (eventHandler.getErrorCaught()) {
            Object[] evtParams = {eventHandler.getErrorMsg()};
            throw new DacnetException(LogMessage.M5003, evtParams);
        }
    }
}
