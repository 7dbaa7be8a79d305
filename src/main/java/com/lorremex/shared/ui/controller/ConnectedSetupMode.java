package com.lorremex.shared.ui.controller;

import com.lorremex.shared.ui.actions.state.ConnectedStateAction;

import org.openide.util.actions.SystemAction;

/**
 * The logical state of the application when in the CONNECTED_SETUP
 * instrument mode.
 * 
 */
public class ConnectedSetupMode extends ConnectedPassiveMode {

	
	/**
	 * Creates a new <code>ConnectedSetupMode</code>
	 * 
	 * @param uiController			the UIController to assign to the new <code>ConnectedSetupMode</code>
	 */
	public ConnectedSetupMode(UIController uiController) {
		// The Passive values set by the parent for state, mode and logVars[0] are overwritten
		// below.
		super(uiController);

		state = "Connected";
		mode = "Setup";
		
		String thisClassName = getClass().getName();
		int lastPeriod = thisClassName.lastIndexOf(".");
		logVars[0] = thisClassName.substring(lastPeriod + 1);
	}
	
	/**
	 * Returns <code>true</code> if the specified SystemAction is a ConnectedStateAction,
	 * or <code>false</code> otherwise.
	 * 
	 * @return					<code>true</code> if the specified SystemAction is a 
	 * 							ConnectedStateAction or	<code>false</code> otherwise.
	 * @see com.lorremex.shared.ui.actions.state.ConnectedStateAction
	 */
	@Override
	public boolean isActionAllowed(SystemAction action) {
		
		// Does not include the parent's ConnectedPassiveStateAction check. A passive action is
		// refused here unless it is also a ConnectedStateAction.
		if (action instanceof ConnectedStateAction) {
			
			return true;
		}
		
		return false;
	}
}
