package com.lorremex.isus.calibrate;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.skife.csv.CSVWriter;
import org.skife.csv.SimpleWriter;

/**
 * A simple bean object to hold calibration file info.
 */
public class CalibrateBean {

    private File calFile;
    private List<String[]> calLines;
    private String serialNumber;
    private String instrumentType;
    private String creationTime;
    private int calFileVersion;
    private Double calTemp = 0.0;
    private Double no3Conc = 0.0;
    private Double highNO3Correct = 0.0;
    private boolean tsCorrectable = false;

    private static final int FW_NUM_SPECIES = 1;
    
    private SortedMap<String, String> speciesMap;
    private SortedMap<Integer, String> columnHeaders;

    /**
     * Keyed by species name, with "Reference" holding the reference spectrum. Each inner map is
     * ordered by wavelength.
     */
    private Map<String, SortedMap<Double, Double>> calFileMap;


    /**
     * Simple constructor.
     * @param calFile
     */
    public CalibrateBean(File calFile, List<String[]> calLines) {
        this.calFile = calFile;
        this.calLines = calLines;
        // The line list is kept by reference, so later edits to the caller's list show up in
        // getCalFileHeader.
        calFileMap = new HashMap<String, SortedMap<Double, Double>>();
    }


    /**
     * Default constructor.
     */
    public CalibrateBean() {
        calLines = new ArrayList<String[]>();
        calFileMap = new HashMap<String, SortedMap<Double, Double>>();
    }


    /**
     * Convenient method to get the cal file path.
     * @return The file path for the cal file.
     */
    public String getCalFilePath() {
        // calFile is null after the default constructor, so this throws until setCalFile is
        // called.
        return calFile.getAbsolutePath();
    }


    /**
     * Convenient method to get the cal file name.
     * @return The file name for the cal file.
     */
    public String getCalFileName() {
        return calFile.getName();
    }


    /**
     * Set the calibration file.
     * @param calFile
     */
    public void setCalFile(File calFile) {
        this.calFile = calFile;
    }


    /**
     * Get the cal file lines from this object.
     * @return The cal file lines.
     */
    public List<String[]> getBaseCalLines() {
        return calLines;
    }
    

    /**
     * Get the species value map from this object.
     * @return The species value map.
     */
    public SortedMap<Double, Double> getSpeciesValueMap(String speciesName) {
        // Returns null for an unknown species. Otherwise it returns the live map, so changes to it
        // alter this bean.
        return calFileMap.get(speciesName);
    }


    /**
     * Set the calibration file lines.
     * @param baseCalLines
     */
    public void setBaseReferenceSpectrum(List<String[]> baseCalLines) {
        // This replaces the raw lines read by getCalFileHeader. It does not change the "Reference"
        // map.
        this.calLines = baseCalLines;
    }


    /**
     * Get the base reference spectrum map from the cal file.
     * @return The base reference spectrum map.
     */
    public SortedMap<Double, Double> getBaseReferenceSpectrum() {
        return calFileMap.get("Reference");
    }


    /**
     * Set the reference spectrum map for the cal file.
     * @param referenceSpectrum
     */
    public void setReferenceSpectrum(SortedMap<Double, Double> referenceSpectrum) {
        // The map is stored as given, so setSpeciesValue("Reference", ...) later writes into the
        // caller's map.
        calFileMap.put("Reference", referenceSpectrum);
    }


    /**
     * Return the calibration header for this object.
     * @return The calibration header for this object.
     */
    public String getCalFileHeader() {
        StringWriter output = new StringWriter();
        CSVWriter writer = new SimpleWriter(output);
        for(String[] line : calLines) {
            // Only the leading run of "H" rows counts as header; an "H" row after the first other
            // row is left out. An empty row array throws here. No lines gives an empty string.
            if(!line[0].equals("H")) {
                return output.toString();
            }
            try {
                writer.append(line);
            }catch(IOException e) {

            }
        }
        return output.toString();
    }


    public int getCalFileVersion() {
        return calFileVersion;
    }


    public void setCalFileVersion(int calFileVersion) {
        this.calFileVersion = calFileVersion;
    }


