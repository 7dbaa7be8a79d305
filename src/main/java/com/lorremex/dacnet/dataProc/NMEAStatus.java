package com.lorremex.dacnet.dataProc;

import java.io.Serializable;

/**
 * FitType for checking if a piece of GPS data is valid by looking at its status
 * through NMEA
 */
public class NMEAStatus extends AbstractFit implements ValidDataFitType, Serializable {

	private static final long serialVersionUID = -8100973331345878143L;
	private static final String VALID_STATUS ="A";

	@Override
	public Boolean isValid(Object status) throws Exception {
		// Only the exact, case-sensitive string "A" counts as valid; any other string gives false.
		Boolean validFlag = false;
		if (status instanceof String) {

			String statusValue = (String) status;

			if (statusValue.equals(VALID_STATUS)) {
				validFlag = true;
			}
			return validFlag;
		} else {
			// Any non-String status throws instead of returning false.
			throw new Exception(getClass().getName()
					+ " unable to cast data object: "
					+ status.getClass().getName());
		}

	}

	@Override
	public Object calibrate(Object data) throws Exception {
		// This fit only checks validity, so calibrate always throws; callers must use isValid.
		throw new Exception(getClass().getName()
				+ " calibrate method is invalid for this class. ");
	}

	@Override
	public int getMaxCoefficients() {
		return 0;
	}
	@Override
	public void validateParams() throws Exception {
		// nothing to validate, see isValid method
	}
}
