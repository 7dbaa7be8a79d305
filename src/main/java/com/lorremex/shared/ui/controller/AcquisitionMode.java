/*
 * Models the connected acquisition state, in which only AcquisitionStateAction instances may run.
 * The constructor fixes the state and mode strings and stores the simple class name in logVars[0].
 * executeAction records the action's simple name in logVars[1], logs the attempt, runs allowed
 * actions and logs an error for any other. Because logVars is a field, handleError in Mode reports
 * the last action that passed through this mode.
 */
package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.AcquisitionStateAction;
import com.lorremex.shared.ui.actions.system.ControllerSystemAction;
import com.lorremex.shared.util.LogMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

public class AcquisitionMode extends Mode {

	public AcquisitionMode(UIController uiController) {
		this.uiController = uiController;

		state = "Connected";
		mode = "Acquisition";
		
		String thisClassName = getClass().getName();
		int lastPeriod = thisClassName.lastIndexOf(".");
		// Simple class name used in log messages and the event panel, e.g.
		// "com.lorremex.shared.ui.controller.AcquisitionMode" becomes "AcquisitionMode".
		logVars[0] = thisClassName.substring(lastPeriod + 1);
	}
	
	@Override
	public void executeAction(Action action, ActionEvent evt) {

		// This is the same trimming as in the constructor: "a.b.StartAction" yields "StartAction".
		// A name with no period gives a lastIndexOf of -1, and substring(0) keeps the whole name.
		String fullClassName = action.getClass().getName();
		int lastPeriod = fullClassName.lastIndexOf(".");
		logVars[1] = fullClassName.substring(lastPeriod + 1);
		EventLog.instance().debug(LogMessage.M1100, "SharedCommon", logVars);
		
		if (action instanceof SharedAction) {

			SharedAction sharedAction = (SharedAction) action;
			// The handler is set before the type check, so even a rejected SharedAction reports
			// its errors through this mode.
			sharedAction.setErrorHandler(this);
		}
		
		if (action instanceof AcquisitionStateAction) {
			
			if (action instanceof CallableSystemAction) {
				
				if (action instanceof ControllerSystemAction) {
					
					ControllerSystemAction sysAction = (ControllerSystemAction) action;
					sysAction.setUIController(uiController);
				}
				
				CallableSystemAction csa = (CallableSystemAction) action;
				csa.performAction();
			}
			// This is not an else branch, so an action that is both callable and abstract is
			// invoked through both paths.
			if (action instanceof AbstractAction) {
				
				AbstractAction absAction = (AbstractAction) action;
				absAction.actionPerformed(evt);
			}
			
			EventLog.instance().debug(LogMessage.M1101, "SharedCommon", logVars);
		}
		else
			EventLog.instance().error(LogMessage.M6607,
					"SharedCommon", logVars);
	}
	
	@Override
	public boolean isActionAllowed(SystemAction action) {
		
		return (action instanceof AcquisitionStateAction);
	}
	
}
