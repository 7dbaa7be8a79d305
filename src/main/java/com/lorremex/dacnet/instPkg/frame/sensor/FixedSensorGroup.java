/*
 * Holds a fixed-length group's sensors in a map keyed by sensor id and keeps each sensor's parent
 * link pointing back at the group. addSensor and removeSensor change the map and the sensor's
 * parent together. populateParents re-links the frame and every sensor, which is needed after
 * loading because the inherited parent field is transient. Lookups either scan by id ignoring case
 * or read the map's keys, and clone produces a copy with no sensors. dataLength is stored
 * alongside but is not used by the other methods here.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.OneToMany;

/**
 * Class FixedSensorGroup plays the role of a group.  The datalength is the fixed size of the data. 
 * The data is divided into sensors. 
 */
@Entity
@Inheritance(strategy=InheritanceType.JOINED)
public class FixedSensorGroup extends SensorGroup implements Serializable, Cloneable {

    private static final long serialVersionUID = -7997051700448579915L;

    /**
     * Fixed size of the group's data as set through setDataLength; it defaults to 0 and is not
     * checked against the sensors.
     */
    private int dataLength;
    
    /**
     * Keyed by sensor id. TreeMap keeps keys in case-sensitive natural string order, so getSensors
     * and getSensorIDs follow that order (for example "A2" comes before "a1"), and "S1" and "s1"
     * can both be present.
     */
    @OneToMany(targetEntity = FixedSensor.class, fetch=FetchType.EAGER, cascade=CascadeType.ALL)
    protected Map<String, Sensor> sensors = new TreeMap<String, Sensor>();
    
    /**
     * Sets the group's frame, then points every held sensor back at this group; call it after the
     * group is loaded or deserialized, when the transient parent links are empty.
     */
    public void populateParents(final TelemetryFrameDefn frameDefn) {
    	this.setParent(frameDefn);
        final Collection<Sensor> sensorCollection = this.getSensors();
        for (Sensor sensor : sensorCollection) {
        	sensor.setParent(this);
        }
    }
    
    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(final int dataLength) {
        this.dataLength = dataLength;
    }
    
    @Override
    public Collection<Sensor> getSensors() {
        // Returns the map's live values view, so later addSensor or removeSensor calls show up in
        // a collection already handed out.
        return sensors.values();
    }

	public String [] getSensorIDs() {
        final Set<String> ids = sensors.keySet();
        // Copies the keys into a new array in map order; an empty group yields a zero-length
        // array.
        return ids.toArray(new String[0]);
    }

    public void addSensor(final Sensor sensor) {
        // A sensor whose id already exists replaces the earlier entry. The cast throws
        // ClassCastException for any Sensor that is not a FixedSensor, before anything is stored
        // or re-parented.
        sensors.put(sensor.getSensorId(), (FixedSensor)sensor);
        sensor.setParent(this);
    }
    
    public void removeSensor(final Sensor sensor) {
        // Removes by id, so whichever sensor holds that id goes; the passed sensor's parent is
        // cleared whether or not it was in the map.
        sensors.remove(sensor.getSensorId());
        sensor.setParent(null);
    }
    
    public Sensor getSensorByIdentifer(String identifier) {
    	// Linear scan ignoring case, unlike the exact-match map keys; with "S1" and "s1" both
    	// present, the one first in key order wins. Returns null when nothing matches.
    	for (Sensor sensor : this.getSensors()) {
    		if (sensor.getSensorId().equalsIgnoreCase(identifier)) {
    			return sensor;
    		}
    	}
    	return null;
    }

    @Override
    public FixedSensorGroup clone() throws CloneNotSupportedException {
    	// SensorGroup.clone already clears the parent and copies the range; the sensors field then
    	// gets a new empty map, so the copy shares no sensors with the original and starts with
    	// none.
    	final FixedSensorGroup cloned = (FixedSensorGroup) super.clone();
    	cloned.sensors = new TreeMap<String, Sensor>();
		return cloned;
    }
}
