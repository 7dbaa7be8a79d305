/*
 * Declares the contract of a virtual sensor derivation: an implementation is configured once from
 * a persisted BaseDerivation, whose variables it reads, and is then called per frame with the
 * fitted sensor values to produce one Double, so setBaseDerivation must precede calculateValue.
 */
package com.lorremex.dacnet.derivation;

import com.lorremex.dacnet.util.DacnetException;

import java.util.Map;

/**
 * Computes the value of a virtual sensor from the values of other sensors of the frame.
 * Implementations live in this package and have a public no-argument constructor, because
 * DerivationFactory creates them by simple class name.
 */
public interface Derivation {

    /**
     * Sets the persisted description and picks the variables the derivation needs from it.
     *
     * @param baseDerivation the description.
     * @throws DacnetException if a required variable is missing.
     */
    void setBaseDerivation(BaseDerivation baseDerivation) throws DacnetException;

    BaseDerivation getBaseDerivation();

    /**
     * @param sensorValues the fitted values of the frame, keyed by sensor ID.
     * @return the derived value.
     */
    Double calculateValue(Map<String, Double> sensorValues);
}
