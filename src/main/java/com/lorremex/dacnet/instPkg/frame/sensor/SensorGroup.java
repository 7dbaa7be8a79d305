/*
 * Base for persisted sensor groups, holding the attributes common to them while subclasses own the
 * sensor map and supply getSensors. Every method here that reads sensors goes through getSensors,
 * so the id cache, the sequence map and lookup by unique path all work on whatever map the
 * subclass holds. The parent frame and range are transient and must be restored, for example
 * through populateParents, before getUniqueId can return the frame-qualified form. clone gives a
 * shallow copy detached from its frame with its own range object.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.util.EventLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.Range;

/**
 * Class SensorGroup is the base of a group.
 * The data is divided into sensors. 
 */
@MappedSuperclass
public abstract class SensorGroup implements Serializable, Group, Cloneable {

    private static final long serialVersionUID = 1L;
    
    @Id
    @SequenceGenerator(name="groupId",sequenceName="group_id_seq")
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="groupId")
    private Long id;
    private String name;
    private String description;
    private String units;
    private String groupType;
    private DataType dataType;
    private Integer sensorPrecision;
   
    /**
     * Not persisted or serialized; null after loading until populateParents or setParent runs, and
     * while null getUniqueId falls back to the bare name.
     */
    private transient TelemetryFrameDefn parent;

    /**
     * Transient as well, so a loaded group has no range until one is set.
     */
    private transient Range<Double> range;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(final Long id) {
        this.id = id;
    }
    
    public TelemetryFrameDefn getParent() {
        return parent;
    }

    public void setParent(final TelemetryFrameDefn parent) {
        this.parent = parent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(final String description) {
        this.description = description;
    }

	@Override
	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
    
    @Override
    public String getUnits() {
        return units;
    }

    @Override
	public void setUnits(final String units) {
        this.units = units;
    }

    @Override
    public Range<Double> getRange() { 
    	return range; 
    }

    @Override
	public void setRange(final Range<Double> range) { 
    	this.range = range; 
    }

	@Override
	public Integer getSensorPrecision() { 
		return sensorPrecision; 
	}

    @Override
	public void setSensorPrecision(final Integer sensorPrecision) {
		this.sensorPrecision = sensorPrecision;
	}

	@Override
    public DataType getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(final DataType dataType) {
		this.dataType = dataType;
	}

	@Override
	public void setDataType(final String dataType) {
		// A null name leaves the current data type unchanged rather than clearing it; other values
		// go through DataType.valueOf.
		if(dataType != null) { 
			this.dataType = DataType.valueOf(dataType);
		}
	}
	
    @Override
	public String toString() {
        return getName();
    }
    
	/**
	 * Builds a new HashMap from sensor id to sensor on every call, skipping null sensors and
	 * sensors without an id; if two sensors share an id, the later one in iteration order wins.
	 */
	public Map<String, Sensor> createSensorIDCache(){
		final Map<String, Sensor> sensorMapCache = new HashMap<String, Sensor>();
		Sensor sensor;
		for (final Iterator<Sensor> it = getSensors().iterator(); it.hasNext();) {
			sensor = it.next();
			if (sensor != null && sensor.getSensorId() != null)
				sensorMapCache.put(sensor.getSensorId(), sensor);
		}
		
		return sensorMapCache;
	}
	
	@Override
	public SortedMap<Integer, Sensor> getSensorSequenceMap() {
		final SortedMap<Integer, Sensor> sensorMapCache = new TreeMap<Integer, Sensor>();
		Sensor sensor;
		for (final Iterator<Sensor> it = getSensors().iterator(); it.hasNext();) {
			sensor = it.next();
			if (sensor != null && sensor.getSensorId() != null) {
				// Sequences are treated as 1-based, so a sensor with sequence 1 lands at key 0;
				// two sensors with the same sequence collide and only the later one stays.
				sensorMapCache.put(sensor.getSequence() - 1, sensor);
			}
			else {
				// Null sensors or ids are only logged at debug level and left out of the map.
				EventLog.instance().debug("Error in XML file", "InstrConfig");
			}
		}
		
		return sensorMapCache;
	}
	
    @Override
	public SensorGroup clone() throws CloneNotSupportedException {
    	
    	// Object.clone copies fields shallowly, so a subclass's sensor map would be shared; the
    	// group subclasses here replace it after this call.
    	final SensorGroup cloned = (SensorGroup) super.clone();
    	cloned.setParent(null);
    	if (range != null) {
    		// A new Range is built from the same bounds so the copy holds its own range object.
    		final Range<Double> clonedRange = Range.between(range.getMinimum(), range.getMaximum());
    		cloned.setRange(clonedRange);
    	}

		return cloned;
    }

	@Override
	public String getUniqueId() {
		final TelemetryFrameDefn frame = getParent();
		if (frame != null) {
			final String uniqueID = frame.getUniqueId();
			// For example, a frame with unique id "F1" and group name "G" gives "F1:G".
			return uniqueID + ":" + getName();
		}
		return getName();
	}

	@Override
	public Sensor getSensorByUniqueId(final String uniqueGroupPath) {

		// The path must contain a colon: with none, indexOf returns -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		final int index = uniqueGroupPath.indexOf(":");
		
		String remainingIdPath;
		final String frameIdentifer = uniqueGroupPath.substring(0, index);
		// Only the first colon splits, and one trailing colon is dropped: "G:S1" and "G:S1:" both
		// give "S1", while "G:S1:X" keeps "S1:X" and matches no plain sensor id.
		if (uniqueGroupPath.endsWith(":")) {
			remainingIdPath = uniqueGroupPath.substring(index + 1, 
					uniqueGroupPath.length() - 1);
		}
		else {
			remainingIdPath = uniqueGroupPath.substring(index + 1, 
					uniqueGroupPath.length());
		}
        // The text before the colon is compared, ignoring case, with this group's own name, not
        // with the frame-qualified id from getUniqueId.
        if (frameIdentifer != null && frameIdentifer.equalsIgnoreCase(this.getName())) { 
            for (final Sensor sensor : getSensors()) {
                
            	final String sensorId = sensor.getSensorId();
                if (sensorId.equalsIgnoreCase(remainingIdPath)) {
                   	return sensor;
               }
            }
        }
        return null;
	}
}
