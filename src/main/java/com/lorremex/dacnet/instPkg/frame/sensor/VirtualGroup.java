/*
 * Contract for groups of derived sensors, parallel to Group but typed to VirtualSensor and without
 * a data type or lookup by unique path; VirtualSensorGroup implements it.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;

import java.util.Collection;
import java.util.SortedMap;

import org.apache.commons.lang3.Range;

public interface VirtualGroup {

	public abstract void populateParents(TelemetryFrameDefn frameDefn);

	public abstract Long getId();

	public abstract void setId(Long id);

	/**
	 * VirtualSensorGroup forms it from the frame's unique id, a colon and the group name.
	 */
	public abstract String getUniqueId();

	public abstract TelemetryFrameDefn getParent();

	public abstract void setParent(TelemetryFrameDefn parent);

	public abstract String getName();

	public abstract String getDescription();

	public abstract String getGroupType();

	public abstract Range<Double> getRange();

	public abstract Integer getSensorPrecision();

	/**
	 * Keys are positions, which VirtualSensorGroup computes as each sensor's sequence minus one.
	 */
	public abstract SortedMap<Integer, VirtualSensor> getSensorSequenceMap();

	public abstract Collection<VirtualSensor> getSensors();

	public abstract String getUnits();

	public abstract void setDescription(String description);

	public abstract void setGroupType(String groupType);

	public abstract void setName(String name);

	public abstract void setRange(Range<Double> range);

	public abstract void setSensorPrecision(Integer sensorPrecision);

	public abstract void setUnits(String units);

}
