package com.lorremex.common.tdf;

/**
 * Base class representation of a TDF file entry. 
 * This generic class is to to represent Calibrations, WaveInfo sections, 
 * comments and other entries in the file in a generic fashion.
 * Instances of these object do not care about exceptions etc.
 * They are merely containers for properties and values.
 */
public abstract class TdfFileEntry {

	/**
	 * Null until a TdfFrame assigns it. TdfFrame.append numbers entries from 1, but update and the
	 * rebuilding methods do not renumber the stored value.
	 */
	Integer sequenceNumber;

	/**
	 * Retrieve the sequence number (location) of this item in the file
	 * 
	 * @return Location number of the item in the file
	 */
	public Integer getSequence() {
		return this.sequenceNumber;
	}

	/**
	 * Set the sequence number for this item in the file
	 * 
	 * @param sequenceNumber Location number of the item in the file
	 */
	public void setSequence(Integer sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
