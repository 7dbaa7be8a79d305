package com.lorremex.shared.ui.controller;

import com.lorremex.shared.ancillary.AncillaryInterface;

/**
 * Controller for the ancillary interface.
 */
public class AncillaryController {
	
	/**
	 * Singleton instance
	 */
	private static AncillaryInterface instance = null;
	
	/**
	 * Instantiates the singleton instance
	 */
	private AncillaryController() { }
	
	/**
	 * Assigns the ancillary interface to the AncillaryController.
	 *
	 * @param ancillaryInterface	the ancillary interface to hold
	 */
	@Deprecated
	public static void init(AncillaryInterface ancillaryInterface) {
		
		// Replaces any earlier interface without checking it.
		instance = ancillaryInterface;
	}
	
	/**
	 * Returns the ancillary interface held by this class.
	 *
	 * @return						the assigned ancillary interface
	 */
	@Deprecated
	public static AncillaryInterface getInstance() {
		// Returns null until init has been called.
		return instance;
	}
}
