/*
 * Sensor whose raw data takes a set number of bytes, added to the BaseSensor fields. clone,
 * hashCode and equals extend the base versions, so the byte count takes part in copying, hashing
 * and comparison.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import java.io.Serializable;

import javax.persistence.Entity;

@Entity
public class FixedSensor extends BaseSensor implements Serializable, Cloneable {

    private static final long serialVersionUID = 3920503643113905813L;
    private int nDataBytes;

    public FixedSensor() {
    }

    /**
     * length of raw data
     */
    public int getNumBytes() {
        return this.nDataBytes;
    }

    /**
     * length of raw data
     *
     */
    public void setNumBytes(int nDataBytes) {
        this.nDataBytes = nDataBytes;
    }

    @Override
    public FixedSensor clone() throws CloneNotSupportedException {
        // BaseSensor.clone copies the range and fit type and clears the parent; nDataBytes comes
        // across through the shallow field copy.
        return (FixedSensor) super.clone();
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Uses the same multiplier, 83, as the base hash, so sensors that are equal, including in
        // byte count, hash alike.
        hash = 83 * hash + this.nDataBytes;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        // The base equals also checks the class and compares the shared fields, so the byte count
        // is the only thing compared after it.
        if (!super.equals(obj)) {
            return false;
        }
        final FixedSensor other = (FixedSensor) obj;
        if (this.nDataBytes != other.nDataBytes) {
            return false;
        }
        return true;
    }
}
