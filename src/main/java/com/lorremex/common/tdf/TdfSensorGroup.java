package com.lorremex.common.tdf;

import com.lorremex.common.types.FieldDataType;
import com.lorremex.common.types.FitType;
import com.lorremex.common.types.SensorType;
import com.lorremex.common.util.InstrumentUtilityException;
import com.lorremex.common.util.LogMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * This class is the Java representation of a group of sensor blocks inside an
 * instrument Data Format File (TDF).
 */
public class TdfSensorGroup extends TdfFileEntry {

    /**
     * Keys are sequence positions and set the output order. Appending and shifting assume the keys
     * run 0..size-1 with no gaps.
     */
    private SortedMap<Integer, TdfFileEntry> sensorDefinitionLines;
    private TdfSensorLine delimiterLine = null;
    private SensorType type;

    public TdfSensorGroup(SensorType type) {
        this.type = type;
        sensorDefinitionLines = new TreeMap<Integer, TdfFileEntry>();
    }

    /**
     * Constructor for Sensor Group
     *
     * @param sensorLine
     * @param type
     */
    public TdfSensorGroup(TdfSensorLine sensorLine, SensorType type) {
        this(type);
        // The first sensor line sits at position 0.
        sensorDefinitionLines.put(0, sensorLine);
    }

    /**
     * Constructor for Sensor Group, adds TdfComment Line
     *
     * @param comment
     * @param type
     */
    public TdfSensorGroup(TdfComment comment, SensorType type) {
        this(type);
        // A comment at position 0 is what getCommentLines looks for.
        sensorDefinitionLines.put(0, comment);
    }

    protected SortedMap<Integer, TdfFileEntry> getSensorDefinitionLines() {
        return sensorDefinitionLines;
    }

    /**
     * Gets the Sensor type for the sensor group.
     *
     * @return SensorType
     */
    public SensorType getType() {
        return type;
    }

    /**
     * With rearrangeInstrument, every later entry moves down one slot and the last key is dropped.
     * For example, keys 0..3 with remove(1, true) copy 2→1 and 3→2, write null into 3, then remove
     * key 3. This assumes the keys are contiguous.
     */
    public void remove(Integer sequence, boolean rearrangeInstrument) {
        if (rearrangeInstrument) {
            int size = sensorDefinitionLines.size();

            for (int i = sequence; i < size; i++) {
                TdfFileEntry entry = sensorDefinitionLines.get(i + 1);

                update(i, entry);
            }
            remove(size - 1);
        } else {
            remove(sequence);
        }
    }

    public void remove(Integer index) {
        sensorDefinitionLines.remove(index);
    }

    /**
     * Add a sensor line with a specific order
     *
     * @param index
     * @param sensorBlock
     */
    public void update(Integer index, TdfFileEntry sensorBlock) {
        sensorDefinitionLines.put(index, sensorBlock);
    }

    public void addSensorLine(TdfSensorLine sensorLine) {
        // The new line goes to key size. That is the end only while the keys are 0..size-1;
        // otherwise it overwrites an existing key.
        Integer size = sensorDefinitionLines.size();
        sensorDefinitionLines.put(size, sensorLine);
    }

    /**
     * Replaces the sensor line whose id matches the key, or appends the line
     * if none matches.
     *
     * @param sensorLine
     * @param key
     */
    public void addSensorLine(TdfSensorLine sensorLine,
            Double key) {
        // The match compares the text of Double.toString. A key of 412 renders as "412.0", so the
        // id must be written that way, ignoring case and surrounding spaces.
        for (Integer sensorSeq : sensorDefinitionLines.keySet()) {
            TdfFileEntry sensor = sensorDefinitionLines.get(sensorSeq);
            if (sensor instanceof TdfSensorLine) {
                String wavelength = ((TdfSensorLine) sensor).getId().trim();
                if (key.toString().equalsIgnoreCase(wavelength)) {
                    // A matched line is replaced in place and keeps its position.
                    sensorDefinitionLines.put(sensorSeq, sensorLine);
                    return;
                }
            }
        }

        addSensorLine(sensorLine);
    }

