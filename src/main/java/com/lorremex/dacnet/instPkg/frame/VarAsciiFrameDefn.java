/*
 * Stores a persisted definition of a variable-length ASCII telemetry frame. It holds sensor groups
 * and virtual groups, each in a map keyed by group name, plus a field delimiter byte. Adding a
 * group, or setting a whole map, points each group back at this frame as its parent.
 * populateParents sets this frame's own parent and then asks every group to link its own children
 * to it.
 */
package com.lorremex.dacnet.instPkg.frame;

import com.lorremex.dacnet.instPkg.Instrument;
import com.lorremex.dacnet.instPkg.frame.sensor.Group;
import com.lorremex.dacnet.instPkg.frame.sensor.VarAsciiSensorGroup;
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

@Entity
public class VarAsciiFrameDefn extends VariableFrameDefn
        implements Serializable {

    private static final long serialVersionUID = -7636043227866206620L;
    /**
     * Eagerly loaded one-to-many link to VarAsciiSensorGroup entities, with every operation
     * cascaded; addGroupMap keys entries by group name.
     */
    @OneToMany(targetEntity = VarAsciiSensorGroup.class, fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    private Map<String, Group> groups;
    @OneToMany(targetEntity = VirtualSensorGroup.class, fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    private Map<String, VirtualGroup> virtualGroups;
    /**
     * Null until set, because a boxed Byte has no default value.
     */
    private Byte fieldDelimiter;


    /**
     * Both maps start empty so the add methods can put entries without null checks.
     */
    public VarAsciiFrameDefn() {
        groups = new HashMap<String, Group>();
        virtualGroups = new HashMap<String, VirtualGroup>();
    }

    // sets the parents for all the children
    public void populateParents(Instrument parent) {
        // The frame's own parent is set before the groups are walked, and plain groups are linked
        // before virtual ones.
        setParent(parent);
        Collection<Group> groupCollection = groups.values();
        for (Group group : groupCollection) {
            group.populateParents(this);
        }

        Collection<VirtualGroup> virtualGroupCollection = virtualGroups.values();
        for (VirtualGroup group : virtualGroupCollection) {
            group.populateParents(this);
        }
    }

    /**
     * seperator character for ASCII telemetry string
     */
    public void setFieldDelimiter(Byte fieldDelimiter) {
        this.fieldDelimiter = fieldDelimiter;
    }

    /**
     * seperator character for ASCII telemetry string
     */
    public Byte getFieldDelimiter() {
        return fieldDelimiter;
    }

    @Override
    public void setSensorGroupMap(Map<String, Group> groupMap) {
        // The given map is stored as is, not copied, so later changes the caller makes to it show
        // up here; a null map fails with a NullPointerException in the loop.
        this.groups = groupMap;
        for (Group group : this.groups.values()) {
            group.setParent(this);
        }
    }

    @Override
    public Map<String, Group> getGroupMap() {
        return this.groups;
    }

    @Override
    public void addGroupMap(Group group) {
        // A group whose name is already present replaces the earlier entry, and the replaced group
        // still points at this frame as its parent.
        this.groups.put(group.getName(), group);
        group.setParent(this);
    }

    @Override
    public void setVirtualSensorGroupMap(Map<String, VirtualGroup> groupMap) {
        this.virtualGroups = groupMap;
        for (VirtualGroup group : this.virtualGroups.values()) {
            group.setParent(this);
        }
    }

    @Override
    public Map<String, VirtualGroup> getVirtualGroupMap() {
        return this.virtualGroups;

    }

    @Override
    public void addVirtualGroupMap(VirtualGroup group) {
        // As with plain groups, a repeated name replaces the earlier virtual group.
        this.virtualGroups.put(group.getName(), group);
        group.setParent(this);

    }
}
