package com.lorremex.shared.settings;

/**
 * Enum describing the OxygenUnits
 */
public enum OxygenUnits {

	/**
	 * Units in ml/liter
	 */
	ML_L("ml/L"),

	/**
	 * Units in mg/liter
	 */
	MG_L("mg/L"),
		
	/**
	 * The lone semicolon after the trailing comma lets constants be appended without editing the
	 * line before.
	 */
	;
	
	/**
	 * The oxygen units.
	 */
	private final String oxygenUnits;
	
	
	/**
	 * Constructor.
	 * @param oxygenUnits the oxygen units
	 */
	OxygenUnits (String oxygenUnits)
	{
		this.oxygenUnits = oxygenUnits;
	}
		
	
	/**
	 * Get the operating value as a string.
	 * @return the units.
	 */
	public String value()
	{
		// value() and toString() both return the label, for example "mg/L". There is no reverse
		// lookup.
		return oxygenUnits;
	}


	@Override
	public String toString ()
	{
		return oxygenUnits;
	}
	
	
}
