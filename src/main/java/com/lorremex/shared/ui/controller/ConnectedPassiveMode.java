package com.lorremex.shared.ui.controller;

import com.lorremex.shared.ui.actions.state.ConnectedPassiveStateAction;

import org.openide.util.actions.SystemAction;

/**
 * The logical state of the application when in the CONNECTED_PASSIVE
 * instrument mode.
 * 
 */
public class ConnectedPassiveMode extends Mode {

	
	/**
	 * Creates a new <code>ConnectedPassiveMode</code>
	 * 
	 * @param uiController			the UIController to assign to the new <code>ConnectedPassiveMode</code>
	 */
	public ConnectedPassiveMode(UIController uiController) {
		// Subclasses call this constructor, then overwrite state, mode and logVars[0] with their
		// own values.
		this.uiController = uiController;

		state = "Connected";
		mode = "Passive";
		
		String thisClassName = getClass().getName();
		int lastPeriod = thisClassName.lastIndexOf(".");
		logVars[0] = thisClassName.substring(lastPeriod + 1);
	}
	
	/**
	 * Returns <code>true</code> only if the specified SystemAction is a ConnectedPassiveStateAction.
	 * 
	 * @return					<code>true</code> if the specified SystemAction is a 
	 * 							ConnectedPassiveStateAction or	<code>false</code> otherwise.
	 * @see com.lorremex.shared.ui.actions.state.ConnectedPassiveStateAction
	 */
	@Override
	public boolean isActionAllowed(SystemAction action) {

		// executeAction is inherited from Mode and runs any action, so this check is the only type
		// filter for this mode and its subclasses.
		return (action instanceof ConnectedPassiveStateAction);
	}
}
