package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;

/**
 * Sensor definition for raw sensor data
 *
 */
public interface SensorValue
{
  
    /**
     * Implementations differ. getSensor and getRawData may return null, and the type returned by
     * getValue depends on the implementation.
     */
    public String getIdentifier();
    
    /**
     * Get the raw bytes for the sensor value
     */
    public byte[] getRawData();
    
    /**
     * Get the value for sensor
     */
    public Object getValue();
    
    /**
     * Get the sensor definition
     */
    public Sensor getSensor();
    
    /**
     * Get the sensor error type associated with sensor data
     */
    public SensorErrorType getErrorType();
}