    public String getSerialNumber() {
        return serialNumber;
    }


    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }


    public String getInstrumentType() {
        return instrumentType;
    }


    public void setInstrumentType(String instrumentType) {
        this.instrumentType = instrumentType;
    }


    public SortedMap<Integer, String> getColumnHeaders() {
        return columnHeaders;
    }


    public void setColumnHeaders(SortedMap<Integer, String> columnHeaders) {
        this.columnHeaders = columnHeaders;
    }


    public SortedMap<String, String> getSpeciesMap() {
        return speciesMap;
    }


    public void setSpeciesMap(SortedMap<String, String> speciesMap) {
        this.speciesMap = speciesMap;
    }


    public String getCreationTime() {
        return creationTime;
    }
    

    public Double getCalTemp() {
        return calTemp;
    }


    public void setCalTemp(Double calTemp) {
        this.calTemp = calTemp;
    }


    public Double getNO3Conc() {
        return no3Conc;
    }


    public void setNO3Conc(Double no3Conc) {
        this.no3Conc = no3Conc;
    }


    public Double getHighNO3Correct() {
        return highNO3Correct;
    }


    public void setHighNO3Correct(Double correction) {
        this.highNO3Correct = correction;
    }


    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }


    /**
     * Test to see if the ISUS for which this cal file was tested is a fresh water instrument or not.
     * This is really a single method to simplify interaction with the rest of the gui code.
     * @return True if the ISUS is a fresh water instrument, false if it is not, (it can do all species).
     */
    public boolean isFreshWater() {
        boolean isFreshWater = false;
        // Fresh water means exactly one species, so zero species gives false. Throws if
        // setSpeciesMap was never called.
        if(speciesMap.size() == FW_NUM_SPECIES) {
            isFreshWater = true;
        }
        return isFreshWater;
    }


    public boolean isTsCorrectable() {
        return tsCorrectable;
    }


    public void setTsCorrectable(boolean tsCorrectable) {
        this.tsCorrectable = tsCorrectable;
    }


    /**
     * Convenient method to set the absorbance value for the given species at the given wavelength.
     * @param speciesName
     * @param wlen
     * @param value
     */
    public void setSpeciesValue(String speciesName, Double wlen, Double value) {
        // A species map is created on first use. A repeated wavelength overwrites the earlier
        // value.
        SortedMap<Double, Double> localSpeciesMap = calFileMap.get(speciesName);
        if (localSpeciesMap == null) {
            localSpeciesMap = new TreeMap<Double, Double>();
            calFileMap.put(speciesName, localSpeciesMap);
        }
        localSpeciesMap.put(wlen, value);
    }


    /**
     * Get the reference spectrum field map, (with index key).
     * @return The reference spectrum field map, (with index key).
     */
    public TreeMap<Integer, String> getReferenceSpectrumReportFields() {
        TreeMap<Integer, String> fieldMap = new TreeMap<Integer, String>();
        // Indices start at 1 and follow ascending wavelength, so index n here matches index n in
        // getReferenceSpectrumReportValues. Throws if no "Reference" map is set.
        int index = 1;
        SortedMap<Double, Double> spectrumMap = getBaseReferenceSpectrum();
        for(Double waveLength : spectrumMap.keySet()) {
            fieldMap.put(index++, Double.toString(waveLength));
        }
        return fieldMap;
    }


    /**
     * Get the reference spectrum value map, (with index key).
     * @return The reference spectrum value map, (with index key).
     */
    public TreeMap<Integer, String> getReferenceSpectrumReportValues() {
        TreeMap<Integer, String> valueMap = new TreeMap<Integer, String>();
        int index = 1;
        SortedMap<Double, Double> spectrumMap = getBaseReferenceSpectrum();
        for(Double counts : spectrumMap.values()) {
            // Counts are rounded to the nearest whole number, e.g. 1234.5 becomes 1235. The long
            // result is cast to int, so values are assumed to fit an int.
            valueMap.put(index++, Integer.toString((int)Math.round(counts)));
        }
        return valueMap;
    }


    /**
     * Check to see if the spectrum map contains non zero data.
     * @param speciesName
     * The name of the species to check.
     * @return
     * True if the is contains data for the given species name.
     */
    public boolean containsData(String speciesName) {
        SortedMap<Double, Double> localSpeciesMap = calFileMap.get(speciesName);
        return containsData(localSpeciesMap);
    }


    /**
     * Check to see if the given chem species map contains non zero data.
     * @param chemSpeciesMap
     * The map to examine for non zero data.
     * @return
     * True if the map contains non zero data.
     */
    public boolean containsData(SortedMap<Double, Double> chemSpeciesMap) {
        if(chemSpeciesMap != null) {
            for(Double value : chemSpeciesMap.values()) {
                // Unboxed comparison, so -0.0 counts as zero and NaN counts as data. A null or
                // all-zero map gives false.
                if(value != null && value != 0) {
                    return true;
                }
            }
        }
        return false;
    }

}
