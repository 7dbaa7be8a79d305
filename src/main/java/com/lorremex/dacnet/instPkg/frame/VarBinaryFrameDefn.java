/*
 * Stores a persisted definition of a variable-length binary telemetry frame. Its sensor groups are
 * split by kind into a fixed-group map and an array-group map, each keyed by group name, beside a
 * map of virtual groups. getGroupMap merges the fixed and array maps into a new sorted map.
 * setSensorGroupMap and addGroupMap send each incoming group to the map that matches its runtime
 * type. The sensor caches built by the superclass are extended with the sensors of the array
 * groups, keyed by ID or by sequence.
 */
package com.lorremex.dacnet.instPkg.frame;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.frame.sensor.ArraySensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.FixedSensorGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.Sensor;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualGroup;
import com.lorremex.dacnet.instPkg.frame.sensor.VirtualSensorGroup;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

@Entity
public class VarBinaryFrameDefn extends VariableFrameDefn implements Serializable {

    private static final long serialVersionUID = -8539520420441196535L;
    /**
     * Only read and written through its getter and setter here.
     */
    private String instrumentID;
    @OneToMany(targetEntity = FixedSensorGroup.class, fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    private Map<String, FixedSensorGroup> fixedGroupMap;
    @OneToMany(targetEntity = ArraySensorGroup.class, fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    private Map<String, ArraySensorGroup> arrayGroupMap;
    @OneToMany(targetEntity = VirtualSensorGroup.class, fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    private Map<String, VirtualGroup> virtualGroups;

    public VarBinaryFrameDefn() {
        // All three maps start empty, because addGroupMap and setSensorGroupMap clear and fill
        // them in place.
        fixedGroupMap = new HashMap<String, FixedSensorGroup>();
        arrayGroupMap = new HashMap<String, ArraySensorGroup>();
        virtualGroups = new HashMap<String, VirtualGroup>();
    }

    public void populateParents(Instrument parent) {
        // The frame's parent is set first, then fixed, array and virtual groups each link their
        // own children.
        setParent(parent);
        Collection<FixedSensorGroup> fixedGroupCollection = fixedGroupMap.values();
        for (Group group : fixedGroupCollection) {
            group.populateParents(this);
        }
        Collection<ArraySensorGroup> arraySensorGroupCollection = arrayGroupMap.values();
        for (Group group : arraySensorGroupCollection) {
            group.populateParents(this);
        }
        Collection<VirtualGroup> virtualGroupCollection = virtualGroups.values();
        for (VirtualGroup group : virtualGroupCollection) {
            group.populateParents(this);
        }
    }

    public String getInstrumentID() {
        return instrumentID;
    }

    public void setInstrumentID(String instrumentID) {
        this.instrumentID = instrumentID;
    }

    @Override
    public Map<String, Sensor> createSensorIDCache() {
        // The superclass builds the base cache and array-group sensors are added on top of it, so
        // an array sensor whose ID is already in the cache overwrites that entry.
        Map<String, Sensor> sensorMapCache = super.createSensorIDCache();


        for (ArraySensorGroup group : this.arrayGroupMap.values()) {
            Collection<Sensor> sensors = group.getSensors();
            for (Sensor sensor : sensors) {
                sensorMapCache.put(sensor.getSensorId(), sensor);
            }
        }

        return sensorMapCache;
    }

    @Override
    public final SortedMap<Integer, Sensor> getSensorSeqenceMap() {
        SortedMap<Integer, Sensor> sensorMapCache = super.getSensorSeqenceMap();
        for (ArraySensorGroup group : arrayGroupMap.values()) {
            Collection<Sensor> sensors = group.getSensors();
            for (Sensor sensor : sensors) {
                sensorMapCache.put(sensor.getSequence(), sensor);
            }
        }
        return sensorMapCache;
    }

    public Map<String, FixedSensorGroup> getFixedSensorGroupMap() {
        return this.fixedGroupMap;
    }

    public void setFixedSensorGroupMap(Map<String, FixedSensorGroup> groupMap) {
        // The given map replaces the field without being copied.
        this.fixedGroupMap = groupMap;
        for (Group group : this.fixedGroupMap.values()) {
            group.setParent(this);
        }
    }

    public Map<String, ArraySensorGroup> getArraySensorGroupMap() {
        return this.arrayGroupMap;
    }

    public void setArraySensorGroupMap(Map<String, ArraySensorGroup> groupMap) {
        this.arrayGroupMap = groupMap;
        for (Group group : this.arrayGroupMap.values()) {
            group.setParent(this);
        }
    }

    /**
     * Gets a Map, which maps the Sensor Sequence of an ArraySensor
     * to it's parental ArraySensorGroup.
     * The returned map is a newly created map, modifications will not be reflected 
     * in the FrameDefn.
     */
    public SortedMap<Integer, Group> getArraySensorGroupSequenceMap() {
        // A new TreeMap, so keys come back in ascending sequence order. Each array sensor's
        // sequence maps to its own group, and a sequence shared by two groups keeps only the group
        // iterated last.
        SortedMap<Integer, Group> sensorGroupMapCache = new TreeMap<Integer, Group>();
        for (ArraySensorGroup group : arrayGroupMap.values()) {
            for (Sensor sensor : group.getSensors()) {
                sensorGroupMapCache.put(sensor.getSequence(), group);
            }
        }
        return sensorGroupMapCache;
    }

    @Override
    public Map<String, Group> getGroupMap() {
        // A new TreeMap, so names are sorted and edits to it do not reach this frame. Array groups
        // are put after fixed ones, so on a name clash the array group wins: a fixed "A" and an
        // array "A" yield the array group.
        Map<String, Group> groupMap = new TreeMap<String, Group>();
        groupMap.putAll(fixedGroupMap);
        groupMap.putAll(arrayGroupMap);
        return groupMap;
    }

    @Override
    public void setSensorGroupMap(Map<String, Group> groupMap) {

        // The maps are cleared in place rather than replaced, so maps handed out earlier by the
        // getters see the change; a null argument leaves both maps empty.
        this.fixedGroupMap.clear();
        this.arrayGroupMap.clear();

        if (groupMap != null) {
            for (Group group : groupMap.values()) {
                addGroupMap(group);
            }
        }
    }

    @Override
    public void addGroupMap(Group group) {
        // These are two separate type checks, and a group that is neither a fixed nor an array
        // group is silently dropped.
        if (group instanceof FixedSensorGroup) {
            FixedSensorGroup fixedGroup = (FixedSensorGroup) group;
            this.fixedGroupMap.put(group.getName(), fixedGroup);
            group.setParent(this);
        }

        if (group instanceof ArraySensorGroup) {
            ArraySensorGroup arrayGroup = (ArraySensorGroup) group;
            this.arrayGroupMap.put(group.getName(), arrayGroup);
            group.setParent(this);
        }
    }

    @Override
    public void setVirtualSensorGroupMap(Map<String, VirtualGroup> groupMap) {
        // Stored without copying; a null map fails with a NullPointerException in the loop.
        this.virtualGroups = groupMap;
        for (VirtualGroup group : this.virtualGroups.values()) {
            group.setParent(this);
        }
    }

    @Override
    public Map<String, VirtualGroup> getVirtualGroupMap() {
        return virtualGroups;
    }

    @Override
    public void addVirtualGroupMap(VirtualGroup group) {
        this.virtualGroups.put(group.getName(), group);
        group.setParent(this);
    }
}
