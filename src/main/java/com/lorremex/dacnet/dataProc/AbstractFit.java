package com.lorremex.dacnet.dataProc;

import com.lorremex.dacnet.instPkg.frame.sensor.Coefficient;
import com.lorremex.dacnet.instPkg.frame.sensor.SensorCoefficient;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract FitType that contains the BaseFitType object which provides the
 * variables of the DataEntity fit
 *
 */
public abstract class AbstractFit implements FitType, Serializable{

	/**
	 * Holds the coefficients and name this fit reads in validateParams; replaced on every
	 * setBaseFitType call.
	 */
	private static final long serialVersionUID = -1214241895497061111L;
	private BaseFitType baseFitType;

    /**
     * Set the baseFitType of the AbstractFit
     *
     * @param baseFitType
     */
    @Override
    public void setBaseFitType(BaseFitType baseFitType) {
        // The field is assigned before validateParams runs because subclasses read their
        // coefficients through getBaseFitType().
        this.baseFitType = baseFitType;
        try {
            validateParams();

        } catch (Exception ex) {
            // A validation failure is logged at SEVERE and not rethrown, so the new base is kept
            // and the caller is not told.
            Logger.getLogger(AbstractFit.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Get the BaseFitType of this AbstractFit
     *
     * @return baseFitType
     */
    public BaseFitType getBaseFitType() {
        return baseFitType;
    }

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

    /**
     * Validate that a specific coefficient exists in the coefficient list of an
     * AbstractFit
     *
     * @param coeffName
     * @param coeffs
     * @return
     */
    public Double getVariable(String coeffName, List<Coefficient> coeffs) {
        Double value = null;
        // Returns the value of the first coefficient whose name matches exactly, or null when none
        // does or the list is empty.
        for (Coefficient coeff : coeffs) {
            if (coeff.getName().equals(coeffName)) {
                value = coeff.getCoefficientValue();
                break;
            }
        }
        return value;

    }

    /**
     * Validate if sensor coefficient exists in an AbstractFit and return it
     *
     * @param coeffName
     * @param coeffs
     * @return
     */
    public String getSensorVariable(String coeffName, Map<String, SensorCoefficient> coeffs) {

        String identifier = null;

        // Searches the values by name and returns the identifier, not the value; with several
        // matches the first in map iteration order wins.
        for (SensorCoefficient coeff : coeffs.values()) {

            if (coeff.getName().equals(coeffName)) {
                identifier = coeff.getIdentifier();
                break;
            }
        }

        return identifier;
    }

	abstract public void validateParams() throws Exception;

}
