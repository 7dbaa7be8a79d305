package com.lorremex.dacnet.instPkg.frame;

import com.lorremex.dacnet.util.DacnetException;
import com.lorremex.dacnet.util.LogMessage;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An Enum for the different types of spectrum sensor groups.
 */
public enum SpectrumType {
	LIGHT ("Light"),
	DARK ("Dark");
	
	private final String spectrumType;

	SpectrumType(String type) {
		this.spectrumType = type;
	}
	
	/**
	 * Get the SpectrumType String.
	 * @return the SpectrumType
	 */
	@Override
	public String toString() {
		// Returns the display text ("Light" or "Dark"), which is what getValue matches, not the
		// constant name.
		return String.valueOf(this.spectrumType);
	}

	/**
	 * Takes in a string and returns a SpectrumType if the string matches.
	 * @param name SpectrumType String
	 * @return the Specified SpectrumType
	 * @throws DacnetException if SpectrumType is invalid
	 */
	public static SpectrumType getValue(String name) throws DacnetException {
		// The match is case-sensitive, so "LIGHT" or "light" is rejected. A null name finds no
		// match and also throws.
		for (SpectrumType type: SpectrumType.getAll()) {
			if (type.toString().equals(name)) {
				return type;
			}
		}
		
		throw new DacnetException(LogMessage.M6031, new Object[]{"Invalid Spectrum Type"});
	}

	/**
	 * Gets all the possible settings.
	 * @return the possible values of SpectrumType
	 */
	public static Collection<SpectrumType> getAll() {
		// A new list is built on each call. A new constant must be added here too, or getValue
		// will never return it.
		Collection<SpectrumType> all = new ArrayList<SpectrumType>();
		
		all.add(LIGHT);
		all.add(DARK);
		
		return all;
	}
}
