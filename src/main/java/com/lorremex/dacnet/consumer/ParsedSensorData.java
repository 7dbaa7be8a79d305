/*
 * Adds a converted value to raw sensor bytes, so getValue returns the converted object instead of
 * a byte copy; the constructors take either an existing SensorValue or a sensor with its bytes,
 * optionally with an error type.
 */
package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;

public class ParsedSensorData extends RawSensorData implements SensorValue 
{
    private Object convertedData;  // converted value of the raw data
    
    public ParsedSensorData(SensorValue rawData, Object convertedData) 
    {
        super(rawData.getSensor(), rawData.getRawData());
        this.convertedData = convertedData;
    }
    
    /**
     * Used when conversion yields an error: convertedData stays null, so getValue returns null.
     */
    public ParsedSensorData(SensorValue rawData, SensorErrorType errorType)
    {
        super(rawData.getSensor(), rawData.getRawData());
        this.setErrorType(errorType);
    }
    
    public ParsedSensorData(RawSensorData rawData, Object convertedData, SensorErrorType errorType)
    {
        // Chains to the two-argument constructor first, then overrides the NO_ERRORS default.
        this(rawData, convertedData);
        setErrorType(errorType);
    }
    
    public ParsedSensorData(Sensor sensor,byte[] data, Object convertedData)
    {
        super(sensor,data);
        this.convertedData=convertedData;
    }
    
    protected ParsedSensorData(Sensor sensor, byte[] data, SensorErrorType errorType)
    {
        super(sensor,data);
        setErrorType(errorType);
    }
    
    protected ParsedSensorData(Sensor sensor, byte[] data, Object convertedData, SensorErrorType errorType)
    {
        this(sensor,data,convertedData);
        setErrorType(errorType);
    }
    
    /**
     * Keeps returning the converted value even where a subclass overrides getValue; in
     * FitSensorData, for example, getValue gives the fitted value and this gives the value before
     * fitting.
     */
    public Object getUnfitValue() 
    {
        return convertedData;
    }

    @Override
    public Object getValue() 
    {
        return convertedData;
    }   
}
