/*
 * Models processing mode, which reports "Disconnected" as both state and mode and accepts only
 * ProcessingStateAction instances. executeAction follows the same steps as the other gated modes,
 * but logs entry and completion at info level rather than debug. No UIController is ever assigned,
 * so the field inherited from Mode stays null.
 */
package com.lorremex.shared.ui.controller;

import com.lorremex.dacnet.util.EventLog;
import com.lorremex.shared.ui.actions.SharedAction;
import com.lorremex.shared.ui.actions.state.ProcessingStateAction;
import com.lorremex.shared.ui.actions.system.ControllerSystemAction;
import com.lorremex.shared.util.LogMessage;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * When the SPC's screen is in process mode. 
 * @see {@link com.lorremex.shared.ui.controller.UIController}
 */
public class ProcessingMode extends Mode {
		
	/**
	 * Creates a new <code>ProcessingMode</code>
	 */
	public ProcessingMode() {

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
		// For "com.lorremex.x.LoadAction", lastIndexOf finds the final period and the substring
		// after it is "LoadAction". A nested class stays as "Outer$Inner" because getName uses
		// '$'.
		logVars[1] = fullClassName.substring(lastPeriod + 1);
		EventLog.instance().info(LogMessage.M1100, "SharedCommon", logVars);
		
		if (action instanceof SharedAction) {

			SharedAction sharedAction = (SharedAction) action;
			sharedAction.setErrorHandler(this);
		}
		
		if (action instanceof ProcessingStateAction) {
			
			if (action instanceof CallableSystemAction) {
				
				if (action instanceof ControllerSystemAction) {
					
					ControllerSystemAction sysAction = (ControllerSystemAction) action;
					// uiController is null here because the constructor takes none, so every
					// ControllerSystemAction receives null. For the same reason, Mode.handleError
					// skips its communication-error callback.
					sysAction.setUIController(uiController);
				}	
				
				CallableSystemAction csa = (CallableSystemAction) action;
				csa.performAction();
			}
			if (action instanceof AbstractAction) {
				
				AbstractAction absAction = (AbstractAction) action;
				absAction.actionPerformed(evt);
			}
			
			EventLog.instance().info(LogMessage.M1101, "SharedCommon", logVars);
		}
		else {
			EventLog.instance().error(LogMessage.M6607,
					"SharedCommon", logVars);
		}
	}

	@Override
	public boolean isActionAllowed(SystemAction action) {
		
		return (action instanceof ProcessingStateAction);
	}
}
