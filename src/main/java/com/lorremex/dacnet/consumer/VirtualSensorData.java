/*
 * Carries a value computed for a VirtualSensor rather than read from frame bytes, so it has no raw
 * data and takes its identifier from the VirtualSensor it was built with.
 */
package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensor;

public class VirtualSensorData implements SensorValue 
{

    private final VirtualSensor sensor;
    private SensorErrorType errorType=SensorErrorType.NO_ERRORS;
    private final Object value;
    
    public VirtualSensorData(VirtualSensor sensor, Object value, SensorErrorType errorType)
    {
        this.sensor = sensor;
        // The value is stored by reference, so a mutable object stays shared with the caller.
        this.value = value;
        this.errorType =errorType;
    }
    
    public VirtualSensorData(VirtualSensor sensor, Object value)
    {
        this.sensor = sensor;
        // errorType keeps its NO_ERRORS default.
        this.value = value;
    }
    
    @Override
    public String getIdentifier()
    {
        return sensor.getSensorId();
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    @Override
    public Sensor getSensor() 
    {
        return null;
    }

    
    @Override
    public SensorErrorType getErrorType() 
    {
        return errorType;
    }

    @Override
    public byte[] getRawData() 
    {
        return null;
    }   
    
}
