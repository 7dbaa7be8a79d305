/*
 * Adds to a fixed sensor the sequence number of the frame sensor that gives its element count, and
 * extends the inherited clone, equality and hash to cover that number.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import java.io.Serializable;

import javax.persistence.Entity;

/**
 * Sensor whose raw data is an array of elements of getNumBytes() bytes each; the number of
 * elements is the value of the sensor at the array length sequence number of the same frame.
 */
@Entity
public class ArraySensor extends FixedSensor implements Serializable, Cloneable {

    private static final long serialVersionUID = -3207413254915432218L;
    private int arrayLengthSequenceNumber;

    public ArraySensor() {
    }

    /**
     * The sequence number of the sensor that holds the number of elements in the array.
     */
    public int getArrayLengthSequenceNumber() {
        return arrayLengthSequenceNumber;
    }

    /**
     * Sets the sequence number of the sensor that holds the number of elements in the array.
     */
    public void setArrayLengthSequenceNumber(int arrayLengthSequenceNumber) {
        this.arrayLengthSequenceNumber = arrayLengthSequenceNumber;
    }

    @Override
    public ArraySensor clone() throws CloneNotSupportedException {
        return (ArraySensor) super.clone();
    }

    @Override
    public int hashCode() {
        // Example: a parent hash of 7 and sequence number 3 give 83*7+3 = 584, so sensors equal in
        // the parent but with different length sensors usually hash apart.
        return 83 * super.hashCode() + this.arrayLengthSequenceNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast assumes super.equals has already returned false for objects that are not
        // ArraySensor.
        return this.arrayLengthSequenceNumber == ((ArraySensor) obj).arrayLengthSequenceNumber;
    }
}
