package com.lorremex.common.tdf;

import com.lorremex.common.types.FieldDataType;
import com.lorremex.common.types.FitType;
import com.lorremex.common.types.SensorType;
import com.lorremex.common.util.InstrumentUtilityException;
import com.lorremex.common.util.LogMessage;

import java.io.File;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeMap;

/**
 * This represents a single TDF file.  It provides a very generic representation
 * of a single TDF file.  
 * <p>Instance variables may not be fully filled out.
 * For example, the definition block may not be available.
 * If the TdfFile has more than one calibration block then 
 * isValid() throws an exception.
 * 
 */
public class TdfFrame {

	/**
	 * Keys are sequence numbers starting at 1. append() uses size()+1 as the next key, so it
	 * counts on keys running 1..size with no gaps. Iteration is always in ascending key order.
	 */
	private TreeMap<Integer, TdfFileEntry> calFileMap;

	private final File sourceFile;

	/**
	 * A free-form label, separate from getFrameTypeEnum(), which derives the type from the
	 * instrument id.
	 */
	private String frameType = "UNKNOWN";
	private String frameDescription;
	private String spectrumType;

	/**
	 * Default constructor. Create the file without default values for instrument.
	 *
     * @param sourceFile the source file of the returned TDF.
     */
	public TdfFrame(File sourceFile) {
        this.sourceFile = sourceFile;
        this.calFileMap = new TreeMap<>();
	}

    /**
     * Obtain the type of frame, as a String.
     * @return the frame type
     * @see <a href='../../../../com/lorremex/common/tdf/TdfFrame.html#setFrameType(java.lang.String)'>setFrameType</a>
     */
    public String getFrameType() {
        return frameType;
    }

    /**
     * Set the type of frame, as a String.
     * @param frameType the frame type
     * @see <a href='../../../../com/lorremex/common/tdf/TdfFrame.html#getFrameType()'>getFrameType</a>
     */
    public void setFrameType(String frameType) {
        this.frameType = frameType;
    }

    /**
     * Obtain the frame description.
     * @return the frame description
     * @see <a href='../../../../com/lorremex/common/tdf/TdfFrame.html#setFrameDescription(java.lang.String)'>setFrameDescription</a>
     */
    public String getFrameDescription() {
        return frameDescription;
    }

    /**
     * Set the frame description.
     * @param frameDescription the frame description
     * @see <a href='../../../../com/lorremex/common/tdf/TdfFrame.html#getFrameDescription()'>getFrameDescription</a>
     */
    public void setFrameDescription(String frameDescription) {
        this.frameDescription = frameDescription;
    }

    /**
     * Obtain the spectrum type, as a String.
     * @return the spectrum type
     * @see <a href='../../../../com/lorremex/common/tdf/TdfFrame.html#setSpectrumType(java.lang.String)'>setSpectrumType</a>
     */
    public String getSpectrumType() {
        return spectrumType;
    }

    /**
     * Set the spectrum type, as a String.
     * @param spectrumType the spectrum type
     * @see <a href='../../../../com/lorremex/common/tdf/TdfFrame.html#getSpectrumType()'>getSpectrumType</a>
     */
    public void setSpectrumType(String spectrumType) {
        this.spectrumType = spectrumType;
    }

    /**
     * Append a TdfFileEntry (such as TdfSensorLine) to this TdfFrame.
     * @param entry the entry to append
     */
	public void append(TdfFileEntry entry) {
		if (entry != null) {			
			// Example: with three entries the new one gets key 4. Null entries are ignored and
			// take no number.
			Integer sequence = this.calFileMap.size() + 1;
			entry.setSequence( sequence );				
			this.calFileMap.put(sequence, entry);
		}
	}

    /**
     * Find the first TDF file line (IE a TdfSensorLine object) associated with a specific sensor name.
     * @param sensorName the name of the sensor
     * @return the associated TdfFileEntry, or null if it doesn't exist
     */
	public TdfFileEntry findFirstEntry(String sensorName) {
		for (Integer sequence : this.calFileMap.keySet()) {
			// Exact, case-sensitive match, unlike getSensotData, which ignores case.
			Object possible = this.calFileMap.get(sequence);
			if (possible instanceof TdfSensorLine) {
				TdfSensorLine element = (TdfSensorLine) possible;
				if (element.getType().equals(sensorName)) {
					return element;
				}
			}
		}
		return null;
	}

    /**
     * Get the number of TdfFileEntry's in this TdfFrame.
     * @return the number of TdfFileEntry
     */
	public Integer getNumberOfElements() {
		return this.calFileMap.size();
	}

