/*
 * Wraps an ArraySensor together with one SensorValue per array element, exposing them through the
 * SensorValue interface; the array is copied on the way in and again on every getValue call, but
 * the element objects themselves are shared.
 */
package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensor;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;

import java.util.Arrays;

public class ArraySensorData implements SensorValue 
{

    private final ArraySensor sensor;
    private final SensorValue[] rawData;
    
    public ArraySensorData(ArraySensor sensor, SensorValue[] rawData)
    {
        this.sensor = sensor;
        // A shallow copy, so later changes to the caller's array don't show here; a null array
        // throws NullPointerException at rawData.length.
        this.rawData = Arrays.copyOf(rawData, rawData.length);
    }
    
    @Override
    public String getIdentifier()
    {
        return sensor.getSensorId();
    }

    @Override
    public Object getValue()
    {
        return Arrays.copyOf(rawData, rawData.length);
    }
    
    @Override
    public Sensor getSensor() 
    {
       return sensor;
    }

    @Override
    public SensorErrorType getErrorType() 
    {
        // Always NO_ERRORS; each element keeps its own error type.
        return SensorErrorType.NO_ERRORS;
    }

    @Override
    public byte[] getRawData() 
    {
        return null;
    }   

}
