/*
 * Group of delimiter-separated sensors kept in a map keyed by sensor id, with the same
 * parent-linking, lookup and clone behaviour as the fixed-length group but without a data length.
 * addSensor and removeSensor keep the map and each sensor's parent in step, and populateParents
 * restores the transient links after loading.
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

@Entity
@Inheritance(strategy=InheritanceType.JOINED)
public class VarAsciiSensorGroup extends SensorGroup implements Serializable, Cloneable {

	private static final long serialVersionUID = -1064794517653189637L;

	/**
	 * TreeMap keys keep sensors in case-sensitive id order for getSensors and getSensorIDs; all
	 * operations cascade from the group to its sensors.
	 */
	@OneToMany(targetEntity = VarAsciiSensor.class, fetch=FetchType.EAGER, cascade=CascadeType.ALL)
    protected Map<String, Sensor> sensors = new TreeMap<String, Sensor>();
    
    public void populateParents(final TelemetryFrameDefn frameDefn) {
    	this.setParent(frameDefn);
        final Collection<Sensor> sensorCollection = this.getSensors();
        for (Sensor sensor : sensorCollection) {
        	sensor.setParent(this);
        }
    }

    @Override
    public Collection<Sensor> getSensors() {
        return sensors.values();
    }

	public String [] getSensorIDs() {
        final Set<String> ids = sensors.keySet();
        return ids.toArray(new String[0]);
    }

    public void addSensor(final Sensor sensor) {
        // The same id replaces the earlier entry; any Sensor that is not a VarAsciiSensor fails
        // the cast with ClassCastException before the map changes.
        sensors.put(sensor.getSensorId(), (VarAsciiSensor)sensor);
        sensor.setParent(this);
    }
    
    public void removeSensor(final Sensor sensor) {
        sensors.remove(sensor.getSensorId());
        sensor.setParent(null);
    }
    
    public Sensor getSensorByIdentifer(String identifier) {
    	// Case-insensitive scan returning the first match in key order, or null.
    	for (Sensor sensor : this.getSensors()) {
    		if (sensor.getSensorId().equalsIgnoreCase(identifier)) {
    			return sensor;
    		}
    	}
    	return null;
    }

    @Override
    public VarAsciiSensorGroup clone() throws CloneNotSupportedException {
    	final VarAsciiSensorGroup cloned = (VarAsciiSensorGroup) super.clone();
    	// The clone starts with an empty map of its own, so sensors are neither shared nor copied.
    	cloned.sensors = new TreeMap<String, Sensor>();
		return cloned;
    }

}
