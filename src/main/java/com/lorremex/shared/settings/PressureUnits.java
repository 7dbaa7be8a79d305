package com.lorremex.shared.settings;

/**
 * Enum describing the UI version of the pressure units.
 * 
 */
public enum PressureUnits {

	/**
	 * Units in decibar
	 */
	DECIBAR("Decibar"),
	
	/**
	 * Units in pounds per square inch.
	 */
	PSI("PSI");
		
	
	/**
	 * The pressure units.
	 */
	private final String pressureUnits;
	
	
	/**
	 * Constructor.
	 * @param pressureUnits the pressure units.
	 */
	PressureUnits (String pressureUnits)
	{
		this.pressureUnits = pressureUnits;
	}
		
	
	/**
	 * Get the operating value as a string.
	 * @return the units.
	 */
	public String value()
	{
		// value() and toString() both return the label, "Decibar" or "PSI". There is no lookup
		// from a string.
		return pressureUnits;
	}


	@Override
	public String toString ()
	{
		return pressureUnits;
	}
	
	
}
