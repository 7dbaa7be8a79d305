package com.lorremex.shared.logdata;

import com.lorremex.dacnet.destination.FileDestination;
import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.destination.header.SensorHeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.ServicesBuild;
import com.lorremex.shared.dataviewer.AttachedPackage;
import com.lorremex.shared.util.SharedCoreException;
import com.lorremex.shared.util.SharedUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents the header on an ASCII log data file.
 */
public class LogDataFileHeader implements Serializable {

    /**
     * The serialVersionUID allows backwards compatibility when working
     * with serialized versions of this class.
     */
    private static final long serialVersionUID = 252172370277739724L;

    // this isn't the version of the Instrument package, used for the 
    // file header version in write - it is the value written in the file
    private static final String VERSION_VALUE = "3.0.0";

    // various header records
    private ArrayList<SensorHeaderRecord> sensorHeaderRecords;
    /**
     * May stay null until its setter runs. write skips it when null, but it does not check the
     * other lists for null.
     */
    private ArrayList<HeaderRecord> instrumentHeaderRecords; // engineering units
    private ArrayList<HeaderRecord> manualHeaderRecords;
    // written to every header in write
    // multiple entries depending on if there are any attached package instruments
    private final ArrayList<HeaderRecord> packageHeaders;

    // contained in sensorHeaderRecords
    private SensorHeaderRecord pressTareHeader = null;
    private SensorHeaderRecord latitudeHeader = null;
    private SensorHeaderRecord longitudeHeader = null;
    
    // written first in write
    private HeaderRecord fileVerHeader = null;
    private HeaderRecord applVerHeader = null; // build id and version
    private boolean manualHeadersPrompt = false;

    private boolean sensorHeadersExist = false;
    private InstrumentPackage instrumentPkg;
    
    
    private File xmlFile;

    /**
     * Initialize with the instrument HEADER meta-data.
     * 
     * Order written to the log file:
     *   1. fileVerHeader  (Version)
     *   2. applVerHeader (Codename)
     *   3. packageHeaders (one or more, package name and xml identity)
     *   4. Timestamp
     *   5. instrumentHeaderRecords (engineering units)
     *   6. manualHeaderRecords (operator, experiment, comment)
     *   7. sensorHeaderRecords (pressure tare, latitude, longitude)
     *   
     */
    
    public LogDataFileHeader(ServicesBuild servicesBuild) {
        
        // The build version is captured once, at construction.
        applVerHeader = HeaderRecord.getApplicationVersionHeader(servicesBuild.getVersionAndBuild());
        
        // final, so it is only ever cleared and refilled. write emits no package header until one
        // of the setup or setInstrumentPackage methods adds one.
        packageHeaders = new ArrayList<HeaderRecord>(); // manually initialized by calling method
        manualHeaderRecords = new ArrayList<HeaderRecord>();
        sensorHeaderRecords = new ArrayList<SensorHeaderRecord>();
        // Must run after manualHeaderRecords is created, because it appends the default operator,
        // experiment and comment records to it.
        setupDefaultStaticHeaders();
    }

    public InstrumentPackage getInstrumentPackage() {
        return instrumentPkg;
    }

    /**
     * Appends a package header without clearing earlier ones, so a second call leaves two package
     * headers.
     */
    public void setInstrumentPackage(InstrumentPackage instrumentPkg, File xmlFile, int pkgIdentity) throws SharedCoreException{

        this.instrumentPkg = instrumentPkg;
        // Stored before the header is added, because the header is built from the xmlFile field
        // rather than a parameter.
        this.xmlFile = xmlFile;
       
        // adds the package header for this instrument to packageHeaders
        addInstrumentPackageHeader(instrumentPkg, pkgIdentity);
    }

    public void setInstrumentPackage(InstrumentPackage instrumentPkg, File xmlFile) throws SharedCoreException{
        this.instrumentPkg = instrumentPkg;
        this.xmlFile = xmlFile;
        addInstrumentPackageHeader(instrumentPkg, xmlFile);
    }

    public boolean getSensorHeadersExist() {
        return sensorHeadersExist;
    }

    public SensorHeaderRecord getPressureTareHeader() {
        return pressTareHeader;
    }

    public SensorHeaderRecord getLatitudeHeader() {
        return latitudeHeader;
    }

    public SensorHeaderRecord getLongitudeHeader() {
        return longitudeHeader;
    }

    
    /**
     * Sets the instrument specific engineering unit header records.
     * 
     * @param headerRecords The instrument header records.
     */
    public void setInstrumentHeaderRecords(ArrayList<HeaderRecord> headerRecords) {
        this.instrumentHeaderRecords = headerRecords;
    }

    /**
     * Sets the manually entered header records.
     * 
     * @param headerRecords The manual header records.
     */
    public void setManualHeaderRecords(ArrayList<HeaderRecord> headerRecords) {
        // Stores the caller's list itself. This replaces the default operator, experiment and
        // comment records, and a null list makes write throw NullPointerException.
        this.manualHeaderRecords = headerRecords;
    }

    /**
     *
     * @return a list containing the manual header records. 
     */
    public ArrayList<HeaderRecord> getManualHeaderRecords() {
        return manualHeaderRecords;
    }

    /**
     * Sets the sensor header records.
     *
     * @param headerRecords The new header records.
     */
    public void setSensorHeaderRecords(ArrayList<SensorHeaderRecord> headerRecords) {
        // Replacing this list leaves pressTareHeader, latitudeHeader and longitudeHeader pointing
        // at the old records.
        this.sensorHeaderRecords = headerRecords;
    }

