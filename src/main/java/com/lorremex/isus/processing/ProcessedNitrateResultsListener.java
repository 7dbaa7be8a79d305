package com.lorremex.isus.processing;

import java.util.Date;

import org.apache.commons.math3.linear.RealMatrix;

/**
 * Listener interface for classes interested in receiving data from the
 * NitrateLib.
 * 
 * 
 */
public interface ProcessedNitrateResultsListener {
	/**
	 * Method to notify the Listener interface that new processed data is
	 * available.
	 * 
	 * @param timeStamp
	 *            The time stamp of the processed data set
	 * @param matrix
	 *            A RealMatrix of the absorbance frame data to be sent to the
	 *            listener
	 */
	public void pushAbsorptionComponents(final Date timeStamp,
			final RealMatrix matrix);
}
