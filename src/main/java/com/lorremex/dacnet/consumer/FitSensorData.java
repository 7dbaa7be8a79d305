/*
 * Adds a fitted value on top of a parsed sensor value: the parsed value stays reachable through
 * getUnfitValue, while getValue and setValue work on the fitted value held here.
 */
package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;

public class FitSensorData extends ParsedSensorData implements SensorValue 
{

    private Object fitData;
    
    public FitSensorData(SensorValue parsedData, Object fitData)
    {
        // The source's getValue becomes the unfit value; its getRawData must not be null, because
        // the base class copies it.
        super(parsedData.getSensor(),parsedData.getRawData(), parsedData.getValue());
        this.fitData = fitData;
    }
    
    public FitSensorData(SensorValue parsedData, SensorErrorType errorType)
    {
        // fitData is not set here, so getValue returns null until setValue is called.
        super(parsedData.getSensor(), parsedData.getRawData(), errorType);
    }
    
    public FitSensorData(ParsedSensorData parsedData, Object fitData, SensorErrorType errorType)
    {
        super(parsedData.getSensor(), parsedData.getRawData(), parsedData.getValue(), errorType);
        this.fitData = fitData;
    }
    
    public FitSensorData(Sensor senor, Object fitData)
    {
        // No raw bytes exist here, so an empty array is passed, and the fit value also serves as
        // the unfit value.
        super(senor,new byte[0] ,fitData);
        this.fitData = fitData;
    }
    
    @Override
    public Object getValue()
    {
        return fitData;
    }    

    public void setValue(Object fittedData) 
    {
        this.fitData=fittedData;
    }
}
