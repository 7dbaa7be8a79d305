package com.lorremex.dacnet.dataProc;

import java.io.Serializable;

/**
 * Contract for fits built by FitTypeFactory: configured once through setBaseFitType, then
 * calibrate converts each raw value.
 */
public interface FitType extends Serializable {
	
	/**
	 * Set the BaseFitType of this object 
	 * 
	 * @param baseFitType
	 */
	void setBaseFitType(BaseFitType baseFitType);
	
	/**
	 * Get max number of coefficients expected by this FitType
	 * 
	 * @return maxCoefficients
	 */
	int getMaxCoefficients();
	
	/**
	 * Return fitted data for the provided unfitted data
	 * 
	 * @param data
	 * @return
	 * @throws Exception
	 */
	Object calibrate(Object data) throws Exception;
        
}
