package com.lorremex.dacnet.instPkg.frame.sensor;

import com.lorremex.dacnet.instPkg.frame.TelemetryFrameDefn;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

/**
 * Sensor group whose sensors are ArraySensor instances, kept in a map keyed and sorted by sensor
 * ID.
 */
@Entity
public class ArraySensorGroup extends SensorGroup
        implements Serializable {

    private static final long serialVersionUID = -2973251817137329042L;
    private int dataLength;
    private int arrayLengthSequenceNumber; // this is the sequence number to where the length of the array is indicated
    @OneToMany(targetEntity = ArraySensor.class, fetch = FetchType.EAGER, cascade = {CascadeType.ALL})
    protected Map<String, Sensor> sensors;

    public ArraySensorGroup() {
        super();
        sensors = new TreeMap<String, Sensor>(); // kept sorted by sensor ID
    }

    @Override
    public void populateParents(TelemetryFrameDefn frameDefn) {
        setParent(frameDefn);
        Collection<Sensor> sensorCollection = getSensors();
        for (Sensor sensor : sensorCollection) {
            sensor.setParent(this);
        }
    }

    /**
     * length of the group's data
     */
    public int getDataLength() {
        return dataLength;
    }

    /**
     * length of the group's data
     */
    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    @Override
    public Collection<Sensor> getSensors() {
        return sensors.values();
    }

    public void addSensor(Sensor sensor) {
        // Only ArraySensor instances are accepted; another Sensor type fails the cast before
        // anything is stored. A sensor whose ID is already present replaces the earlier one.
        sensors.put(sensor.getSensorId(), (ArraySensor) sensor);
        sensor.setParent(this);
    }

    public void removeSensor(Sensor sensor) {

        sensors.remove(sensor.getSensorId());
        // The parent is cleared even if no sensor with this ID was stored.
        sensor.setParent(null);
    }

    /**
     * The sequence of the sensor that contains the length of the array.
     */
    public int getArrayLengthSequenceNumber() {
        return arrayLengthSequenceNumber;
    }

    /**
     * Sets the array length's sequence number.
     *
     * @param arrayLengthSequenceNumber the sequence to set
     */
    public void setArrayLengthSequenceNumber(int arrayLengthSequenceNumber) {
        this.arrayLengthSequenceNumber = arrayLengthSequenceNumber;
    }

    /**
     * Gets a Sensor by its identifier. The identifier can be case insensitive.
     *
     * @param identifier the case insensitive identifier of a Sensor.
     * @return Sensor or null, if not found.
     */
    public Sensor getSensorByIdentifer(String identifier) {
        // Linear scan in sensor ID order; the first case-insensitive match wins, and a null
        // identifier matches nothing.
        for (Sensor sensor : this.getSensors()) {
            if (sensor.getSensorId().equalsIgnoreCase(identifier)) {
                return sensor;
            }
        }
        return null;
    }

    @Override
    public ArraySensorGroup clone() throws CloneNotSupportedException {
        ArraySensorGroup cloned = (ArraySensorGroup) super.clone();
        // The superclass clone shares the sensor map, so a new empty one is set here; data length
        // and the length sequence number are still copied.
        cloned.sensors = new TreeMap<String, Sensor>();  // clear sensors
        return cloned;
    }
}
