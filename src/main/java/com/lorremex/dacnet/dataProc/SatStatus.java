/*
 * Treats a status code as valid only when it is the Long 0, and any other Long is invalid.
 * Statuses of other types, including Integer 0, raise an exception, and calibrate always throws,
 * so this fit is used only through isValid.
 */
package com.lorremex.dacnet.dataProc;

import java.io.Serializable;

public class SatStatus extends AbstractFit implements ValidDataFitType,
    Serializable {
    private static final long serialVersionUID = 5348174032590111250L;

    private static final Long VALID_STATUS = 0L;

    @Override
    public Boolean isValid(Object status) throws Exception {
	Boolean validFlag = false;
	if (status instanceof Long) {
	    Long statusValue = (Long) status;
	    if (statusValue.equals(VALID_STATUS)) {
		validFlag = true;
	    } else {
		validFlag = false;
	    }
	    return validFlag;
	} else {
	    throw new Exception(getClass().getName()
		+ " unable to cast data object: "
		+ status.getClass().getName());
	}
    }

    @Override
    public Object calibrate(Object data) throws Exception {
	throw new Exception(getClass().getName()
	    + " calibrate method is invalid for this class. ");
    }

    @Override
    public int getMaxCoefficients() {
	// No coefficients are needed for the status check.
	return 0;
    }

    @Override
    public void validateParams() throws Exception {
        // nothing to validate, see isValid method
    }
}