    /**
     * Retrieve the TdfSensorLine that defines the instrument type.
     * @return the instrument data, as a TdfSensorLine, or null if there isn't any
     */
	public TdfSensorLine getInstrumentData() {
		// Returns the first match in sequence order for either prefix.
		for (TdfFileEntry entry : this.calFileMap.values()) {
			if (entry instanceof TdfSensorLine) {
				TdfSensorLine sensorEntry = (TdfSensorLine) entry;
				if (sensorEntry.getType().startsWith("INSTRUMENT")) {
					return sensorEntry;
				}
				if (sensorEntry.getType().startsWith("VLF_INSTRUMENT")) {
					return sensorEntry;
				 }
			}
		}
		return null;
	}

    /**
     * Get the TdfSensorLine of the provided sensor type (such as 'INSTRUMENT').
     * @param type the type of the sensor.
     * @return the requested TdfSensorLine, or null if the type doesn't exist
     */
    public TdfSensorLine getSensotData(String type) {
		for (TdfFileEntry entry : this.calFileMap.values()) {
			if (entry instanceof TdfSensorLine) {
				TdfSensorLine sensorEntry = (TdfSensorLine) entry;
				if (sensorEntry.getType().equalsIgnoreCase(type)) {
					return sensorEntry;
				}
			}
		}
		return null;
	}

    /**
     * Obtain the internal type of the instrument loaded in this TdfFrame.
     * @return the instrument type
     */
	public String getInstrumentID() {
		// Throws NullPointerException when no instrument line exists.
		return this.getInstrumentData().getType();
	}

    /**
     * Determine if the TDF file loaded in this object correspond to a radiance sensor.
     * @return true if it is a radiance TDF file, false otherwise.
     */
    public boolean isRadience() {
		// This method, getSensorType, overrideSensortype and getWavelengths all require a
		// calibration block; without one they throw NullPointerException.
		return this.getCalibrationBlock().isRadience();
	}

    /**
     * Get the full file header.
     * @return full file header
     */
    @Override
	public String toString() {
		// Entries are concatenated in sequence order. Blank-line and comment entries carry their
		// own CRLFs.
		StringBuilder sb = new StringBuilder();
		for (TdfFileEntry entry : this.calFileMap.values()) {
			sb.append(entry);
		}
		return sb.toString();
	}

    /**
     * Get the source file associated with this TdfFrame.
     * @return the source file
     */
	public File getSourceFile() {
		return this.sourceFile;
	}

    /**
     * Get the calibration information (as a TdfSensorGroup) of this TdfFrame.
     * @return the calibration information
     */
	public TdfSensorGroup getCalibrationBlock() {
		// Returns the first block. isValid() rejects frames holding more than one.
		for (TdfFileEntry entry : this.calFileMap.values()) {
			if( entry instanceof TdfSensorGroup) {
				return (TdfSensorGroup)entry;
			}
		}
		return null;
	}

    /**
     * Get the last entry in this TdfFrame.
     * @return the last entry
     */
	public TdfFileEntry getLastValue() {
		if (!this.calFileMap.isEmpty()) {
			final Integer lastKey = this.calFileMap.lastKey();			
			return this.calFileMap.get(lastKey);
		}
		return null;
	}

    /**
     * Get the sequence number of a TdfFileEntry.
     * @param entry the entry
     * @return the sequence number, or null if entry is not found
     */
	public Integer getIndex(TdfFileEntry entry) {
		for (Integer key : this.calFileMap.keySet()) {			
			if (this.calFileMap.get(key).equals(entry)) {
				return key;
			}
		}
		return null;
	}

    /**
     * Update the provided entry, replacing it by the new provided entry.
     * @param sequenceNum sequence number of the entry
     * @param frameEntryToAdd new entry
     */
	public void update(Integer sequenceNum, TdfFileEntry frameEntryToAdd) {
		// Replaces or adds at that key without calling setSequence on the new entry.
		this.calFileMap.put(sequenceNum, frameEntryToAdd);
	}

    /**
     * Get the SensorType associated with the currently loaded TdfFrame.
     * @return the associated SensorType.
     */
	public SensorType getSensorType() {
		return this.getCalibrationBlock().getSensorType();
	}

    /**
     * Override the SensorType loaded in the instrument file.
     * @param sensor the new SensorType
     */
	public void overrideSensortype(SensorType sensor) {
		this.getCalibrationBlock().overrideSensorType(sensor);
	}

    /**
     * Get the serial number of the currently loaded TDF file.
     * @return the serial number (as a String)
     */
	public String getSerialNumber() {
		// Returns an empty string, not null, when there is no serial line or its id is null.
		TdfSensorLine line = this.getSerialNumberData();
		if (line == null) {
			return "";
		}
		String sn = line.getId();
		if (sn != null) {
			return sn;
		} else {
			return "";
		}
	}