    /**
     * Returns the live list, so callers can change what write emits.
     */
    public ArrayList<SensorHeaderRecord> getSensorHeaderRecords() {
        return sensorHeaderRecords;
    }
    
    /**
     * Sets whether the manual headers should be prompted for.
     *
     * @param enablePrompt The enable state for the manual headers.
     */
    public void setManualHeadersPrompt(boolean enablePrompt) {
        this.manualHeadersPrompt = enablePrompt;
    }

    /**
     * @return true if prompting, false if using defaults
     */
    public boolean isManualHeadersPrompt() {
        return manualHeadersPrompt;
    }

    /**
     * Writes the data log file header to the destination.
     *
     * @param fileDestin The file destination to write to.
     * @param curTime The time written in the timestamp header.
     * 
     * @throws DacnetException If a problem occurred during the write.
     */
    public void write(FileDestination fileDestin, Date curTime) throws DacnetException {
        
        // need to add new header with capture time
        HeaderRecord timeStampHeader = HeaderRecord.getTimeStampHeader(curTime);
        
        // This order must match the order documented on the constructor.
        fileDestin.writeHeaderRecord(fileVerHeader);
        fileDestin.writeHeaderRecord(applVerHeader);
        for (HeaderRecord hr : packageHeaders) {
            fileDestin.writeHeaderRecord(hr); // may be one or more headers
        }
        fileDestin.writeHeaderRecord(timeStampHeader);
        if (instrumentHeaderRecords != null) {
            for (HeaderRecord hr : instrumentHeaderRecords) {
                fileDestin.writeHeaderRecord(hr);
            }
        }
        for (HeaderRecord hr : manualHeaderRecords) {
            fileDestin.writeHeaderRecord(hr);
        }
        for (SensorHeaderRecord shr : sensorHeaderRecords) {
            fileDestin.writeHeaderRecord(shr);
            
        }
    }

    /**
     * Sets up some default static header records, including the file version
     * record and the default manual records.
     */
    private void setupDefaultStaticHeaders() {
        // File Version
        fileVerHeader = HeaderRecord.getFileVersionHeader(VERSION_VALUE);
        
        // Operator
        HeaderRecord tempHeader = HeaderRecord.getOperatorHeader(System.getProperty("user.name"));
        // The operator defaults to the JVM's user.name property.
        manualHeaderRecords.add(tempHeader);
        // Experiment
        tempHeader = HeaderRecord.getExperimentHeader("");
        manualHeaderRecords.add(tempHeader);
        // Comment
        tempHeader = HeaderRecord.getCommentHeader("");
        manualHeaderRecords.add(tempHeader);
    }
    
    /**
     * Adds a header record to the packageHeaders ArrayList for the given
     * instrument package to be exported.
     */
    private void addInstrumentPackageHeader(InstrumentPackage instrPkg, int pkgIdentity) throws SharedCoreException{
        
        HeaderRecord hr = HeaderRecord.getInstrumentPackageHeader(instrPkg, xmlFile, pkgIdentity);
        packageHeaders.add(hr);
    }
    
    /**
     * Calculates the file identity and then passes that value to the next method.
     */
    private void addInstrumentPackageHeader(InstrumentPackage instrPkg, File xmlFile) throws SharedCoreException{
        // The identity is computed from the XML file, then used for the package header.
        int identity = SharedUtils.calculateIdentity(xmlFile);
        addInstrumentPackageHeader(instrPkg, identity);
    }
    
    public void setupInstrumentPackageHeaders() throws SharedCoreException {
        // Clearing first means repeated calls rebuild the list instead of adding duplicates. The
        // main package header is always first.
        packageHeaders.clear();
        addInstrumentPackageHeader(instrumentPkg, xmlFile);
    }
    
        /**
     * Adds the instrument package header record for each instrument.
     *
     * @param attachedPackageList The attached packages.
     */
    public void setupInstrumentPackageHeaders(List<AttachedPackage> attachedPackageList) throws SharedCoreException {
        packageHeaders.clear();
        addInstrumentPackageHeader(instrumentPkg, xmlFile);
        
        for (AttachedPackage attachedPackage : attachedPackageList) {
            
            // Disabled attached packages get no header.
            if(attachedPackage.getEnabled()){
                InstrumentPackage instrPkg = attachedPackage.getInstrumentPackage();
                addInstrumentPackageHeader(instrPkg, attachedPackage.getPackageFile());
            }
        }
    }

    /**
     * Sets up the default pressure tare, latitude and longitude sensor header
     * records for the current instrument package, adding each one that exists.
     */
    public void setupDefaultSensorHeaders() {

        // Set to true even when none of the three sensor records exists for the package.
        sensorHeadersExist = true;

            // Uses the package from setInstrumentPackage. Records are appended without clearing,
            // so a second call duplicates any records found.
            pressTareHeader = SensorHeaderRecord.getPressureTareHeader(instrumentPkg);
            if (pressTareHeader != null) {
                sensorHeaderRecords.add(pressTareHeader);
            }

            latitudeHeader = SensorHeaderRecord.getLatitudeHeader(instrumentPkg);            
            if (latitudeHeader != null) {
                sensorHeaderRecords.add(latitudeHeader);
            }
            
            
            longitudeHeader = SensorHeaderRecord.getLongitudeHeader(instrumentPkg);            
            if (longitudeHeader != null) {
            sensorHeaderRecords.add(longitudeHeader);
            
            }        
    }
}
