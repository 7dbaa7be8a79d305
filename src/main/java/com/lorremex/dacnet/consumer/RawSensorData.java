/*
 * Holds a sensor and a private copy of its raw bytes, with an error type that starts as NO_ERRORS
 * and that subclass constructors may replace.
 */
package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;

import java.util.Arrays;

/**
 * Raw sensor data with their sensor definition
 */
public class RawSensorData implements SensorValue
{
    private final Sensor sensor;
    private SensorErrorType errorType=SensorErrorType.NO_ERRORS;
    private final byte[] data; 
    
    public RawSensorData(Sensor sensor, byte[] data)
    {
        this.sensor=sensor;
        // The bytes are copied so the caller can reuse its buffer; a null array throws
        // NullPointerException here.
        this.data = Arrays.copyOf(data, data.length);
    }
    
    @Override
    public Sensor getSensor()
    {
        return this.sensor;
    }
    
    @Override
    public byte[] getRawData() 
    {
        return Arrays.copyOf(data, data.length);
    }

    @Override
    public String getIdentifier()
    {
        return sensor.getSensorId();
    }

    @Override
    public SensorErrorType getErrorType() 
    {
        return errorType;
    }

    
    /**
     * Final, so the subclass constructors that call it always run this body and never an override.
     */
    public final void setErrorType(SensorErrorType errorType)
    {
        this.errorType = errorType;
    }

    @Override
    public Object getValue()
    {
        return Arrays.copyOf(data, data.length);
    }   
    
   
}
