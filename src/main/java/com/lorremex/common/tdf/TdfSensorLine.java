package com.lorremex.common.tdf;

import com.lorremex.common.types.FieldDataType;
import com.lorremex.common.types.FitType;
import com.lorremex.common.types.SensorType;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * This class is the Java representation of the sensor line in the instrument
 * data format file (TDF).
 */
public class TdfSensorLine extends TdfFileEntry {

    /**
     * This is the lower bound for numeric field lengths.
     */
    public static final Integer ZERO = new Integer("0");
    public static final String SPACE = " ";
    /**
     * Every line written by toString ends with CR LF.
     */
    public static final String CR = "\r\n";
    private String type;
    private String id;
    private String units;
    private String fieldLength;
    private FitType fitType;
    private FieldDataType dataType;
    private ArrayList<String> calibrationLines;
    /**
     * The calibration list stays null until a positive max is set.
     */
    private int maxCalibrationLines;

    /**
     * Constructor method for the TdfSensorLine class:
     *
     * @param type - type of the sensor
     * @param id - string that specifies the wavelength
     * @param units - the units of the measurement
     * @param fieldLength - length of string to be read
     * @param dataType - the variable type of the measured string
     * @param maxCalibrationLines - the number of calibration lines to hold
     * @param fitType - the fit type name
     */
    public TdfSensorLine(String type, String id, String units,
            String fieldLength, FieldDataType dataType,
            int maxCalibrationLines, FitType fitType) {

        // setType runs first, so a null type throws before any other field is set. A null
        // fieldLength throws NullPointerException in setFieldLength.
        setType(type);
        setId(id);
        setUnits(units);
        setFieldLength(fieldLength);
        setDataType(dataType);
        setFitType(fitType);
        setMaxNumbLines(maxCalibrationLines);
    }

    /**
     * Adds a calibration line to the TdfSensorLine class:
     *
     * @param calibrationLine - The string of calibration coeffiecent values
     */
    public void addCalibrationLine(String calibrationLine) {
        // The list is null when the max was never positive.
        if (calibrationLines == null) {
            throw new IllegalArgumentException("Trying to add a Line to"
                    + " a Sensor Defintion with no sensor Lines");
        }

        // The max is a hard capacity; extra lines throw.
        if (calibrationLines.size() >= maxCalibrationLines) {
            throw new IllegalArgumentException("Trying to add a Line to "
                    + "a Sensor Defintion that exceeded max lines");
        }
        calibrationLines.add(calibrationLine);
    }

    /**
     * Removes calibration line from the TdfSensorLine class:
     */
    public void removeCalibrationLines() {
        if (calibrationLines != null) {
            calibrationLines.clear();
        }
        // With the max at 0, any later addCalibrationLine throws, and toString writes 0 and no
        // calibration lines.
        maxCalibrationLines = 0;
    }

