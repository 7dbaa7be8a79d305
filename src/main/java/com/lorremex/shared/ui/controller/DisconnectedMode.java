/*
 * Models the disconnected state, where only DisconnectedStateAction instances may execute.
 * executeAction names the action in logVars[1], logs entry and makes this mode the error handler
 * of any SharedAction. For allowed actions it hands ControllerSystemAction instances the
 * UIController before performAction, and it calls actionPerformed on AbstractAction instances. A
 * refused action is logged as error M6607 and not run, and isActionAllowed applies the same type
 * test.
 */
package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.DisconnectedStateAction;
import com.lorremex.shared.ui.actions.system.ControllerSystemAction;
import com.lorremex.shared.util.LogMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * The logical state of the application when in the DISCONNECTED
 * instrument mode.
 * 
 */
public class DisconnectedMode extends Mode {

	
	/**
	 * Creates a new <code>DisconnectedMode</code>
	 * 
	 * @param uiController			the UIController to assign to the new DisconnectedMode
	 */
	public DisconnectedMode(UIController uiController) {
		this.uiController = uiController;

		state = "Disconnected";
		mode = "Disconnected";
		
		String thisClassName = getClass().getName();
		int lastPeriod = thisClassName.lastIndexOf(".");
		logVars[0] = thisClassName.substring(lastPeriod + 1);
	}
	
	@Override
	public void executeAction(Action action, ActionEvent evt) {

		String fullClassName = action.getClass().getName();
		int lastPeriod = fullClassName.lastIndexOf(".");
		logVars[1] = fullClassName.substring(lastPeriod + 1);
		EventLog.instance().debug(LogMessage.M1100, "SharedCommon", logVars);
		
		if (action instanceof SharedAction) {

			SharedAction sharedAction = (SharedAction) action;
			sharedAction.setErrorHandler(this);
		}
		
		// This gate repeats isActionAllowed, so a caller that skips that check still cannot run a
		// foreign action in this mode.
		if (action instanceof DisconnectedStateAction) {
			
			if (action instanceof CallableSystemAction) {
				
				if (action instanceof ControllerSystemAction) {
					
					ControllerSystemAction sysAction = (ControllerSystemAction) action;
					// The controller is assigned before performAction below, so the action already
					// holds this mode's UIController when it runs.
					sysAction.setUIController(uiController);
				}	
				
				CallableSystemAction csa = (CallableSystemAction) action;
				csa.performAction();
			}
			if (action instanceof AbstractAction) {
				
				AbstractAction absAction = (AbstractAction) action;
				absAction.actionPerformed(evt);
			}
			
			EventLog.instance().debug(LogMessage.M1101, "SharedCommon", logVars);
		}
		else {
			// Rejection is only logged, and no exception reaches the caller.
			EventLog.instance().error(LogMessage.M6607,
					"SharedCommon", logVars);
		}
	}
	
	@Override
	public boolean isActionAllowed(SystemAction action) {
		
		return (action instanceof DisconnectedStateAction);
	}
}
