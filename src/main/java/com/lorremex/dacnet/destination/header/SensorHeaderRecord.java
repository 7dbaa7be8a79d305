package com.lorremex.dacnet.destination.header;

import com.lorremex.dacnet.consumer.ParsedFrameConsumer;
import com.lorremex.dacnet.consumer.SensorValue;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.SortedMap;

/**
 * The <code>SensorHeaderRecord</code> contains information about the source or
 * sensor of data that is to be used to build data records. It is a
 * HeaderRecord whose value is taken from the telemetry of its current sensor.
 */
public class SensorHeaderRecord extends HeaderRecord implements ParsedFrameConsumer, Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String PRESS_TYPE = "PRES";
    public static final String LAT_POS_TYPE = "LATPOS";
    public static final String LAT_HEMI_TYPE = "LATHEMI";
    public static final String LON_POS_TYPE = "LONPOS";
    public static final String LON_HEMI_TYPE = "LONHEMI";

    // The Map of sensors that this record can receive values from
    private transient HashMap<String, Sensor> sensorMap;
    // The value fields of the meta data record
    private Sensor sensor;
    private String sensorType;
    /**
     * This field is transient, like sensorMap. readResolve rebuilds sensorMap empty and clears the
     * listener, while sensor and sensorType are serialized.
     */
    private transient HeaderListener listener;

    /**
     * Sensors are keyed by unique ID, and a repeated ID keeps the last sensor. The starting sensor
     * is not added to the map, so setSensor can return to it only if it is in sensorList.
     */
    public SensorHeaderRecord(String identifier, Collection<Sensor> sensorList,
        Sensor sensor)
    {
        super( identifier, "" );

        sensorMap = new HashMap<String, Sensor>();

        for(Sensor aSensor: sensorList)
        {
            sensorMap.put(aSensor.getUniqueId(), aSensor);
        }

        this.sensor = sensor;
        // The sensor's parent group must be non-null, and its group type becomes this header's
        // sensor type.
        sensorType = sensor.getParent().getGroupType();
    }

    public SensorHeaderRecord(String identifier, Sensor sensor)
    {
        super( identifier, "" );
        this.sensor = sensor;
        this.sensorType = sensor.getParent().getGroupType();
        
        sensorMap = new HashMap<String, Sensor>();
        this.sensorMap.put( sensor.getUniqueId(), sensor );
    }
    
    protected Object readResolve()
		    				throws ObjectStreamException
	{
    	// After deserialization no sensor IDs are known, so getSensorIdSet is empty and setSensor
    	// changes nothing.
    	this.sensorMap = new HashMap<String, Sensor>();
    	this.listener = null;
    	return this;
	}

    /**
     * Gets the {@link Set} of unique Sensor IDs that this header
     * record is allowed to parse.
     * @return a Set of {@link String} for each unique sensor ID
     * for this header.
     */
    public Set<String> getSensorIdSet()
    {
        // This is the map's live key view, so removing an ID from it also removes that sensor from
        // the choices.
        return sensorMap.keySet();
    }

    /**
     * Gets the type of sensor that this header record uses to parse its value.
     * @return the type of sensor (eg. 'LATPOS')
     */
    public String getSensorType()
    {
        return sensorType;
    }

    /**
     * Set the sensor that this header record uses to parse its value.
     * <br><br>
     * This value must be one of the Sensors that are in the Collection which
     * was used to construct this object. Passing in an ID that does not
     * correspond to any of the allowed Sensor IDs will cause nothing to happen
     * and the current sensor used to parse this is unchanged.
     * @param uniqueId the unique ID of the Sensor that this header record
     * must use to parse its value.
     */
    public void setSensor(String uniqueId)
    {
        // A null or unknown ID leaves the current sensor unchanged.
        if ( sensorMap.get( uniqueId ) != null )
        {
            sensor = sensorMap.get( uniqueId );
        }
    }

    /**
     * Get the sensor that this header record is currently
     * using to parse the value of the header, from sensor data
     * packets.
     * @return the current sensor.
     */
    public Sensor getSensor()
    {
        return sensor;
    }

    /**
     * Retrieve the frame definition associated with this header record.
     * @return the {@link TelemetryFrameDefn} associated with this header record.
     */
    public TelemetryFrameDefn getFrameDefinition()
    {
    	// The sensor's group has the frame definition as its parent.
    	return sensor.getParent().getParent();
    }
    
    /**
     * Set the HeaderListener for this class.
     * 
     * @param listener
     *            the new listener
     */
    public void setListener( HeaderListener listener )
    {
        this.listener = listener;
    }

    /**
     * Return a copy of the header record.
     * @return a copy of the header record.
     */
    @Override
    public SensorHeaderRecord clone() throws CloneNotSupportedException
    {
        SensorHeaderRecord clone = (SensorHeaderRecord) super.clone();
    	clone.sensor = this.sensor;
    	clone.sensorType = this.sensorType;
        // The map is copied so that setSensor on the copy does not change the original's choices.
        // Sensor objects and the listener stay shared.
        clone.sensorMap = (HashMap<String, Sensor>) this.sensorMap.clone();
    	return clone;
    }

    /**
     * Get a list of all the sensors in the instrument package that match the type.
     *
     * @param instrumentPkg the sensor data structure
     * @param sensorType    the name of the type of sensor
     *
     * @return a list of Sensors that match the given type
     */
    private static ArrayList<Sensor> getSensorList( InstrumentPackage instrumentPkg, String sensorType )
    {
        ArrayList<Sensor> sensorList = new ArrayList<Sensor>();

        // Loop through all the instruments in the package
        for ( Instrument instrument : instrumentPkg.getInstruments() )
        {
            // Loop through the frame definitions associated with the instrument
            for ( TelemetryFrameDefn frameDefn : instrument.getFrameDefns() )
            {
                // For each frame definition, loop through the groups and add all
                // sensors that match the passed in type
                SortedMap<Integer, Group> groupMap = frameDefn.getSensorGroupSequenceMap();
                // SortedMap values come in ascending key order, so the list follows instrument,
                // then frame definition, then group sequence.
                for ( Group group : groupMap.values() )
                {
                    if ( group.getGroupType().equals( sensorType ) )
                    {
                        sensorList.addAll( group.getSensors() );
                    }
                }
            }
        }
        return sensorList;
    }

    /**
     * Evaluate a header record and determine if it is one of defined types
     * used probe file headers.
     * 
     * @param headerRecord
     *            to be evaluated as a defined type
     * @return true if the header record is a defined type
     */
    public static boolean isDefinedHeader( SensorHeaderRecord headerRecord )
    {
        String id = headerRecord.getIdentifier();
        // This static method hides HeaderRecord.isDefinedHeader, so the declared type at the call
        // decides which list applies.
        return ( id.equals( LATITUDE_KEY ) || 
                 id.equals( LONGITUDE_KEY ) ||
                 id.equals( PRESS_TARE_KEY ) );
    }
    
    /**
     * Gets a header record with the identifier set to "PRESSURE-TARE" or
     * returns null if there is no pressure sensors.
     * @param instrumentPkg
     * @return the header record
     */
    public static SensorHeaderRecord getPressureTareHeader( InstrumentPackage instrumentPkg )
    {
    	SensorHeaderRecord presstareRecord = null;
    	ArrayList<Sensor> sensorList = getSensorList( instrumentPkg, PRESS_TYPE );
    	// Returns null when no sensor matches, so callers must check. Otherwise the first sensor
    	// found becomes the current sensor.
    	if ( !sensorList.isEmpty() )
    	{
    		Sensor sensor = sensorList.get( 0 );
    		presstareRecord = new SensorHeaderRecord( PRESS_TARE_KEY, sensorList, sensor );
    	}
        return presstareRecord;
    }

    /**
     * Gets a header record with the identifier set to 'LATITUDE' or
     * returns null if there are no latitude sensors.
     * @param instrumentPkg
     * @return the latitude value of the header record.
     */
    public static SensorHeaderRecord getLatitudeHeader( InstrumentPackage instrumentPkg )
    {
        SensorHeaderRecord latitudeRecord = null;
        ArrayList<Sensor> sensorList = getSensorList( instrumentPkg, LAT_POS_TYPE );
        // Returns null when no latitude sensor exists. Otherwise the first one found is used.
        if ( !sensorList.isEmpty() )
        {
            Sensor sensor = sensorList.get( 0 );
            latitudeRecord = new SensorHeaderRecord( LATITUDE_KEY, sensorList, sensor );
        }
        return latitudeRecord;
    }

    /**
     * Gets a header record with the identifier set to 'LONGITUDE' or
     * returns null if there are no longitude sensors.
     * @param instrumentPkg
     * @return the longitude value of the header record.
     */
    public static SensorHeaderRecord getLongitudeHeader( InstrumentPackage instrumentPkg )
    {
        SensorHeaderRecord longitudeRecord = null;
        ArrayList<Sensor> sensorList = getSensorList( instrumentPkg, LON_POS_TYPE );
        // Returns null when no longitude sensor exists. Otherwise the first one found is used.
        if ( !sensorList.isEmpty() )
        {
            Sensor sensor = sensorList.get( 0 );
            longitudeRecord = new SensorHeaderRecord( LONGITUDE_KEY, sensorList, sensor );
        }
        return longitudeRecord;
    }

	@Override
	public InstrumentPackage getInstrumentPackage()
	{
		// Header records are not associated with an instrument package
		return null;
	}

	@Override
	public void pushSensorValues(String frameID,
								 SortedMap<Integer, SensorValue> values,
								 Date timeStamp)
	{
		// The pushed values must contain this sensor's sequence; otherwise sensorValue is null and
		// getValue throws NullPointerException.
		SensorValue sensorValue = values.get( sensor.getSequence() );
		String stringValue;
        // Double 12.5 gives "12.5" and Long 7 gives "7". Any other value must be a String, or the
        // cast throws ClassCastException.
        if ( sensorValue.getValue() instanceof Double ) {
            Double value = ( (Double) sensorValue.getValue() );
            stringValue = Double.toString( value );
        }
        else if ( sensorValue.getValue() instanceof Long ) {
            Long value = ( (Long) sensorValue.getValue() );
            stringValue = Long.toString( value );
        }
        else {
            stringValue = (String) sensorValue.getValue();
        }

        // While a listener is set, the stored value is left as it was.
        if ( listener != null ) {
            listener.sensorValue( this, stringValue );
        }
        else
        {
            setValue( stringValue );
        }
	}

	/**
	 * Invalid, error, counter and checksum frames leave the header value as it was.
	 */
	@Override
	public void pushInvalidFrameError(String frameID,
								 SortedMap<Integer, SensorValue> values,
								 Date timeStamp)
	{
		// Do nothing
	}

	@Override
	public void pushErrorFrameValues(String frameID,
								 SortedMap<Integer, SensorValue> values,
								 Date timeStamp)
	{
		// Do nothing
	}

	@Override
	public void pushFrameCounterError(String frameID, boolean counterMissed,
								 SortedMap<Integer, SensorValue> values,
								 Date timeStamp)
	{
		// Do nothing
	}

	@Override
	public void pushCheckSumFrameError(String frameID, byte[] rawFrame,
								 SortedMap<Integer, SensorValue> values,
								 Date timeStamp)
	{
		// Do nothing
	}

	@Override
	public void pushShutdownNotification(String frameID, long framesProcessed)
	{
		// Do nothing
	}

	@Override
	public void pushFileHeaderRecord(HeaderRecord headerRecord)
	{
		// Do nothing
	}
}
