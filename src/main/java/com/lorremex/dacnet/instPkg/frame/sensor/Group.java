/*
 * Contract shared by sensor groups that belong to a telemetry frame: identity, a parent frame
 * link, descriptive attributes such as units, range and data type, and access to the group's
 * sensors by collection, sequence map or unique path. SensorGroup implements it for the group
 * classes here.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;

import java.util.Collection;
import java.util.SortedMap;

import org.apache.commons.lang3.Range;

public interface Group {

	public void populateParents(final TelemetryFrameDefn frameDefn);
	
	/**
	 * Takes a group name, a colon and a sensor id; SensorGroup shows how the path is split.
	 */
	public Sensor getSensorByUniqueId(String uniqueGroupPath);
	
    public Long getId();
    
    public void setId(Long id);
    
    public TelemetryFrameDefn getParent();
    
    public String getUniqueId();
    
    public void setParent(TelemetryFrameDefn parent);

    public String getName();
    
	public DataType getDataType();

    public String getDescription();

    public String getGroupType();
    
    public Range<Double> getRange();

    public Integer getSensorPrecision();
        
    /**
     * Keys are sensor positions, which SensorGroup derives as each sensor's sequence minus one.
     */
    public SortedMap<Integer, Sensor> getSensorSequenceMap();
    
    public Collection<Sensor> getSensors();

    public String getUnits();
    
    public void setDataType(DataType dataType);
    
    public void setDataType(String dataType);
    
    public void setDescription(String description);

    public void setName(String name);

    public void setRange(Range<Double> range);

    public void setSensorPrecision(Integer sensorPrecision);
        
    public void setUnits(String units);

}
