package com.lorremex.shared.ui.controller;

import com.lorremex.shared.ui.actions.state.ConnectedStateAction;
import com.lorremex.shared.ui.actions.state.FixedTimeOperationStateAction;

import org.openide.util.actions.SystemAction;

/**
 * The logical state of the application when in the FIXED_TIME_OPERATION
 * instrument mode.
 * 
 */
public class FixedTimeOperationMode extends ConnectedSetupMode {
	
	/**
	 * Creates a new <code>FixedTimeOperationMode</code>
	 * 
	 * @param uiController			the UIController to assign to the new <code>FixedTimeOperationMode</code>
	 */
	public FixedTimeOperationMode(UIController uiController) {
		// Sets no state or mode of its own, so getState and getMode return "Connected" and
		// "Setup". logVars[0] still names this class.
		super(uiController);
	}
	
	/**
	 * Returns <code>true</code> if the specified SystemAction is a 
	 * FixedTimeOperationStateAction or a ConnectedStateAction,
	 * or <code>false</code> otherwise.
	 * 
	 * @return					<code>true</code> if the specified SystemAction is a 
	 * 							FixedTimeOperationStateAction or a ConnectedStateAction 
	 * 							or	<code>false</code> otherwise.
	 * @see com.lorremex.shared.ui.actions.state.FixedTimeOperationStateAction
	 * @see com.lorremex.shared.ui.actions.state.ConnectedStateAction
	 */
	@Override
	public boolean isActionAllowed(SystemAction action) {
		
		// Adds this mode's own action type to the ConnectedStateAction check of
		// ConnectedSetupMode.
		if (action instanceof FixedTimeOperationStateAction) {
			
			return true;
		}
		else if (action instanceof ConnectedStateAction) {
			
			return true;
		}
		
		return false;
	}
}