    /**
     * Set the datatype
     *
     * @param dataType
     */
    public final void setDataType(FieldDataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Return the data Type
     *
     * @return
     */
    public FieldDataType getDataType() {
        return dataType;
    }

    /**
     * Set the field length value.
     *
     * @param fieldLength
     */
    public final void setFieldLength(String fieldLength) {
        // The literal "V" is accepted exactly and case-sensitively. Anything else must be a
        // decimal integer of at least 0: "0" passes and "-1" is rejected.
        if (fieldLength.equals("V")) {
            this.fieldLength = fieldLength;
        } else {
            Integer positivevalue = null;
            try {
                positivevalue = Integer.parseInt(fieldLength);
            } catch (NumberFormatException nfe) {
                throw new IllegalArgumentException("fieldLength must " + "be 'V' or a positive number");
            }
            if (positivevalue.compareTo(ZERO) < 0) {
                throw new IllegalArgumentException("fieldLength must "
                        + "be a positive number");
            }

            this.fieldLength = fieldLength;
        }
    }

    /**
     * The getter for the field length.
     *
     * @return returns the string
     */
    public String getFieldLength() {
        return this.fieldLength;
    }

    /**
     * Sets the fit type of the sensor line.
     *
     * @param fitType
     */
    public final void setFitType(FitType fitType) {
        this.fitType = fitType;
    }

    /**
     * Gets the fit type of the sensor line.
     *
     * @return FitType
     */
    public FitType getFitType() {
        return fitType;
    }

    /**
     * Sets the ID.
     *
     * @param id - the id string
     */
    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the ID.
     *
     * @return returns the string
     */
    public String getId() {
        return this.id;
    }

    /**
     * Sets the maximum number of coeffecient lines allowed.
     *
     * @param maxCalibrationLines - max number of calibration lines allowed
     */
    public final void setMaxNumbLines(int maxCalibrationLines) {
        // A positive max replaces the list with a new empty one, dropping lines already added.
        // Zero or a negative value keeps the old list, which may be null.
        this.maxCalibrationLines = maxCalibrationLines;
        if (maxCalibrationLines > 0) {
            this.calibrationLines = new ArrayList<String>();
        }
    }

    /**
     * Determines the maximum number of coeffecient lines allowed.
     *
     * @return returns the int - max number of calibration lines allowed
     */
    public int getMaxNumbLines() {
        return this.maxCalibrationLines;
    }

    /**
     * Return the number of lines used
     *
     * @return the number of calibration lines used
     */
    public int getNumbLines() {
        // This throws NullPointerException when the max was never positive.
        return this.calibrationLines.size();
    }

    /**
     * Sets the sensor type.
     *
     * @param type
     * @throws IllegalArgumentException
     */
    public final void setType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("Type Cannot be null");
        }
        this.type = type;
    }

    /**
     * Gets the sensor type string.
     *
     * @return String
     */
    public String getType() {
        return this.type;
    }

    /**
     * Sets the measured sensor units.
     *
     * @param units - e.g. nm, mg, etc.
     */
    public final void setUnits(String units) {
        this.units = units;
    }

    /**
     * Gets the measured sensor units.
     *
     * @return String
     */
    public String getUnits() {
        return this.units;
    }

    /**
     * Converts the information contained in the TDF sensor line into a
     * well-formated string.
     *
     * @return String - well-formated TDF information
     */
    @Override
    public String toString() {
        // The header fields are space-separated in this order: type, id, units, field length, data
        // type, max lines, fit type.
        StringBuilder sb = new StringBuilder();
        sb.append(type).append(SPACE);
        sb.append(id).append(SPACE);
        sb.append(units).append(SPACE);
        sb.append(fieldLength).append(SPACE);
        sb.append(dataType).append(SPACE);
        sb.append(this.maxCalibrationLines).append(SPACE);
        sb.append(this.fitType);

        // if calib lines don't exist, then don't look at them!
        if (calibrationLines != null) {
            // Each calibration line follows on its own CR LF-terminated line.
            sb.append(CR);
            for (String calLine : calibrationLines) {
                sb.append(calLine);
                sb.append(CR);
            }
        } else {
            sb.append(CR);
        }
        return sb.toString();
    }

    /**
     * Determine if the sensor line needs data
     *
     * @return Boolean
     */
    public boolean needsData() {
        // if no max lines, no data required
        if (this.calibrationLines == null) {
            return false;
        } else {
            // Data is needed until the line holds its maximum number of calibration lines.
            return this.getMaxNumbLines() > this.calibrationLines.size();
        }
    }
    
    public boolean isCalibrationBlockLine() {
        // A known field type or the literal UV, in any case, makes this a calibration block line.
        if (SensorType.getFieldType(this.type) != null) {
            return true;
        } else if (this.type.equalsIgnoreCase("UV")) {
            return true;
        } else {
            return false;
        }
    }

     public boolean isTerminator() {
        // The CRLF prefix is case-sensitive; the id TERMINATOR is not.
        return getType().startsWith("CRLF") && getId().equalsIgnoreCase("TERMINATOR");
    }

    /**
     * Gets the calibration coefficients at a specified line number.
     *
     * @param lineIndex
     * @return ArrayList<String> - array list of calibration coefficients
     */
    public ArrayList<String> getCalibrationLineValues(int lineIndex) {
        ArrayList<String> coefficientValues = new ArrayList<String>();

        if (this.calibrationLines != null) {
            // lineIndex must be below the number of lines added.
            String coefficientLine = this.calibrationLines.get(lineIndex);
            // Runs of spaces and tabs count as one separator. For example, "1.0  2.5\t3" gives
            // three tokens.
            StringTokenizer st = new StringTokenizer(coefficientLine, " \t");

            while (st.hasMoreTokens()) {
                coefficientValues.add(st.nextToken());
            }
        }

        return coefficientValues;
    }

    /**
     * Determine if the sensor is a processing sensor. The criteria are:
     * BU or AF data type, 0-field length
     *
     * @return Boolean
     */
    public boolean isProcessingSensor() {
        // The field length must be exactly "0"; "00" does not qualify.
        if ((this.dataType.equals(FieldDataType.BU)
                || this.dataType.equals(FieldDataType.AF))
                && this.fieldLength.equals("0")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a copy of this line with ASCII data types and variable field
     * length.
     *
     * @return
     */
    public TdfSensorLine convertToASCII() {

        String newType = this.type;
        String newlength = "V";
        // INSTRUMENT and SN get a VLF_ prefix and keep their field length; every other type
        // becomes variable length.
        if (this.type.equals("INSTRUMENT") || this.type.equals("SN")) {
            newType = "VLF_" + this.type;
            newlength = this.fieldLength;
        }
        FieldDataType newDataType = this.dataType;
        // Binary types map to ASCII: BU→AU and BF→AF. Others are unchanged.
        switch (this.dataType) {
            case BU:
                newDataType = FieldDataType.AU;
                break;
            case BF:
                newDataType = FieldDataType.AF;
                break;
            default:
                break;
        }
        TdfSensorLine newLine = new TdfSensorLine(newType, this.id, this.units,
                newlength, newDataType, this.maxCalibrationLines, this.fitType);
        // Up to max lines are copied, limited to the calibration lines the source holds.
        for (int i = 0; i < newLine.getMaxNumbLines() && i < this.calibrationLines.size(); i++) {

            newLine.addCalibrationLine(this.calibrationLines.get(i));
        }

        return newLine;
    }
}