    /**
     * Retrieve all wavelengths values defined in the currently loaded TDF file.
     * @return the wavelengths values
     */
	public SortedSet<Double> getWavelengths() {
		return this.getCalibrationBlock().getWavelengths();
	}

    /**
     * Set the first comment entry of currently loaded TdfFile.
     * @param cb the TdfComment associated with the first comment of the frame
     */
	public void updateFirstComment(TdfComment cb) {
		// Needs a comment before the first sensor line. Otherwise index is null, and TreeMap.put
		// throws NullPointerException on a null key.
		Integer index = this.getIndex(this.getFirstComment());
		this.update(index, cb);
	}

    /**
     * Obtain the first comment associated with loaded TdfFile.
     * @return the TdfComment associated with the loaded frame, or null if there isn't any
     */
	public TdfComment getFirstComment() {
		// Only comments placed before the first sensor line count. Blank-line entries there are
		// passed over.
		for (TdfFileEntry entry : this.calFileMap.values()) {
			if (entry instanceof TdfSensorLine) {
				break; // Missed the first comment entry
			} else {
				if (entry instanceof TdfComment) {
					return (TdfComment) entry;
				} else {
					continue;
				}
			}
		}
		return null;
	}

    /**
     * Determine if the currently loaded file in this object is a valid TDF frame.
     * @return true if it is, false otherwise.
     * @throws InstrumentUtilityException if an error occurred during loading
     */
	public boolean isValid() throws InstrumentUtilityException {
		int numberOfCalibrationBlocks = 0;
			
		// A missing instrument line throws rather than returning false, which is why the parser
		// skips empty frames first.
		if( this.getInstrumentData() == null) {			
			throw new InstrumentUtilityException(LogMessage.NO_INSTRUMENT_ID);
		}

		for( TdfFileEntry entry : this.calFileMap.values()) {
			if( entry instanceof TdfSensorGroup ) {
				numberOfCalibrationBlocks++;
			}
		}
		// More than one calibration block also throws instead of returning false.
		if( numberOfCalibrationBlocks > 1 ) {
			throw new InstrumentUtilityException(LogMessage.MORE_THAN_1_CAL_BLOCK);
		}

		// No calibration block: the frame is considered valid
		TdfSensorGroup calibrationBlock = this.getCalibrationBlock();
		if (calibrationBlock != null) {
			return calibrationBlock.isValid();
		}
		else {
			return true;
		}
	}

    /**
     * Obtain the serial number data, as a TdfSensorLine.
     * @return the serial number data
     */
	public TdfSensorLine getSerialNumberData() {
		for( TdfFileEntry entry : this.calFileMap.values()) {
			if( entry instanceof TdfSensorLine ) {
				TdfSensorLine sensorEntry = (TdfSensorLine) entry;
				// Exact, case-sensitive match on "SN" or "VLF_SN". The first match in sequence
				// order wins.
				if( sensorEntry.getType().equals("SN") || sensorEntry.getType().equals("VLF_SN"))
					return sensorEntry;
			}
		}
		return null;		
	}

    /**
     * Get the entry associated with the provided sequence number.
     * @param sequenceNum the sequence number requested.
     * @return the associated entry
     */
    public TdfFileEntry get(Integer sequenceNum) {
		return this.calFileMap.get(sequenceNum);
	}

    /**
     * Remove the entry associated with the provided sequenceNum.
     * @param sequenceNum the sequence number.
     */
    public void remove(Integer sequenceNum) {
		this.calFileMap.remove(sequenceNum);
	}

    /**
     * Insert an entry in the loaded TdfFile.
     * @param insertAfter the TdfFileEntry after which the entry must be inserted
     * @param entry the entry to be added
     */
	public void insert(TdfFileEntry insertAfter, TdfFileEntry entry) {
		// Example: A B C D at keys 1-4, inserting X after B, gives A B X C D at keys 1-5. Later
		// entries are shifted by key only, and their stored sequence numbers are not updated.
		TreeMap<Integer, TdfFileEntry> newFileMap = new TreeMap<>();
		Integer insertAfterkey = null;

		for (Integer sequence : this.calFileMap.keySet()) {
			TdfFileEntry item = this.calFileMap.get(sequence);
			if (insertAfter.equals(item)) {
				insertAfterkey = (sequence + 1);
			}
		}

		if (insertAfterkey != null) {
			for (Integer sequence : this.calFileMap.keySet()) {
				if (sequence > insertAfterkey) {
					newFileMap.put(sequence, this.calFileMap
							.get(sequence - 1));
				} else if (sequence < insertAfterkey) {
					newFileMap.put(sequence, this.calFileMap
							.get(sequence));
				} else  {
					newFileMap.put(sequence, entry);
				}
			}
			newFileMap.put((this.calFileMap.size() + 1),
					Integer.valueOf(this.calFileMap.size() + 1).equals(insertAfterkey)
							? entry : this.calFileMap.get(this.calFileMap.size()));

			this.calFileMap = newFileMap;
		}
	}

