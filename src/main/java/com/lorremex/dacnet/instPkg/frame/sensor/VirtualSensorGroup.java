/*
 * Persisted group of derived sensors, kept in a map keyed by sensor id and tied to a telemetry
 * frame. addSensor stores a sensor and points it back at the group. Because both links are
 * transient, populateParents restores the frame link and every sensor's parent after loading. The
 * id cache and sequence map are rebuilt from getSensors on each call, and getUniqueId qualifies
 * the group name with the frame's id once a parent is set.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;
import com.lorremex.dacnet.util.EventLog;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;

import org.apache.commons.lang3.Range;

@Entity
public class VirtualSensorGroup implements Serializable, VirtualGroup {

    private static final long serialVersionUID = -4203915812985595035L;
    
    @Id
    @SequenceGenerator(name="groupId",sequenceName="group_id_seq")
    @GeneratedValue(strategy=GenerationType.SEQUENCE, generator="groupId")
    private Long id;
    private String name;
    private String description;
    private String units;
    private String groupType;
    private Integer sensorPrecision;
    
    /**
     * TreeMap keeps sensors in case-sensitive id order; sensors load with the group and all
     * operations cascade to them.
     */
    @OneToMany(targetEntity = VirtualSensor.class, fetch=FetchType.EAGER, cascade=CascadeType.ALL)
    protected Map<String, VirtualSensor> sensors = new TreeMap<String, VirtualSensor>();

    
    /**
     * Not persisted; null until populateParents or setParent runs.
     */
    private transient TelemetryFrameDefn parent;

    /**
     * Transient as well, so a loaded group has no range until one is set.
     */
    private transient Range<Double> range;

    /**
     * Must run after the group is loaded or deserialized, before getUniqueId on the group or its
     * sensors can give frame-qualified ids.
     */
    public void populateParents(final TelemetryFrameDefn frameDefn) {
       	this.setParent(frameDefn);
        final Collection<VirtualSensor> sensorCollection = this.getSensors();
        for (final VirtualSensor sensor : sensorCollection) {
        	sensor.setParent(this);
        }
    }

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

	@Override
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
	public Collection<VirtualSensor> getSensors() {
        // Live values view in key order; later addSensor calls show up in a collection already
        // returned.
        return sensors.values();
    }

    public void addSensor(final VirtualSensor sensor) {
        // A duplicate id replaces the earlier sensor in the map, and because the id is read at
        // insertion time, a later setSensorId does not re-key the entry.
        sensors.put(sensor.getSensorId(), sensor);
        sensor.setParent(this);
    }

    public Map<String, VirtualSensor> createSensorIDCache() {
        // New HashMap per call, skipping null sensors and null ids; duplicate ids keep the later
        // sensor.
        final Map<String, VirtualSensor> sensorMapCache = new HashMap<String, VirtualSensor>();
        VirtualSensor sensor;
        for (final Iterator<VirtualSensor> it = getSensors().iterator(); it.hasNext();) {
            sensor = it.next();
            if (sensor != null && sensor.getSensorId() != null)
                sensorMapCache.put(sensor.getSensorId(), sensor);
        }
        
        return sensorMapCache;
    }
    
	@Override
	public SortedMap<Integer, VirtualSensor> getSensorSequenceMap() {
		final SortedMap<Integer, VirtualSensor> sensorMapCache = new TreeMap<Integer, VirtualSensor>();
		VirtualSensor sensor;
		for (final Iterator<VirtualSensor> it = getSensors().iterator(); it.hasNext();) {
			sensor = it.next();
			if (sensor != null && sensor.getSensorId() != null) {
				// Sequence 1 becomes key 0 and sequence 3 becomes key 2; equal sequences collide,
				// and the later sensor in id order replaces the earlier one.
				sensorMapCache.put(sensor.getSequence() - 1, sensor);
			}
			else {
				// Entries without a sensor or id are dropped with only a debug log.
				EventLog.instance().debug("Error in XML file", "InstrConfig");
			}
		}
		
		return sensorMapCache;
	}
	
	@Override
	public String getUniqueId() {
		final TelemetryFrameDefn frame = getParent();
		if (frame != null) {
			final String uniqueID = frame.getUniqueId();
			// For example, frame id "F1" and name "G" give "F1:G"; with no parent the bare name is
			// returned, which may itself be null.
			return uniqueID + ":" + getName();
		}
		return getName();
	}
}
