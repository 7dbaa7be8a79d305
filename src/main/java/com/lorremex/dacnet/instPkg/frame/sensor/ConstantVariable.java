/*
 * Persisted derivation variable that holds one fixed double value; until it is set, the value
 * reads as 0.0, the Java default for a double.
 */
package com.lorremex.dacnet.instPkg.frame.sensor;

import java.io.Serializable;

import javax.persistence.Entity;

@Entity
public class ConstantVariable extends DerivationVariable
        implements Serializable {

    private static final long serialVersionUID = -8525618466616799754L;
    private double constantValue;

    public void setConstantValue(double constantValue) {
        this.constantValue = constantValue;
    }

    public double getConstantValue() {
        return constantValue;
    }
}