    /**
     * Remove the TdfFileEntry, if it exists.
     * @param entry the entry to remove
     */
	public void remove(TdfFileEntry entry) {
		// Example: removing B from A B C D gives A C D at keys 1-3, each shifted key taking the
		// following entry. Stored sequence numbers are not updated.
		TreeMap<Integer, TdfFileEntry> newFileMap = new TreeMap<>();
		Integer entrykey = null;

		for (Integer sequence : this.calFileMap.keySet()) {
			TdfFileEntry item = this.calFileMap.get(sequence);
			if (entry.equals(item)) {
				entrykey = sequence;
			}
		}

		if (entrykey != null) {
			this.calFileMap.remove(entrykey);
			for (Integer sequence : this.calFileMap.keySet()) {
				if (sequence < entrykey) {
					newFileMap.put(sequence, this.calFileMap
							.get(sequence));
				} else {
					newFileMap.put(sequence - 1, this.calFileMap
							.get(sequence));
				}
			}
			this.calFileMap = newFileMap;
		}
	}

    /**
     * Insert TdfFileEntry after a specified sequence number.
     * @param sequence number after which TdfFileEntry is inserted
     * @param entry TdfFileEntry to insert
     * @param rearrangeInstrument true if frame needs to be reorganized. false otherwise
     */
	public void insert(Integer sequence, TdfFileEntry entry, boolean rearrangeInstrument) {

		int size;
		TdfFileEntry tempFileEntry;

		if (rearrangeInstrument) {
			size = this.calFileMap.size();
			for (int i = size; i >= sequence; i--) {
				tempFileEntry = this.calFileMap.get(i);
				this.update(i + 1, tempFileEntry);
			}
			this.update(sequence, entry);
		} else {
			// Without rearranging, the entry at that key is overwritten, not shifted.
			this.update(sequence, entry);
		}

	}

    /**
     * Remove a TdfFileEntry with provided sequence number.
     * @param sequence the entry's sequence number
     * @param rearrangeInstrument true to reorganize frame, false otherwise
     */
	public void remove(Integer sequence, boolean rearrangeInstrument) {
		int size;
		TdfFileEntry tempFileEntry;

		if (rearrangeInstrument) {
			size = this.calFileMap.size();
			for (int i = sequence; i < size; i++) {
				tempFileEntry = this.calFileMap.get((i + 1));
				this.update(i, tempFileEntry);
			}
			this.remove(Integer.valueOf(size));
		} else {
			// Without rearranging, the key is dropped and leaves a gap in the numbering.
			this.remove(sequence);
		}

	}

    /**
     * Get all entries (TdfFileEntry) as a collection.
     * @return all entries
     */
    public Collection<TdfFileEntry> getEntries() {
		// A live view of the current map. insert(TdfFileEntry, ...) and remove(TdfFileEntry)
		// replace the map, so a view taken earlier stops reflecting this frame.
		return this.calFileMap.values();
	}

    /**
     * Get the type of the loaded frame.
     * @return the type of the loaded frame
     */
	public FrameType getFrameTypeEnum() {
		// An instrument id starting with "VLF" means ASCII; everything else is BINARY. VARBINARY
		// is never returned here. Throws when there is no instrument line.
		if (this.getInstrumentID().startsWith("VLF")) {
			return FrameType.ASCII;
		} else {
			return FrameType.BINARY;
		}

	}

    /**
     * Add a TDF delimiter (a delimited data block).
     * @param delim the delimiter
     * @param size the size of the block
     */
	public void addDelimiter(String delim, String size) {
		// A delimiter line has no following calibration lines, hence the count of 0.
		this.append(new TdfSensorLine("FIELD",
				"NONE", delim, size,
				FieldDataType.AS, 0,
				FitType.DELIMITER));
	}

    /**
     * Add a terminator.
     */
	public void addASCIITerminator() {
		// The value is the escaped text for CR LF, given with a size of two bytes.
		this.append(new TdfSensorLine("TERMINATOR",
				"NONE", "'\\x0D\\x0A'", "2",
				FieldDataType.AS, 0,
				FitType.DELIMITER));
	}
}
