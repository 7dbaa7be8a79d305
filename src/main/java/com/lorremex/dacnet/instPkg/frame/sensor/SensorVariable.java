/*
 * Persisted derivation variable: to the name and generated id inherited from DerivationVariable it
 * adds the ID of the sensor it stands for, held as a plain string rather than as a reference.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import java.io.Serializable;

import javax.persistence.Entity;

/**
 * Derivation variable naming the sensor whose fitted value it takes in each frame.
 */
@Entity
public class SensorVariable extends DerivationVariable implements Serializable {

    private static final long serialVersionUID = 6182769355037516201L;
    private String sensorID;

    public String getSensorID() {
        return sensorID;
    }

    public void setSensorID(String sensorID) {
        this.sensorID = sensorID;
    }
}
