package com.lorremex.dacnet.consumer;

import com.lorremex.dacnet.destination.header.HeaderRecord;
import com.lorremex.dacnet.instPkg.InstrumentPackage;

import java.util.Date;
import java.util.SortedMap;

/**
 * Receives parsed frames and error notices. Each data push carries both a String and a Date
 * timestamp. The SortedMap arguments iterate in ascending integer key order.
 */
public interface ParsedFrameConsumer
{
    /**
     * Get instrument package assigned to this consumer
     */
    public InstrumentPackage getInstrumentPackage();
    
    /**
     * Notification of header record recieved
     * @param hdrRec
     */
    public void pushFileHeaderRecord(HeaderRecord hdrRec);
    
    /**
     * Pop Notification for parsed frame
     * @param timeStamp
     * @param data
     * @param dateStamp
     */
    public void pushSensorValues(String timeStamp, SortedMap<Integer, SensorValue> data, Date dateStamp);
    
    /**
     * Notification of checksum error
     * @param timeStamp
     * @param data
     */
    public void pushCheckSumFrameError(String timeStamp, byte[] data, SortedMap<Integer, SensorValue> values, Date dateStamp);    
    
    /**
     * Notification of frame counter error
     * @param timeStamp
     * @param sequential
     */
    public void pushFrameCounterError(String timeStamp, boolean sequential, SortedMap<Integer, SensorValue> values, Date dateStamp);
    
    /**
     * Notification of invalid frame error
     * @param timeStamp
     * @param values
     */
    public void pushInvalidFrameError(String timeStamp, SortedMap<Integer, SensorValue> values, Date dateStamp);
    
    /**
     * Notification for frame error values
     * @param timeStamp
     * @param data
     * @param dateStamp
     */
    public void pushErrorFrameValues(String timeStamp, SortedMap<Integer, SensorValue> data, Date dateStamp);
    
    /**
     * Push shutdown notification for parsed frame consumer
     * @param TimeStamp
     * @param deviceSn
     */
    public void pushShutdownNotification(String TimeStamp, long deviceSn);
}
