/*
 * Declares a controller over several instruments that updates an instrument's mode from its type,
 * package and Mode, runs callable actions and handles errors.
 */
package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.instPkg.InstrumentPackage;
import com.lorremex.shared.util.InstrumentType;

import org.openide.util.actions.CallableSystemAction;

/**
 * Interface for controllers managing multiple instruments.
 */
public interface MultiInstController extends ErrorHandler {

	public void updateInstrumentMode(InstrumentType instType, InstrumentPackage instPackage, Mode mode, boolean boolean1);
	
	public void executeAction(CallableSystemAction downloadAction);
}
