package com.lorremex.dacnet.instPkg.frame;

import com.lorremex.dacnet.dataProc.CheckSumFitType;
import com.lorremex.dacnet.dataProc.FitType;
import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensor;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensorGroup;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

/**
 * A fixed telemetry frame class, contains similar field with 
 * superclass telemetry frame, but has differences in getters 
 * and setters
 *
 */
@Entity
public class FixedFrameDefn extends TelemetryFrameDefn implements Serializable {

	private static final long serialVersionUID = 1325684783337459060L;

	/** 
	 * Map containing Sensor Groups.
	 * Map
	 * where:
	 * key = Sensor Group Name
	 * value = SensorGroup Object
	 */
	@OneToMany(targetEntity = FixedSensorGroup.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private Map<String, Group> groups = new HashMap<String, Group>();
	
	/** 
	 * Map containing VirtualSensor Groups.
	 * Map
	 * where:
	 * key = Sensor Group Name
	 * value = VirtualSensorGroup Object
	 */
	@OneToMany(targetEntity = VirtualSensorGroup.class, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private Map<String, VirtualGroup> virtualGroups = new HashMap<String, VirtualGroup>();

	/**
	 * The parent links are transient, so they are not restored by loading or deserialization. This
	 * rebuilds them: the frame points to the instrument, and every real and virtual group points
	 * back to this frame.
	 */
	@Override
	public void populateParents(Instrument instrument) {
		setParent(instrument);
		
		Collection<Group> groupCollection = groups.values();
		for (Group group: groupCollection) {
			group.populateParents(this);
		}
		
		Collection<VirtualGroup> virtualGroupCollection = virtualGroups.values();
		for (VirtualGroup group: virtualGroupCollection) {
			group.populateParents(this);
		}
		
	}
	
	/**
	 * Gets the total Frame Length: the header plus the data of every sensor.
	 * @return the frame length
	 */
	public int getFrameLength() {
		// Header character count plus, per group, data length times sensor count. For example, a
		// 10-character header and one group of 4 sensors at length 2 gives 10 + 8 = 18. Every
		// group must be a FixedSensorGroup or the cast throws.
		int frameLength = getFrameHeader().length();
		for (Group group: getGroupMap().values()) {
			int dataLength = ((FixedSensorGroup)group).getDataLength();
			int numSensors = group.getSensors().size();
			frameLength += (dataLength * numSensors);
		}
		
		return frameLength;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSensorGroupMap(Map<String, Group> groupMap) {
		// The given map is stored as is, not copied, so later changes the caller makes to it show
		// up in this frame.
		this.groups = groupMap;

		for (Group sensorGroup: groups.values()) {
			sensorGroup.setParent(this);
		}

	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, Group> getGroupMap() {
		return groups;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addGroupMap(Group group) {
		// A group whose name is already present replaces the earlier entry.
		groups.put(group.getName(), group);
		group.setParent(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setVirtualSensorGroupMap(Map<String, VirtualGroup> groupMap) {
		this.virtualGroups = groupMap;

		for (VirtualGroup sensorGroup: virtualGroups.values()) {
			sensorGroup.setParent(this);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, VirtualGroup> getVirtualGroupMap() {
		return virtualGroups;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addVirtualGroupMap(VirtualGroup group) {
		virtualGroups.put(group.getName(), group);
		group.setParent(this);
	}
	
	/**
	 * Gets the Checksum Sensor for this Frame, null if there isn't one.
	 * @return the sensor used as the checksum
	 */
	public FixedSensor getCheckSumSensor() {
		// Scans in ascending sequence order and returns the first sensor with a checksum fit type.
		Collection<Sensor> sensors = getSensorSeqenceMap().values();
		for (Sensor sensor: sensors) {
			FitType fitType = sensor.getFitType();
			if ((fitType != null) && (fitType instanceof CheckSumFitType)) {
				return (FixedSensor) sensor;
			}		
		}
		
		return null;
	}
	
	/**
	 * Determines whether all the sensors in the frame are ASCII type.
	 * @return true if all sensors in frame have ASCII type.
	 */
	public boolean allSensorsASCII() {
		// Only real groups are checked, not virtual ones. An empty frame counts as all ASCII.
		boolean allASCII = true;
		Collection<Group> frameGroups = this.groups.values();
		for (Group group : frameGroups) {
			if (group.getDataType().isBinary()) {
				allASCII = false;
				break;
			}
		}
		return allASCII;
	}
	
	
}
