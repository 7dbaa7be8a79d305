package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.util.DacnetException;

/**
 * Interface for classes that implement error handling.
 */
public interface ErrorHandler {

	/**
	 * Method to handle an error.
	 * 
	 * @param logEx				the exception to handle
	 */
	public void handleError(DacnetException logEx);
}