    /**
     * Sets the delimiter line for the sensor.
     *
     * @param delimLine
     */
    public void setDelimiterLine(TdfSensorLine delimLine) {
        delimiterLine = delimLine;
    }

    public void updateCommentBlock(TdfComment comment) {
        // Slot 0 is overwritten whatever it held, sensor line or comment.
        sensorDefinitionLines.put(0, comment);
    }

    /**
     * Converts the sensor group to an ascii-delimited String.
     *
     * @return String
     */
    @Override
    public String toString() {
        // The delimiter line, when set, is written before every entry. A blank line follows each
        // entry except lines with fit type DELIMITER, so delimiters stay adjacent to the next
        // line.
        TdfBlankLines blankLine = new TdfBlankLines();
        StringBuilder sb = new StringBuilder();

        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (delimiterLine != null) {
                sb.append(delimiterLine);
            }
            sb.append(entry);
            // add spacing between sensor groups
            if (entry instanceof TdfSensorLine) {
                TdfSensorLine sensorLine = (TdfSensorLine) entry;
                if (sensorLine.getFitType() != FitType.DELIMITER) {
                    sb.append(blankLine);
                }
            } else {
                sb.append(blankLine);
            }
        }

        return sb.toString();
    }

    /**
     * Determine if this sensor Group is Radience
     *
     * @return
     */
    public boolean isRadience() {
        // Only the first sensor line decides; comments are skipped. A group with no sensor lines
        // is not radiance.
        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (entry instanceof TdfSensorLine) {
                TdfSensorLine sdl = (TdfSensorLine) entry;

                /**
                 * find the first type being this sensor
                 */

                SensorType sensorType = SensorType.getFieldType(sdl.getType());

                return sensorType.isRadience();
            }
        }
        return false;
    }

    /**
     * Determines the sensor type for the sensor group.
     *
     * @return SensorType
     */
    public SensorType getSensorType() {
        // The first sensor line's type string takes precedence over the constructor type. The
        // stored type is used only when the group has no sensor lines.
        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (entry instanceof TdfSensorLine) {
                return SensorType.getFieldType(((TdfSensorLine) entry).getType());
            }
        }

        return type;
    }

    /**
     * Returns the number of the sensors (excluding delimiters) in a group.
     *
     * @return The number of actual sensors in the group
     */
    public int getNumberSensors() {
        // Comments and lines with fit type NONE or DELIMITER are not counted.
        int i = 0;
        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (entry instanceof TdfSensorLine) {
                FitType fitType = ((TdfSensorLine) entry).getFitType();
                if (!fitType.equals(FitType.NONE) && !fitType.equals(FitType.DELIMITER)) {
                    i++;
                }
            }
        }

        return i;
    }

    /**
     * Get the number of Elements in a Sensor group (includes Delimiterr)
     *
     * @return
     */
    public Integer getNumberOfElements() {
        // Every entry is counted, comments included.
        return this.sensorDefinitionLines.size();
    }

    public Collection<TdfFileEntry> getGroupSensors() {
        // This is the map's live values view, in sequence order.
        return sensorDefinitionLines.values();
    }

    /**
     * Overrides the sensor type of the group and of all its sensor lines.
     *
     * @param sensor
     */
    public void overrideSensorType(SensorType sensor) {

        // Both the group type and each line's type string change, so getSensorType then agrees
        // with the new type.
        type = sensor;

        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (entry instanceof TdfSensorLine) {
                TdfSensorLine line = (TdfSensorLine) entry;

                line.setType(sensor.toString());
            }
        }
    }

    /**
     * Gets all non-"NONE" wavelengths from sensor group.
     *
     * @return A Set of Wavelengths.
     */
    public SortedSet<Double> getWavelengths() {
        // Ids other than NONE must parse as numbers, or new Double throws NumberFormatException.
        // Equal wavelengths collapse into one entry.
        SortedSet<Double> wl = new TreeSet<Double>();
        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (entry instanceof TdfSensorLine) {
                String id = ((TdfSensorLine) entry).getId().trim();
                if (!id.equalsIgnoreCase("NONE")) {
                    wl.add(new Double(id));
                }

            }
        }

        return wl;
    }

    /**
     * Maps each wavelength to the second value of its first calibration line.
     *
     * @return
     */
    public SortedMap<Double, Double> getCalCoefficientMap() {
        // The value is the second whitespace-separated token of the first calibration line. For
        // example, "0.0 1.25" maps to 1.25, so that line needs at least two tokens.
        SortedMap<Double, Double> calCoeffMap = new TreeMap<Double, Double>();
        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (entry instanceof TdfSensorLine) {
                TdfSensorLine sdl = (TdfSensorLine) entry;
                String id = sdl.getId().trim();

                if (!id.equalsIgnoreCase("NONE")) {
                    Double wavelength = new Double(id);

                    ArrayList<String> coefficients =
                            sdl.getCalibrationLineValues(0);

                    if (!coefficients.isEmpty()) {
                        String value = coefficients.get(1);

                        if (!value.equals("")) {
                            calCoeffMap.put(wavelength, new Double(value));
                        }
                    }

                }
            }
        }

        return calCoeffMap;
    }

    /**
     * Returns the fourth calibration value of the first OPTIC3 or OPTIC4
     * sensor line, or null if there is none.
     *
     * @return
     */
    public Double getIntegrationTime() {
        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (entry instanceof TdfSensorLine) {
                TdfSensorLine sdl = (TdfSensorLine) entry;
                // Fit type names are compared case-insensitively.
                String fitType = sdl.getFitType().toString().trim();

                if (fitType.equalsIgnoreCase("OPTIC3") ||
                        fitType.equalsIgnoreCase("OPTIC4")) {
                    ArrayList<String> coefficients =
                            sdl.getCalibrationLineValues(0);

                    // The fourth token of the first calibration line is used. For example, "a b c
                    // 0.128" gives 0.128. Only the first OPTIC3 or OPTIC4 line is consulted.
                    String value = coefficients.get(3);

                    if (value != null) {
                        return new Double(value.trim());
                    }

                }
            }
        }

        return null;
    }

    /**
     * Checks that no wavelength occurs twice in the group.
     *
     * @return
     */
    public boolean isValid() throws InstrumentUtilityException {
        // Ids are compared as Doubles, so "412" and "412.0" count as duplicates. A duplicate
        // throws rather than returning false.
        ArrayList<Double> al = new ArrayList<Double>();
        for (TdfFileEntry entry : sensorDefinitionLines.values()) {
            if (entry instanceof TdfSensorLine) {
                String id = ((TdfSensorLine) entry).getId().trim();

                if (!id.equalsIgnoreCase("NONE")) {
                    Double wl = new Double(id);
                    if (!al.contains(wl)) {
                        al.add(new Double(id));
                    } else {
                        throw new InstrumentUtilityException(LogMessage.DUPLICATE_WL_CAL_FILE,
                                new Object[]{wl});
                    }
                }
            }
        }
        return true;
    }

    public TdfComment getCommentLines() {
        // Only position 0 is checked for a comment.
        TdfFileEntry entry = sensorDefinitionLines.get(0);

        if (entry instanceof TdfComment) {
            return (TdfComment) entry;
        }

        return null;
    }

    /**
     *
     * @param delim
     * @param size
     */
    public void addDelimiter(String delim, String size) {
        // The delimiter has id NONE, so it is left out of wavelengths and calibration maps. Its
        // max of 0 lines leaves its calibration list null. It is appended at the end.
        addSensorLine(new TdfSensorLine("FIELD", "NONE", delim, size,
                FieldDataType.AS, 0, FitType.DELIMITER));
    }
}
