package com.lorremex.dacnet.destination.header;

/**
 * When a SensorHeaderRecord has a listener, it hands new values here instead of storing them.
 */
public interface HeaderListener
{
	/**
	 * Method called when a new value for the sensor header 
	 * is parsed from a telemetry frame.
	 * 
	 * @param headerRecord
	 * @param value
	 */
	public void sensorValue(SensorHeaderRecord headerRecord,
			String value);
}
