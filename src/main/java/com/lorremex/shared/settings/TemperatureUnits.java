/*
 * Temperature unit choices, each holding a display label that value() and toString() both return
 * unchanged.
 */
package com.lorremex.shared.settings;

public enum TemperatureUnits {

	CELSIUS("Celsius"),
	FAHRENHEIT("Fahrenheit"),
	;
	
	private final String temperatureUnits;
	
	TemperatureUnits (String temperatureUnits)
	{
		this.temperatureUnits = temperatureUnits;
	}
		
	
	public String value()
	{
		return temperatureUnits;
	}


	@Override
	public String toString ()
	{
		return temperatureUnits;
	}
	
	
}
